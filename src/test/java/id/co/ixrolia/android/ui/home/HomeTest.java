/*
 * Drives the home screen's data paths against StandInServer. The grid loads six products per page,
 * and a second page is requested when its end shows. The tests cover a reply dropped because a
 * newer request replaced it, a page retried after the server was down, and no endless retries
 * while it is away. They also check an answer that comes after the screen is destroyed, and banner
 * paging on the main looper's clock. The product and search helpers read a card's name and run the
 * keyboard search action.
 */
package id.co.ixrolia.android.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.ScreenTestBase;
import id.co.ixrolia.android.data.StoragePreference;
import id.co.ixrolia.android.ui.main.MainActivity;
import id.co.ixrolia.android.ui.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandInServer;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * Job 2: the main screen's banners, categories, the product grid of the chosen category with more
 * on scrolling, sorting and searching; the banners' paging.
 */
public class HomeTest extends ScreenTestBase {

    /** The name on the grid's card at position. */
    public static String product(Activity activity, int position) {
        // Binds the grid row at that adapter position and returns its product name text.
        return text(row(activity, R.id.rv_item, position), R.id.tv_product_name);
    }

    /**
     * Fires the same IME search action as the keyboard, then settles so the new list is bound
     * before the caller asserts.
     */
    private static void search(MainActivity main, String keyword) {
        EditText search = main.findViewById(R.id.etSearch);
        search.setText(keyword);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    /** With native graphics, as StartApp runs: the grid is measured as on a device and pages on its own. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeShowsBannersCategoriesAndTheChosenCategorysProducts() {
        // started from the launcher after the intro was seen
        StoragePreference.getInstance(app()).storeBoolean("first_open", true);
        // With first_open stored as true, the launcher intent goes from splash straight to
        // MainActivity.
        launch(SplashActivity.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        MainActivity main = follow(MainActivity.class);
        waitUntil("banners", () -> main.findViewById(R.id.pager).getVisibility() == View.VISIBLE);
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
        waitUntil("categories", () -> count(main, R.id.listCategory) == 3);

        // The first category's products, newest first, pages of six: each of its eight shows once.
        assertEquals("California Papaya", product(main, 0));
        RecyclerView grid = main.findViewById(R.id.rv_item);
        // Page 1 on screen asks for page 2 by itself. Right then, once page 2's reply waits on the
        // main looper, the list is asked for again with the keyboard's search action: that reply
        // runs first, and is dropped.
        EditText search = main.findViewById(R.id.etSearch);
        // This is a one-element array so the layout lambda can set the flag.
        boolean[] askedAgain = {false};
        // The listener runs on every layout pass but acts only once, the first time the footer
        // spinner shows that page 2 was asked for. It spins on the main thread until the looper is
        // no longer idle, at most 10 s, then 300 ms more. The page-2 reply is queued but can't run
        // before the second search is issued.
        grid.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (!askedAgain[0] && main.findViewById(R.id.pbFooterProduct).getVisibility() == View.VISIBLE) {
                askedAgain[0] = true;
                long end = System.currentTimeMillis() + 10000;
                while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
                    Thread.onSpinWait();
                }
                // Glide's replies may come first.
                end = System.currentTimeMillis() + 300;
                while (System.currentTimeMillis() < end) {
                    Thread.onSpinWait();
                }
                search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            }
        });
        // This reloads page 1, so a layout with the footer visible triggers the listener above.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("the list asked for again", () -> askedAgain[0]);
        settle();
        assertEquals("California Papaya", product(main, 0));
        // Position 5 is the last card of the 6-card page, so showing it asks for page 2. The
        // category has 8 products, so 6 + 2 = 8.
        grid.scrollToPosition(5);
        waitUntil("the next page", () -> count(main, R.id.rv_item) >= 8);
        settle(1000);
        Set<String> names = new HashSet<>();
        // The set holds 8 names for 8 cards. A duplicated or stale page would make the set smaller
        // than the count.
        for (int i = 0; i < count(main, R.id.rv_item); i++) {
            names.add(product(main, i));
        }
        assertEquals(8, count(main, R.id.rv_item));
        assertEquals(8, names.size());
        // each label keeps its own colour
        assertEquals(Color.parseColor("#8E24AA"), labelColour(row(main, R.id.rv_item, 4)));
        assertEquals(Color.parseColor("#43A047"), labelColour(row(main, R.id.rv_item, 5)));

        // A discounted card keeps its struck-through price when the next page rebinds the cards.
        Spinner sort = main.findViewById(R.id.sSortBy);
        // With sort choice 1 the mango lands at position 4 after page 2 arrives. Its previous
        // price must still show after the rebind.
        sort.setSelection(1);
        settle();
        grid.scrollToPosition(5);
        waitUntil("the next page", () -> count(main, R.id.rv_item) == 8);
        View mango = row(main, R.id.rv_item, 4);
        assertEquals("Harum Manis Mango", text(mango, R.id.tv_product_name));
        assertEquals(View.VISIBLE, mango.findViewById(R.id.tv_previous_price).getVisibility());
        assertEquals("Rp. 40.000", text(mango, R.id.tv_previous_price));
        sort.setSelection(0);
        settle();

        RecyclerView categories = main.findViewById(R.id.listCategory);
        // the category's label shows its whole name on its one line
        TextView label = categories.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_category_label);
        assertEquals("Vegetables", label.getText().toString());
        // getLineEnd(0) equal to the text length means the whole name fits on line one, with
        // nothing wrapped or cut.
        assertEquals(label.length(), label.getLayout().getLineEnd(0));
        // Category 1 is Vegetables, which has 3 products, so they fit on one page.
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        assertEquals("Spinach", product(main, 0));
        assertEquals(3, count(main, R.id.rv_item));

        sort.setSelection(2);
        settle();
        assertEquals("Broccoli", product(main, 0));

        // A partial keyword, "carr", still matches Carrot only.
        search(main, "carr");
        assertEquals("Carrot", product(main, 0));
        assertEquals(1, count(main, R.id.rv_item));

        search(main, "durian");
        // No product matches, so the empty view shows the empty-fruit text.
        assertEquals(View.VISIBLE, main.findViewById(R.id.llEmpty).getVisibility());
        assertEquals(main.getString(R.string.fragment_home_text_empty_fruit),
                ((TextView) main.findViewById(R.id.tvWarning)).getText().toString());
    }

    private static int labelColour(View card) {
        // The promo label's colour is read from its GradientDrawable background.
        return ((GradientDrawable) card.findViewById(R.id.tv_promo).getBackground()).getColor().getDefaultColor();
    }

    /** On a short screen the first page does not fit, so only a scroll asks for the next. */
    @Test
    @Config(qualifiers = "w320dp-h320dp")
    public void scrollingAsksForAFailedPageAgainAndReusedCardsShowTheirDetails() {
        // At 320x320 dp the six cards don't all fit, so page 2 is asked for only when the test
        // scrolls.
        MainActivity main = launch(MainActivity.class);
        RecyclerView grid = main.findViewById(R.id.rv_item);
        waitUntil("page 1", () -> count(main, R.id.rv_item) == 6);
        settle();
        assertEquals(6, count(main, R.id.rv_item));
        // With the server stopped, the page-2 request fails. The footer must be hidden again
        // afterwards, not left spinning.
        StandInServer.stop();
        grid.scrollToPosition(5);
        settle(1000);
        assertEquals(View.GONE, main.findViewById(R.id.pbFooterProduct).getVisibility());
        // The server restarts on the port given by the server.port system property.
        StandInServer.start(Integer.getInteger("server.port"));
        // Scrolling back to the top and down again is what asks for the failed page a second time.
        grid.scrollToPosition(0);
        settle();
        grid.scrollToPosition(5);
        waitUntil("the next page", () -> count(main, R.id.rv_item) == 8);

        // The papaya has no weight and no life time; the cards reusing its view show theirs.
        grid.scrollToPosition(7);
        settle();
        // Cards 6 and 7 come in page 2 and are bound into reused views. Both must show weight and
        // life time even though the papaya's card had them hidden.
        for (int i = 6; i < 8; i++) {
            View card = row(main, R.id.rv_item, i);
            assertEquals(View.VISIBLE, card.findViewById(R.id.tv_product_ammount).getVisibility());
            assertEquals(View.VISIBLE, card.findViewById(R.id.tv_product_life_time).getVisibility());
        }
    }

    @Test
    public void withTheServerAwayTheHomeDataIsNotAskedForAgainAndAgain() {
        // The server is stopped before launch, so every home request fails.
        StandInServer.stop();
        MainActivity main = launch(MainActivity.class);
        settle(1000);
        // This is a busy wait, not a settle, so any retry the app schedules has time to post to
        // the looper.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            Thread.onSpinWait();
        }
        // no request is left waiting for an answer
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals(0, count(main, R.id.listCategory));
    }

    @Test
    public void anEmptyAnswerAfterTheScreenIsGoneIsDropped() {
        // A controller is used so the test can destroy the activity while the search is still
        // waiting on the server.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitUntil("the grid", () -> count(main, R.id.rv_item) > 0);
        EditText search = main.findViewById(R.id.etSearch);
        search.setText("durian");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The durian search returns an empty list after destroy. The test passes if handling it
        // during settle throws nothing.
        controller.pause().stop().destroy();
        settle(1000);
    }

    @Test
    public void bannersAdvanceEveryFourSecondsAndWrapAfterTheLast() {
        MainActivity main = launch(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.pager);
        waitUntil("banners", () -> pager.getVisibility() == View.VISIBLE);
        // Each 4000 ms of looper time moves the pager one banner. Starting at 0 the items go 1, 2,
        // 0, wrapping after the third.
        int first = pager.getCurrentItem();
        for (int step = 1; step <= 3; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
            assertEquals((first + step) % 3, pager.getCurrentItem());
        }
    }
}
