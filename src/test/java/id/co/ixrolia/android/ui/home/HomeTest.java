package id.co.ixrolia.android.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.ScreenTestBase;
import id.co.ixrolia.android.ui.main.MainActivity;

import org.junit.Test;

import java.time.Duration;

/**
 * Job 2: the main screen's banners, categories, the product grid of the chosen category with more
 * on scrolling, sorting and searching; the banners' paging.
 */
public class HomeTest extends ScreenTestBase {

    /** The name on the grid's card at position. */
    public static String product(Activity activity, int position) {
        return text(row(activity, R.id.rv_item, position), R.id.tv_product_name);
    }

    private static void search(MainActivity main, String keyword) {
        EditText search = main.findViewById(R.id.etSearch);
        search.setText(keyword);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    @Test
    public void homeShowsBannersCategoriesAndTheChosenCategorysProducts() {
        MainActivity main = launch(MainActivity.class);
        waitUntil("banners", () -> main.findViewById(R.id.pager).getVisibility() == View.VISIBLE);
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
        waitUntil("categories", () -> count(main, R.id.listCategory) == 3);

        // The first category's products, newest first, one page of six.
        assertEquals("California Papaya", product(main, 0));
        assertEquals(6, count(main, R.id.rv_item));
        RecyclerView grid = main.findViewById(R.id.rv_item);
        grid.scrollToPosition(5);
        waitUntil("the next page", () -> count(main, R.id.rv_item) == 8);

        RecyclerView categories = main.findViewById(R.id.listCategory);
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        assertEquals("Spinach", product(main, 0));
        assertEquals(3, count(main, R.id.rv_item));

        ((Spinner) main.findViewById(R.id.sSortBy)).setSelection(2);
        settle();
        assertEquals("Broccoli", product(main, 0));

        search(main, "carr");
        assertEquals("Carrot", product(main, 0));
        assertEquals(1, count(main, R.id.rv_item));

        search(main, "durian");
        assertEquals(View.VISIBLE, main.findViewById(R.id.llEmpty).getVisibility());
        assertEquals(main.getString(R.string.fragment_home_text_empty_fruit),
                ((android.widget.TextView) main.findViewById(R.id.tvWarning)).getText().toString());
    }

    @Test
    public void bannersAdvanceEveryFourSecondsAndWrapAfterTheLast() {
        MainActivity main = launch(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.pager);
        waitUntil("banners", () -> pager.getVisibility() == View.VISIBLE);
        int first = pager.getCurrentItem();
        for (int step = 1; step <= 3; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
            assertEquals((first + step) % 3, pager.getCurrentItem());
        }
    }
}
