/*
 * Seeds two brands into FavoriteApi storage before the app starts, then opens the favourites tab
 * and checks they are listed in the order added. Each removal goes through the row's long-press
 * popup menu. The result is checked both on screen, through BrandFragmentTest.list with the
 * expected count, and in FavoriteApi's stored list. Finally it switches to home and back so the
 * favourites screen is built again, and it expects the empty-state text in place of the list.
 */
package ru.synovia.fragments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torrovia.russiatv1.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.synovia.AppTest;
import ru.synovia.api.FavoriteApi;
import torrovia.ru.russiatvdemand.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.synovia.api.FavoriteApiTest.brand;
import static ru.synovia.fragments.BrandFragmentTest.list;
import static ru.synovia.fragments.BrandFragmentTest.title;

public class FavoritFragmentTest extends AppTest {
    @Test
    public void listsSavedBrandsRemovesThemFromTheItemMenuAndShowsTheEmptyText() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Saved before startApp so the favourites tab finds them on its first load.
        FavoriteApi.addItem(context, brand(101, "Тихая гавань"));
        FavoriteApi.addItem(context, brand(201, "Вечерний разговор"));
        MainActivity main = startApp();
        main.findViewById(R.id.tab_favorites).performClick();
        RecyclerView list = list(main, 2);
        assertEquals("Тихая гавань", title(list, 0));
        assertEquals("Вечерний разговор", title(list, 1));

        remove(list, 0);
        // The returned view is ignored: the call is made for the count it is given, and the same
        // list is read again below.
        list(main, 1);
        assertEquals("Вечерний разговор", title(list, 0));
        assertEquals(1, FavoriteApi.getList(context).size());
        remove(list, 0);
        list(main, 0);
        assertTrue(FavoriteApi.getList(context).isEmpty());

        // the tab shown again finds nothing saved
        main.findViewById(R.id.tab_home).performClick();
        // Waiting until MainFragment holds the container ensures the favourites screen was
        // replaced, so the next tap rebuilds it from storage.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainFragment);
        main.findViewById(R.id.tab_favorites).performClick();
        View empty = waitFor(() -> main.findViewById(R.id.layout_empty_text));
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.my_recycler_view).getVisibility());
        assertTrue(((TextView) main.findViewById(R.id.empty_text)).getText().toString().startsWith("Чтобы добавить передачу"));
    }

    /** Long-presses the row and picks "remove" in its menu. */
    private void remove(RecyclerView list, int position) {
        // performLongClick returns true only when a listener consumed the press, so this also
        // asserts the row has a long-press handler.
        assertTrue(list.findViewHolderForAdapterPosition(position).itemView.performLongClick());
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the ListView itself or a group whose first child is the
        // list, and both shapes are handled.
        ListView items = menu instanceof ListView ? (ListView) menu : (ListView) ((ViewGroup) menu).getChildAt(0);
        assertEquals("Удалить из избранного", ((android.view.MenuItem) items.getAdapter().getItem(0)).getTitle().toString());
        // Position 0 is the entry whose title was checked on the line above.
        items.performItemClick(null, 0, 0);
    }

}
