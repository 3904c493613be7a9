/*
 * Robolectric tests of the promotion list and detail screens against StandInServer, which is
 * started before and stopped after each test, with no sign-in. One test goes from the list to a
 * detail and copies its voucher code to the clipboard. The other opens the detail by code alone,
 * through the uuid extra, and covers a known code, an unknown one, and a screen closed before its
 * answer.
 */
package id.co.ixrolia.android.ui.promotion;

import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.next;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.row;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.shown;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.startServer;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import id.co.ixrolia.android.R;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PromotionJobTest {

    @Before
    public void setUp() {
        startServer();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void listOpensDetailWhoseCodeIsCopied() {
        ListPromotionActivity list = Robolectric.buildActivity(ListPromotionActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rvListPromotion);
        // The list fills only after the server answers, so the test waits for it to show before
        // counting the three promotions.
        waitUntil(() -> shown(rv));
        assertEquals(3, rv.getAdapter().getItemCount());
        // Each expected title is two server texts joined by space, colon, space, and the detail
        // screen shows that same form.
        TextView title = row(rv, 0).findViewById(R.id.tvTitle);
        assertEquals("Save 10% : Discount 10%", title.getText().toString());
        TextView cashback = row(rv, 1).findViewById(R.id.tvTitle);
        assertEquals("Cashback Rp 20.000 : Cashback Rp. 20.000", cashback.getText().toString());

        row(rv, 0).performClick();
        // A detail opened from a row needs no wait: its code and title are read as soon as it is
        // built.
        DetailPromotionActivity detail = next(list, DetailPromotionActivity.class).get();
        assertEquals("HEMAT10", ((TextView) detail.findViewById(R.id.tvVoucherCode)).getText().toString());
        assertEquals("Save 10% : Discount 10%", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());

        // Copying puts the code in the first item of the primary clip and confirms with a toast.
        detail.findViewById(R.id.tvCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("HEMAT10", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Voucher code copied", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the detail screen without starting it, passing the voucher code under the uuid extra,
     * so each caller decides how far the lifecycle goes.
     */
    private static ActivityController<DetailPromotionActivity> byCode(String code) {
        return Robolectric.buildActivity(DetailPromotionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailPromotionActivity.class).putExtra("uuid", code));
    }

    @Test
    public void detailByCodeShowsItsPromotionOrCloses() {
        DetailPromotionActivity detail = byCode("HEMAT10").setup().get();
        // Opened by code alone, the detail has to fetch its promotion, so the code shows only
        // after a wait.
        waitUntil(() -> "HEMAT10".equals(((TextView) detail.findViewById(R.id.tvVoucherCode)).getText().toString()));

        DetailPromotionActivity unknown = byCode("NOPE").setup().get();
        // An unknown code closes the screen with a toast rather than leaving it empty.
        waitUntil(unknown::isFinishing);
        assertEquals("No promotion.", ShadowToast.getTextOfLatestToast());

        // left before the answer: it binds nothing on the closed screen
        ActivityController<DetailPromotionActivity> left = byCode("HEMAT10").create();
        // The screen is only created, never started, then backed out of and destroyed before the
        // server's answer can be handled.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // A full second of wall-clock time is waited out through waitUntil, giving the late answer
        // time to arrive; the code field must still be empty afterwards.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals("", ((TextView) left.get().findViewById(R.id.tvVoucherCode)).getText().toString());
    }
}
