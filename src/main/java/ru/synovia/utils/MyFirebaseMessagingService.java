package ru.synovia.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.torrovia.russiatv1.R;

import ru.synovia.SplashActivity;

import trikita.log.Log;

/**
 * Turns incoming FCM notification messages into system notifications that open SplashActivity.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
	@Override
	public void onMessageReceived(RemoteMessage message) {
		Log.d("From: " + message.getFrom());

		// Check if message contains a data payload.
		if (message.getData().size() > 0) {
			Log.d("Message data payload: " + message.getData());
		}

		// Check if message contains a notification payload.
		if (message.getNotification() != null) {
			Log.d("Message Notification Body: " + message.getNotification().getBody());
		}

		// Called for data-only messages too; sendNotification returns early for those.
		sendNotification(message);
	}


	/**
	 * Create and show a simple notification containing the received FCM message.
	 *
	 */
	private void sendNotification(RemoteMessage remoteMessage) {
		// Data-only messages carry no title or body to show
		if (remoteMessage.getNotification() == null)
			return;
		Intent intent = new Intent(this, SplashActivity.class);
		// CLEAR_TOP brings an existing SplashActivity forward instead of stacking a new copy over
		// it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Every data entry is copied as a string extra, so SplashActivity can read the screen and
		// other keys.
		for (String key : remoteMessage.getData().keySet()) {
			String value = remoteMessage.getData().get(key);
			Log.d("screen", key, value);
			intent.putExtra(key, value);
		}

		// Request code 0 with FLAG_ONE_SHOT: the intent fires once, and all notifications share
		// one request code; FLAG_UPDATE_CURRENT puts this message's extras in it.
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.icon_mono)
				.setContentTitle(remoteMessage.getNotification().getTitle())
				.setContentText(remoteMessage.getNotification().getBody())
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setContentIntent(pendingIntent);

		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// The fixed id means each new push replaces the previous notification rather than adding
		// another.
		notificationManager.notify(5848, notificationBuilder.build());
	}
}
