package id.co.ixrolia.android.ui.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.ScreenTestBase;
import standin.server.StandInServer;

/** Job 6 of issue 6: sign up, registration, sign in, forgot password, Facebook/Google, sign out. */
public class AuthJobsTest extends ScreenTestBase {

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    @Test
    public void forgotPasswordSendsTheLinkToAKnownEmailOnly() {
        ResetPasswordActivity reset = launch(ResetPasswordActivity.class);
        type(reset, R.id.etEmail, "budi@");
        click(reset, R.id.btnSend);
        assertEquals(reset.getString(R.string.invalid_email_format), error(reset, R.id.etEmail));

        type(reset, R.id.etEmail, "nobody@example.com");
        click(reset, R.id.btnSend);
        waitUntil("the refusal", () -> "No account is registered with this email".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reset.isFinishing());

        type(reset, R.id.etEmail, " budi@example.com ");
        click(reset, R.id.btnSend);
        waitUntil("the link sent", reset::isFinishing);
        assertEquals(reset.getString(R.string.reset_password_sent, "budi@example.com"), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("budi@example.com"), StandInServer.shop().passwordResets);
    }
}
