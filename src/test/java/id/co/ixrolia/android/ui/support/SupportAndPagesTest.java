/*
 * Robolectric screen tests built on ScreenTestBase, run against StandInServer. Support is opened
 * from MainActivity and checked once its contact block shows. Each page entry must open
 * WebViewActivity with its title and its page address. With the server stopped before launch, a
 * retry dialog must appear, and it loads the contact once the server is back.
 */
package id.co.ixrolia.android.ui.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.ScreenTestBase;
import id.co.ixrolia.android.ui.main.MainActivity;
import id.co.ixrolia.android.util.ErrorUtils;
import id.co.ixrolia.android.ui.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import standin.server.StandInServer;

/**
 * Job 8: the drawer's support contact, and its FAQ and terms pages.
 */
public class SupportAndPagesTest extends ScreenTestBase {

    @Test
    public void supportShowsTheContactFromTheServer() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.nav_support);
        SupportActivity support = follow(SupportActivity.class);
        // The contact block becomes visible only after the server's answer is bound, so its texts
        // are read after this wait.
        waitUntil("the contact", () -> support.findViewById(R.id.llSupport).getVisibility() == View.VISIBLE);
        assertEquals("+62 21 555 0199", text(support, R.id.tvPhone));
        assertEquals("care@example.com", text(support, R.id.tvEmail));
        assertEquals("Monday - Saturday, 08:00 - 17:00", text(support, R.id.tvHours));
    }

    @Test
    public void pagesOpenTitled() {
        MainActivity main = launch(MainActivity.class);
        // Each row pairs a drawer item with its title string, and urls lists the page names in the
        // same order, so the two arrays must change together.
        int[][] pages = {{R.id.nav_faq, R.string.nav_faq}, {R.id.nav_tos, R.string.nav_tos},
                {R.id.nav_toa, R.string.nav_toa}};
        String[] urls = {"faq", "terms_of_service", "terms_of_agreement"};
        for (int i = 0; i < pages.length; i++) {
            click(main, pages[i][0]);
            WebViewActivity page = follow(WebViewActivity.class);
            assertEquals(main.getString(pages[i][1]), page.getSupportActionBar().getTitle());
            // Each address is the server base followed by page/ and the page name; index 1, for
            // example, gives page/terms_of_service.
            assertEquals("http://203.0.113.10/ixrolia/page/" + urls[i],
                    shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    @Test
    public void supportOffersARetryWhenTheServerCannotBeReached() {
        // Stopped before launch so that the first load fails and the retry dialog appears.
        StandInServer.stop();
        SupportActivity support = launch(SupportActivity.class);
        waitUntil("the retry", () -> ShadowDialog.getLatestDialog() != null);
        // The expected message is built with ErrorUtils from an IOException rather than written
        // out, so it follows whatever text that method gives.
        assertEquals(support.getString(R.string.retry_load_data, ErrorUtils.parseRetrofitFailure(new IOException())),
                dialogMessage());
        // Restarted on the port named by the server.port system property before the retry is
        // tapped, so the second load can succeed.
        StandInServer.start(Integer.getInteger("server.port"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the contact", () -> support.findViewById(R.id.llSupport).getVisibility() == View.VISIBLE);
    }
}
