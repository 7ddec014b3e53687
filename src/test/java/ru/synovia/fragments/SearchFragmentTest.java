/*
 * Opens the search screen from the toolbar menu and submits queries through the search view's text
 * field and its IME search action. It checks that title matches come before full-text matches with
 * no brand repeated, that a two-letter query shows neither the list nor the empty text, and that
 * an unknown word shows the "nothing found" text. It also checks that full-text results arrive in
 * pages of fifteen. open() sets main and list, which every other helper reads. In this file the
 * adapter count is always one more than the number of brands, because of the footer row.
 */
package ru.synovia.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.torrovia.russiatv1.R;

import org.junit.Test;

import java.util.LinkedHashSet;
import java.util.Set;

import ru.synovia.AppTest;
import ru.synovia.adapter.BrandAdapter;
import ru.synovia.model.BrandModel;
import torrovia.ru.russiatvdemand.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.synovia.fragments.BrandFragmentTest.footer;
import static ru.synovia.fragments.BrandFragmentTest.title;

public class SearchFragmentTest extends AppTest {
    private MainActivity main;
    private RecyclerView list;

    @Test
    public void showsTitleMatchesThenFullTextNotFoundAndNothingForAShortQuery() throws Exception {
        open();
        // 7 brands plus the footer row.
        search("ого", 7);
        // the title match first, then the full-text matches, each once
        assertEquals("Огни большого города", title(list, 0));
        // titles() drops duplicates, so a size of 7, equal to the 7 rows, means no brand is listed
        // twice.
        assertEquals(7, titles().size());
        assertTrue(titles().contains("Вести недели"));
        // Every remaining page is loaded before the next query is typed.
        waitForAllLoaded();

        TextView empty = (TextView) main.findViewById(R.id.text_empty);
        // A query this short starts no search, so both the list and the empty text stay hidden.
        submit("ab");
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());

        submit("qwerty");
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("Ничего не найдено", empty.getText().toString());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void pagesTheFullTextResultsFifteenAtATime() throws Exception {
        open();
        // every brand's description names its genre; no title has the word
        search("жанр", 15);
        // Scrolling far past the end brings the footer into view, which asks for the next page.
        list.scrollBy(0, 100000);
        assertEquals(View.VISIBLE, footer(list).findViewById(R.id.footer_progress).getVisibility());
        // 25 = 15 + 9 brands + footer once the second page has come.
        waitFor(() -> list.getAdapter().getItemCount() == 25);
        waitForAllLoaded();
        assertEquals(24, titles().size());
    }

    private void open() throws Exception {
        main = startApp();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_search));
        list = waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SearchFragment
                ? (RecyclerView) main.findViewById(R.id.my_recycler_view) : null);
    }

    /** Types the query and presses the keyboard's search key, as the user does. */
    private void submit(String query) {
        EditText input = input((ViewGroup) main.findViewById(R.id.searchView));
        input.setText(query);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private void search(String query, int brands) throws Exception {
        submit(query);
        // Also waits for layout to settle, so rows can be read by position straight after.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == brands + 1 && !list.isLayoutRequested());
    }

    /** Scrolls to the end until the footer's spinner is gone: the last page has come. */
    private void waitForAllLoaded() throws Exception {
        waitFor(() -> {
            // Each poll scrolls again, because a newly added page pushes the footer back out of
            // view.
            list.scrollBy(0, 100000);
            View footer = footer(list);
            return footer != null && footer.findViewById(R.id.footer_progress).getVisibility() == View.GONE;
        });
    }

    private Set<String> titles() {
        // LinkedHashSet keeps the list's order and collapses repeated titles.
        Set<String> titles = new LinkedHashSet<>();
        for (BrandModel brand : ((BrandAdapter) list.getAdapter()).getDataList())
            titles.add(brand.title);
        return titles;
    }

    /**
     * Depth-first search through nested groups for the first EditText. Returns null when there is
     * none.
     */
    private static EditText input(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText)
                return (EditText) child;
            // A nested group that holds the field is searched twice: once to test for it and once
            // to return it.
            if (child instanceof ViewGroup && input((ViewGroup) child) != null)
                return input((ViewGroup) child);
        }
        return null;
    }
}
