/*
 * Checks ProductActivity as opened from MainActivity's grid, and the notify-me action on an
 * out-of-stock grid row. Each detail is waited for until its image slider has an adapter, which
 * marks the loaded product, before any field is read. Finishing one detail before tapping the next
 * row keeps follow() pointed at the new one. The notify-me tests split on whether
 * ProfileAreaSupport.signIn has stored a session first: signed in, the StandInServer shop records
 * the wish; signed out, the app hands over to AuthenticationActivity.
 */
package id.co.ixrolia.android.ui.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.ScreenTestBase;
import id.co.ixrolia.android.ui.home.HomeTest;
import id.co.ixrolia.android.ui.main.MainActivity;

import id.co.ixrolia.android.ui.authentication.AuthenticationActivity;
import id.co.ixrolia.android.ui.profile.ProfileAreaSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * Jobs 3 and 5: a product's detail, opened from the home grid; notify me of an out-of-stock product.
 */
public class ProductTest extends ScreenTestBase {

    @Test
    public void gridOpensTheProductsDetail() {
        MainActivity main = launch(MainActivity.class);
        assertEquals("Harum Manis Mango", HomeTest.product(main, 5));
        RecyclerView grid = main.findViewById(R.id.rv_item);
        grid.findViewHolderForAdapterPosition(5).itemView.performClick();
        ProductActivity detail = follow(ProductActivity.class);
        // The slider's adapter is set once the product has loaded, so waiting for it avoids
        // reading blank fields.
        waitUntil("the detail", () -> ((ViewPager) detail.findViewById(R.id.sliderImageViewPager)).getAdapter() != null);

        assertEquals("Harum Manis Mango", text(detail, R.id.tvName));
        // The mango sells at Rp. 32.000 against an old price of Rp. 40.000. Adding one unit makes
        // the nav total equal to that single price.
        assertEquals("Rp. 32.000", text(detail, R.id.tvPrice));
        assertEquals("Rp. 40.000", text(detail, R.id.tvOldPrice));
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.sliderImageViewPager)).getAdapter().getCount());
        // The ingredient text keeps a trailing newline after its single line, so the expected
        // value includes it.
        assertEquals("Mango (1000 gr) x 3 pcs\n", text(detail, R.id.tvIngredient));
        assertTrue(((RecyclerView) detail.findViewById(R.id.rvProductRecommendation)).getAdapter().getItemCount() > 0);
        click(detail, R.id.tvAddToCart);
        assertEquals(detail.getString(R.string.nav_bowl_total, "Rp. 32.000"), text(detail, R.id.tvTotal));
        assertEquals(detail.getString(R.string.activity_product_text_num_fresh_guarantee, "5 days"), text(detail, R.id.tvFreshDay));

        // The papaya has no life time: its detail shows no fresh line.
        detail.finish();
        row(main, R.id.rv_item, 0).performClick();
        ProductActivity papaya = follow(ProductActivity.class);
        waitUntil("the detail", () -> ((ViewPager) papaya.findViewById(R.id.sliderImageViewPager)).getAdapter() != null);
        assertEquals(View.INVISIBLE, papaya.findViewById(R.id.tvFreshDay).getVisibility());

        // The carrots' label has an empty colour: it shows on grey.
        papaya.finish();
        ((RecyclerView) main.findViewById(R.id.listCategory)).findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        ProductActivity carrot = follow(ProductActivity.class);
        waitUntil("the detail", () -> ((ViewPager) carrot.findViewById(R.id.sliderImageViewPager)).getAdapter() != null);
        TextView label = carrot.findViewById(R.id.tvPromo);
        assertEquals("Discount 10%", label.getText().toString());
        // An empty label colour falls back to grey #909090 on the label's GradientDrawable
        // background.
        assertEquals(Color.parseColor("#909090"), ((GradientDrawable) label.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void notifyMeWhenSignedInIsRecorded() {
        ProfileAreaSupport.signIn(ProfileAreaSupport.BUDI);
        MainActivity main = launch(MainActivity.class);
        View grape = row(main, R.id.rv_item, 3);
        assertEquals("Red Grape", text(grape, R.id.tv_product_name));
        assertEquals(View.VISIBLE, grape.findViewById(R.id.tv_notify_me).getVisibility());
        grape.findViewById(R.id.tv_notify_me).performClick();
        // The dialog appears only after the server answers, so the wait is on the dialog itself.
        // The shop is then asked whether Budi's wish for p-grape was kept.
        waitUntil("the answer", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(main.getString(R.string.product_adapter_alert_description_notify_me), dialogMessage());
        assertTrue(StandInServer.shop().wantsNotice(ProfileAreaSupport.BUDI, "p-grape"));
    }

    @Test
    public void notifyMeWhenSignedOutAsksToSignIn() {
        MainActivity main = launch(MainActivity.class);
        row(main, R.id.rv_item, 3).findViewById(R.id.tv_notify_me).performClick();
        // Signed out, tapping notify me starts AuthenticationActivity and finishes MainActivity.
        assertEquals(AuthenticationActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
