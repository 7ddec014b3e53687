/*
 * Checks the brand list screen, both when opened through a category's all link from the home tab
 * and when paging through the API. list polls until the shown fragment's recycler holds the given
 * number of brands plus one footer row and has no layout pending; footer returns that last row, or
 * null while it is not laid out. The timeout case stops the Host server and binds a silent socket
 * in its place, and a finally block restarts the server whatever the outcome.
 */
package ru.synovia.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrovia.russiatv1.R;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;

import ru.synovia.AppTest;
import ru.synovia.utils.FragmentController;
import ru.synovia.utils.Utils;
import start.Host;
import torrovia.ru.russiatvdemand.MainActivity;

import static org.junit.Assert.assertEquals;

public class BrandFragmentTest extends AppTest {
    @Test
    public void theAllLinkListsTheCategoryFromItsStaticFile() throws Exception {
        MainActivity main = startApp();
        final ViewGroup categories = waitFor(() -> (ViewGroup) main.findViewById(R.id.categories));
        // Taps the all link of the first category row as soon as that row exists.
        waitFor(() -> categories.getChildCount() > 0 ? (View) categories.getChildAt(0).findViewById(R.id.category_all) : null).performClick();
        // 10 brands plus the footer row.
        RecyclerView list = list(main, 10);
        assertEquals("Тихая гавань", title(list, 0));
        // Scrolling far past the end brings the footer into view; with the whole category loaded
        // it shows neither progress nor error.
        list.scrollBy(0, 100000);
        assertEquals(View.GONE, footer(list).findViewById(R.id.footer_progress).getVisibility());
        assertEquals(View.GONE, footer(list).findViewById(R.id.footer_error).getVisibility());
    }

    @Test
    public void pagesOnScrollAndRetriesFromTheFooterAfterATimeout() throws Exception {
        MainActivity main = startApp();
        // as when the main file reports server_status 0: the list pages through the API, 20 at a time
        Utils.getSharedPreferencesEditor(main).putInt("server_status", 0).commit();
        // all brands, as no category of the stand-in fills a second page
        FragmentController.newFragment(new BrandFragment("Все", ""), R.layout.fragment_brand, true);
        // The first page of 20 brands.
        RecyclerView list = list(main, 20);

        // a server that takes the next page's request and never answers: Ion gives up after 30 s
        Host.stopServer();
        View footer;
        // Binding port 80 on loopback without ever calling accept lets connections wait in the
        // backlog of 50 unanswered, so the request hangs until the client times out.
        try (ServerSocket silent = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"))) {
            list.scrollBy(0, 100000);
            // Progress shows as soon as the next page is requested.
            assertEquals(View.VISIBLE, footer(list).findViewById(R.id.footer_progress).getVisibility());
            // waitLong allows up to two waitFor periods for the timeout to surface.
            footer = waitLong(() -> footer(list).findViewById(R.id.footer_error).getVisibility() == View.VISIBLE ? footer(list) : null);
        } finally {
            Host.start();
        }
        assertEquals("Превышено время ожидания ответа сервера", ((TextView) footer.findViewById(R.id.footer_message)).getText().toString());
        assertEquals(View.GONE, footer.findViewById(R.id.footer_progress).getVisibility());
        // Retry shows progress again at once and asks for the page again; 23 then means the second
        // page brought 3 more brands.
        footer.findViewById(R.id.footer_retry).performClick();
        assertEquals(View.VISIBLE, footer.findViewById(R.id.footer_progress).getVisibility());
        list(main, 23);
        list.scrollBy(0, 100000);
        assertEquals(View.GONE, footer(list).findViewById(R.id.footer_progress).getVisibility());
        assertEquals(View.GONE, footer(list).findViewById(R.id.footer_error).getVisibility());
    }

    /** The shown screen's brand list once it holds this many brands (and its footer). */
    static RecyclerView list(MainActivity main, int brands) throws Exception {
        return waitFor(() -> {
            View view = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
            RecyclerView list = view == null ? null : (RecyclerView) view.findViewById(R.id.my_recycler_view);
            // brands + 1 counts the footer row; no pending layout means the view holders match the
            // adapter.
            return list != null && list.getAdapter().getItemCount() == brands + 1 && !list.isLayoutRequested() ? list : null;
        });
    }

    static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    static View footer(RecyclerView list) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Runs waitFor a second time if the first times out, doubling the wait; a second failure
     * propagates.
     */
    private static <T> T waitLong(java.util.concurrent.Callable<T> condition) throws Exception {
        try {
            return waitFor(condition);
        } catch (AssertionError slow) {
            return waitFor(condition);
        }
    }
}
