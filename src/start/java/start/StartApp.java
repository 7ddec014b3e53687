/*
 * Runs the whole app under Robolectric as one JUnit test and prints what its home screen shows.
 * Host.start comes first so that the server is up before the splash screen sends its requests. The
 * splash screen's outgoing intent is then replayed into the main activity. Once the category rows
 * exist, the test prints the carousel entries and, for each category, its title and the titles of
 * its brands.
 */
package start;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrovia.russiatv1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.synovia.SplashActivity;
import ru.synovia.adapter.BrandsRecycleAdapter;
import ru.synovia.adapter.SlideImageViewPagerAdapter;
import ru.synovia.model.PromoblockModel;
import ru.synovia.ui.CustomViewPager;
import torrovia.ru.russiatvdemand.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app as Android would, under Robolectric (this app's host here), against the
 * stand-in server, and prints what the home screen shows. Not part of the test run:
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.start();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen starts the main activity itself. Its intent is caught here and built
        // through Robolectric, so the main screen gets the same extras.
        Intent main = Host.waitFor(() -> shadowOf(splash).getNextStartedActivity());
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        final ViewGroup categories = (ViewGroup) activity.findViewById(R.id.categories);
        // Categories arrive asynchronously, and reading the container any earlier would print no
        // rows.
        Host.waitFor(() -> categories.getChildCount() > 0);

        SlideImageViewPagerAdapter carousel = (SlideImageViewPagerAdapter)
                ((CustomViewPager) activity.findViewById(R.id.carousel)).getAdapter();
        System.out.println("Carousel:");
        for (int i = 0; i < carousel.getCount(); i++) {
            PromoblockModel item = carousel.getItem(i);
            // A promo without a brand has no title, so its picture address is printed instead.
            System.out.println("  " + (item.brandModel == null ? item.picturesUrl : item.brandModel.title));
        }
        for (int i = 0; i < categories.getChildCount(); i++) {
            View row = categories.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.category_title)).getText() + ":");
            RecyclerView brands = (RecyclerView) row.findViewById(R.id.category_brands);
            BrandsRecycleAdapter adapter = (BrandsRecycleAdapter) brands.getAdapter();
            for (int j = 0; j < adapter.getItemCount(); j++) {
                // A holder is created and bound directly for each position, so every brand title
                // is printed, including those a laid-out list would not show.
                BrandsRecycleAdapter.ViewHolder holder = adapter.createViewHolder(brands, adapter.getItemViewType(j));
                adapter.bindViewHolder(holder, j);
                System.out.println("  " + holder.title.getText());
            }
        }
    }
}
