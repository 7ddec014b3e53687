/*
 * Starts on the home screen, opens About from the toolbar menu and compares its text with the
 * about_text string. It then goes back, opens the other-apps list and checks that it holds ten
 * entries, that the first has the expected title, and that tapping it starts an ACTION_VIEW intent
 * for that app's store details page.
 */
package ru.synovia.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrovia.russiatv1.R;

import org.junit.Test;

import ru.synovia.AppTest;
import torrovia.ru.russiatvdemand.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OtherAppFragmentTest extends AppTest {
    @Test
    public void homeMenuOpensAboutAndOtherAppsWhoseTapOpensTheStorePage() throws Exception {
        final MainActivity main = startApp();
        waitFor(() -> shown(main) instanceof MainFragment);

        shadowOf(main).clickMenuItem(R.id.action_about);
        // The lambda yields null until AboutFragment fills the container, so the wait ends by
        // returning that fragment.
        Fragment about = waitFor(() -> shown(main) instanceof AboutFragment ? shown(main) : null);
        // The text is found by position: the first child of the root's first child must remain the
        // about TextView.
        TextView text = (TextView) ((ViewGroup) ((ViewGroup) about.getView()).getChildAt(0)).getChildAt(0);
        assertEquals(main.getString(R.string.about_text), text.getText().toString());

        main.onBackPressed();
        waitFor(() -> shown(main) instanceof MainFragment);
        shadowOf(main).clickMenuItem(R.id.action_other_apps);
        final Fragment other = waitFor(() -> shown(main) instanceof OtherAppFragment ? shown(main) : null);
        // Waits until rows are laid out, because they are read below through getChildAt.
        RecyclerView list = waitFor(() -> {
            RecyclerView view = (RecyclerView) other.getView().findViewById(R.id.recyclerView);
            return view.getChildCount() > 0 ? view : null;
        });
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Россия. Телевидение и радио", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        list.getChildAt(0).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.torrovia.russiatv", store.getDataString());
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
