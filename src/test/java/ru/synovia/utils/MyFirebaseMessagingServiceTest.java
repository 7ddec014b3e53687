/*
 * Tests push handling in MyFirebaseMessagingService. A notification message is posted under id
 * 5848, and tapping it opens SplashActivity with the screen_open extra. Splash passes that extra
 * on to MainActivity, which then opens the brand screen. A data-only message posts nothing.
 */
package ru.synovia.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.torrovia.russiatv1.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.synovia.AppTest;
import ru.synovia.SplashActivity;
import ru.synovia.fragments.VideoSerialFragment;
import torrovia.ru.russiatvdemand.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyFirebaseMessagingServiceTest extends AppTest {
    @Test
    public void notificationOpensTheBrandOfScreenOpen() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // a second push before the first is tapped: the notification opens the message it shows
        service.onMessageReceived(new RemoteMessage.Builder("sender").addData("screen_open", "202")
                .setNotification("Вчера в эфире", "Утро с нами").build());
        service.onMessageReceived(new RemoteMessage.Builder("sender").addData("screen_open", "101")
                .setNotification("Новая серия", "Тихая гавань").build());
        // Both pushes use id 5848, so the second notification replaces the first, and its intent
        // carries the second screen.
        Notification notification = shadowOf(manager(service)).getNotification(5848);
        assertEquals("Новая серия", shadowOf(notification).getContentTitle());
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("101", intent.getStringExtra("screen_open"));

        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // waitFor returns the first non-null value, here the intent splash starts after its delay.
        Intent main = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals("101", main.getStringExtra("screen_open"));
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VideoSerialFragment);
        // The brand screen is pushed above the start screen as one back-stack entry.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void dataOnlyMessagePostsNothing() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // No notification part, so nothing is posted.
        service.onMessageReceived(new RemoteMessage.Builder("sender").addData("screen_open", "101").build());
        assertTrue(shadowOf(manager(service)).getAllNotifications().isEmpty());
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
