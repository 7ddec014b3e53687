/*
 * Opens a serial brand from the home tab and drives its toolbar menu: share, favourite on and off,
 * and more. It checks the share chooser's inner intent, the favourite state in FavoriteApi
 * together with the item's title, and that more shows the description fragment, whose WebView
 * loaded the brand's text.
 */
package ru.synovia.fragments;

import android.content.Intent;
import android.view.MenuItem;
import android.webkit.WebView;

import com.torrovia.russiatv1.R;

import org.junit.Test;

import ru.synovia.api.FavoriteApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AVideoFragmentTest extends BrandScreen {
    @Test
    public void shareMoreAndFavouriteOnAndOff() throws Exception {
        open("Тихая гавань", VideoSerialFragment.class);

        select(R.id.action_share);
        // Share wraps the text intent in a chooser, so the subject and text are read from its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Тихая гавань", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://media.example/brand/101", share.getStringExtra(Intent.EXTRA_TEXT));

        final MenuItem added = select(R.id.action_favorite);
        // 101 is the id of the brand opened above.
        assertTrue(FavoriteApi.checkItem(main, 101));
        assertEquals(main.getString(R.string.remove_favorite), added.getTitle().toString());
        // a menu built again shows the saved state
        main.invalidateOptionsMenu();
        // Waits for a different MenuItem object, which shows the menu was rebuilt rather than the
        // old item reused.
        waitFor(() -> menu(R.id.action_favorite) != added);
        assertEquals(main.getString(R.string.remove_favorite), menu(R.id.action_favorite).getTitle().toString());
        // A second tap removes the favourite, and the title goes back to the add text.
        MenuItem favourite = select(R.id.action_favorite);
        assertFalse(FavoriteApi.checkItem(main, 101));
        assertEquals(main.getString(R.string.menu_text_add_favorite), favourite.getTitle().toString());

        select(R.id.action_more);
        // The more action shows a description fragment; its WebView content is read through the
        // shadow's last loadDataWithBaseURL call.
        WebView text = (WebView) waitFor(() -> shown(DescBrandFragment.class)).getView().findViewById(R.id.text_brand);
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains(
                "<p>Семейная драма о маленьком приморском городке и его жителях.</p>"));
    }
}
