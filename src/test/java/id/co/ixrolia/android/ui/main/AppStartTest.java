/*
 * Covers the splash routing. On a fresh install the launcher intent goes to a four-page intro,
 * whose start button shows only on the last page. After the intro, a launch opens MainActivity
 * directly. A push message's type extra picks the screen, and its uuid is passed on to it.
 */
package id.co.ixrolia.android.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.ScreenTestBase;
import id.co.ixrolia.android.ui.intro.IntroActivity;
import id.co.ixrolia.android.ui.order.DetailOrderActivity;
import id.co.ixrolia.android.ui.product.ProductActivity;
import id.co.ixrolia.android.ui.promotion.DetailPromotionActivity;
import id.co.ixrolia.android.ui.splash.SplashActivity;

import org.junit.Test;

/**
 * Job 1: the first start goes through the intro to the main screen; later starts skip the intro.
 * A push message's tap opens the screen its type names.
 */
public class AppStartTest extends ScreenTestBase {

    @Test
    public void firstStartShowsTheIntroThenLaterStartsOpenTheMainScreen() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        launch(SplashActivity.class, launcher);
        IntroActivity intro = follow(IntroActivity.class);

        ViewPager pager = intro.findViewById(R.id.pager);
        // The intro has 4 pages. Next moves one page per click, so pages 1, 2 and 3 are reached in
        // turn.
        assertEquals(4, pager.getAdapter().getCount());
        View start = intro.findViewById(R.id.btn_start);
        assertEquals(View.INVISIBLE, start.getVisibility());
        for (int page = 1; page < 4; page++) {
            click(intro, R.id.next_button);
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(View.VISIBLE, start.getVisibility());
        click(intro, R.id.btn_start);
        assertTrue(intro.isFinishing());
        MainActivity main = follow(MainActivity.class);
        waitUntil("the banners", () -> main.findViewById(R.id.pager).getVisibility() == View.VISIBLE);

        // The same launcher intent now skips the intro and goes to MainActivity.
        launch(SplashActivity.class, launcher);
        follow(MainActivity.class);
    }

    @Test
    public void pushMessagesOpenTheScreenTheirTypeNames() {
        // Each row pairs a push type with the activity it must open.
        Object[][] routes = {{"product", ProductActivity.class}, {"order", DetailOrderActivity.class},
                {"promotion", DetailPromotionActivity.class}};
        for (Object[] route : routes) {
            launch(SplashActivity.class, new Intent(app(), SplashActivity.class)
                    .putExtra("type", (String) route[0]).putExtra("uuid", "u-1"));
            // Each launch leaves one started intent, which is taken here and checked for its class
            // and uuid.
            Intent next = nextStarted();
            assertEquals(((Class<?>) route[1]).getName(), next.getComponent().getClassName());
            assertEquals("u-1", next.getStringExtra("uuid"));
        }
    }
}
