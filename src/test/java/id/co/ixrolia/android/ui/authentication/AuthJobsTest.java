/*
 * Drives the sign-in, sign-up, registration, password-reset and social sign-in screens through
 * their views, with StandInServer's shop answering. Results are checked in the shop's users, in
 * StoragePreference and in the activities started. Small helpers type into EditTexts, read field
 * errors, open the sign-up tab and peek at the next started activity without taking it, and
 * waitUntil polls for network answers. The first test follows one screen into the next, so
 * sign-up, registration, the main screen and sign-out run as one journey over shared state.
 */
package id.co.ixrolia.android.ui.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.ScreenTestBase;
import id.co.ixrolia.android.data.StoragePreference;
import id.co.ixrolia.android.service.SyncBowlService;
import id.co.ixrolia.android.ui.main.MainActivity;
import id.co.ixrolia.android.ui.webview.WebViewActivity;
import standin.server.Shop;
import standin.server.StandInServer;

/** Job 6 of issue 6: sign up, registration, sign in, forgot password, Facebook/Google, sign out. */
public class AuthJobsTest extends ScreenTestBase {

    /**
     * Sets the text directly, so no key events run; the screens validate only when their button is
     * clicked.
     */
    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * Gives null when the field has no error, so comparing it with a string resource fails as an
     * assertion instead of throwing.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Tab index 1 holds the sign-up form; settle lets the tab's fields appear before anything is
     * typed into them.
     */
    private static AuthenticationActivity signUpTab(Intent intent) {
        AuthenticationActivity auth = launch(AuthenticationActivity.class, intent);
        ((TabLayout) auth.findViewById(R.id.tabAuthentication)).getTabAt(1).select();
        settle();
        return auth;
    }

    private static void fillSignUp(Activity auth, String name, String email, String password, String confirm, String phone) {
        type(auth, R.id.editFirstName, name);
        type(auth, R.id.editEmail, email);
        type(auth, R.id.editPassword, password);
        type(auth, R.id.editPasswordConfirm, confirm);
        type(auth, R.id.editPhoneNumber, phone);
    }

    /**
     * Peeks instead of popping, so a later follow or nextStarted still finds the same intent;
     * false while nothing has started yet lets waitUntil keep polling.
     */
    private static boolean started(Class<?> type) {
        Intent next = shadowOf(app()).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(type.getName());
    }

    @Test
    public void signUpCompleteRegistrationThenSignOut() {
        AuthenticationActivity auth = signUpTab(new Intent(app(), AuthenticationActivity.class));
        fillSignUp(auth, "Ani Wulan Sari", "ani@example.com", "ani12345", "ani12345", "0811223344");
        // On success the auth screen finishes and RegisterActivity starts, while is_login stays
        // false until registration is done.
        click(auth, R.id.buttonSignUp);
        waitUntil("registration screen", () -> started(RegisterActivity.class));
        assertTrue(auth.isFinishing());
        // The three-word name is split at the last space: the last word goes to lastName and the
        // first two words go to firstName.
        Shop.User ani = StandInServer.shop().userByEmail("ani@example.com");
        assertEquals("Ani Wulan", ani.firstName);
        assertEquals("Sari", ani.lastName);
        assertFalse(StoragePreference.getInstance(app()).getBoolean("is_login"));

        RegisterActivity register = follow(RegisterActivity.class);
        ((RadioButton) register.findViewById(R.id.radioGenderFemale)).setChecked(true);
        ((RadioButton) register.findViewById(R.id.radioAge25)).setChecked(true);
        // The female button is sent as gender "P" and radioAge25 as age "2", as the asserts below
        // read from the shop.
        click(register, R.id.buttonContinue);
        waitUntil("main screen", () -> started(MainActivity.class));
        assertEquals("P", ani.gender);
        assertEquals("2", ani.age);

        MainActivity main = follow(MainActivity.class);
        assertEquals("Ani Wulan Sari", text(main, R.id.tv_name));
        assertEquals(View.GONE, main.findViewById(R.id.nav_signin).getVisibility());
        // Sign-out clears is_login at once; following MainActivity again shows the signed-out
        // drawer, with the sign-in item visible and the header hidden.
        click(main, R.id.nav_signout);
        assertFalse(StoragePreference.getInstance(app()).getBoolean("is_login"));
        main = follow(MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.nav_signin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.drawer_header).getVisibility());
    }

    @Test
    public void signInFromTheDrawer() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.nav_signin);
        AuthenticationActivity auth = follow(AuthenticationActivity.class);
        type(auth, R.id.et_email, "budi@example.com");
        type(auth, R.id.et_password, "rahasia123");
        click(auth, R.id.btn_login);
        waitUntil("main screen", () -> started(MainActivity.class));
        // The default passed is true, so a main screen started without the checkout extra fails
        // the check.
        assertFalse(nextStarted().getBooleanExtra("checkout", true));
        assertEquals("Budi", StoragePreference.getInstance(app()).getString("user_name"));
        // Sign-in also sends the device's FirebaseInstanceId token to the server, where it is
        // stored as gcmToken.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), StandInServer.shop().userByEmail("budi@example.com").gcmToken);
    }

    @Test
    public void signInAndSignUpAnsweredAfterTheScreenIsGone() {
        // The activity is destroyed right after the click, before the server answers; the late
        // answer must still store the user and start SyncBowlService instead of being lost with
        // the screen.
        ActivityController<AuthenticationActivity> controller = Robolectric.buildActivity(AuthenticationActivity.class).setup();
        AuthenticationActivity auth = controller.get();
        type(auth, R.id.et_email, "budi@example.com");
        type(auth, R.id.et_password, "rahasia123");
        auth.findViewById(R.id.btn_login).performClick();
        controller.pause().stop().destroy();
        // All started services are searched, so a service started before SyncBowlService does not
        // hide it.
        waitUntil("the bowl sync", () -> shadowOf(app()).getAllStartedServices().stream()
                .anyMatch(service -> service.getComponent().getClassName().equals(SyncBowlService.class.getName())));
        assertEquals("Budi", StoragePreference.getInstance(app()).getString("user_name"));

        controller = Robolectric.buildActivity(AuthenticationActivity.class).setup();
        auth = controller.get();
        ((TabLayout) auth.findViewById(R.id.tabAuthentication)).getTabAt(1).select();
        settle();
        fillSignUp(auth, "Citra Dewi", "citra@example.com", "citra123", "citra123", "0812345678");
        auth.findViewById(R.id.buttonSignUp).performClick();
        // The same holds for sign-up: the registration screen still starts after destroy, and
        // user_name holds only the first word of the name.
        controller.pause().stop().destroy();
        waitUntil("registration screen", () -> started(RegisterActivity.class));
        assertEquals("Citra", StoragePreference.getInstance(app()).getString("user_name"));
    }

    @Test
    public void signInRefusesTheFormThenShowsTheServersMessage() {
        AuthenticationActivity auth = launch(AuthenticationActivity.class);
        // With the form empty, a click puts an error on both fields.
        click(auth, R.id.btn_login);
        assertEquals(auth.getString(R.string.empty_email), error(auth, R.id.et_email));
        assertEquals(auth.getString(R.string.empty_password), error(auth, R.id.et_password));

        // An email with no dot in its domain and a 5-character password both fail locally; the
        // length message is formatted with the limit 6.
        type(auth, R.id.et_email, "budi@example");
        type(auth, R.id.et_password, "12345");
        click(auth, R.id.btn_login);
        assertEquals(auth.getString(R.string.invalid_email_format), error(auth, R.id.et_email));
        assertEquals(auth.getString(R.string.error_password_limit, 6), error(auth, R.id.et_password));

        type(auth, R.id.et_email, "budi@example.com");
        type(auth, R.id.et_password, "salah1234");
        click(auth, R.id.btn_login);
        // A wrong password is refused by the server, and its message is shown as the toast; the
        // screen stays open and is_login stays false.
        waitUntil("the refusal", () -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(auth.isFinishing());
        assertFalse(StoragePreference.getInstance(app()).getBoolean("is_login"));
    }

    @Test
    public void signUpRefusesTheFormAndATakenEmail() {
        AuthenticationActivity auth = signUpTab(new Intent(app(), AuthenticationActivity.class));
        click(auth, R.id.buttonSignUp);
        assertEquals(auth.getString(R.string.empty_first_name), error(auth, R.id.editFirstName));
        assertEquals(auth.getString(R.string.empty_email), error(auth, R.id.editEmail));
        assertEquals(auth.getString(R.string.empty_password), error(auth, R.id.editPassword));
        assertEquals(auth.getString(R.string.empty_phone_number), error(auth, R.id.editPhoneNumber));

        // Each rule fails once here: an email with no dot in its domain, a 5-character password,
        // and a confirmation that differs from the password.
        fillSignUp(auth, "Ani", "ani@example", "12345", "12346", "0811");
        click(auth, R.id.buttonSignUp);
        assertEquals(auth.getString(R.string.invalid_email_format), error(auth, R.id.editEmail));
        assertEquals(auth.getString(R.string.error_password_limit, 6), error(auth, R.id.editPassword));
        assertEquals(auth.getString(R.string.password_not_match), error(auth, R.id.editPasswordConfirm));

        // A valid form whose email the shop already holds reaches the server; after the refusal
        // the button shows again, the progress view hides, and no screen is started.
        fillSignUp(auth, "Budi", "budi@example.com", "budi1234", "budi1234", "0811");
        click(auth, R.id.buttonSignUp);
        waitUntil("the refusal", () -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, auth.findViewById(R.id.buttonSignUp).getVisibility());
        assertEquals(View.GONE, auth.findViewById(R.id.progressSignUp).getVisibility());
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }

    /** The links of the terms text sit on the words that name them, in both languages. */
    @Test
    public void signUpTermsLinksFitEachLanguage() {
        // Each case is a language code followed by the words expected under the first and the
        // second link; the span text is trimmed before it is compared.
        String[][] cases = {{"in", "Syarat", "Kebijakan Privasi"}, {"en", "Terms", "Privacy Policy"}};
        for (String[] c : cases) {
            // The language is stored before launch, so the terms text is built in that language.
            StoragePreference.getInstance(app()).storeString("language", c[0]);
            AuthenticationActivity auth = signUpTab(new Intent(app(), AuthenticationActivity.class));
            TextView terms = auth.findViewById(R.id.tv_terms_privacy_policy);
            Spanned text = (Spanned) terms.getText();
            ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
            assertEquals(2, links.length);
            assertEquals(c[1], text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString().trim());
            assertEquals(c[2], text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString().trim());

            // Clicking the first link opens WebViewActivity with the nav_tos title and the terms
            // page url.
            links[0].onClick(terms);
            Intent page = nextStarted();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(auth.getString(R.string.nav_tos), page.getStringExtra("title"));
            assertEquals("http://203.0.113.10/shop/page/terms_of_service", page.getStringExtra("url"));
        }
    }

    @Test
    public void registrationWantsGenderAndAgeAndCannotBeLeft() {
        Shop.User budi = StandInServer.shop().userByEmail("budi@example.com");
        // Registration needs the user's uuid and token, so they are stored directly here instead
        // of going through sign-in.
        StoragePreference.getInstance(app()).storeString("user_uuid", budi.uuid);
        StoragePreference.getInstance(app()).storeString("user_token", budi.token);
        RegisterActivity register = launch(RegisterActivity.class);
        // Continuing with nothing chosen shows two toasts, and the last one asks for the age.
        click(register, R.id.buttonContinue);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(register.getString(R.string.activity_register_toast_select_age), ShadowToast.getTextOfLatestToast());

        ((RadioButton) register.findViewById(R.id.radioGenderMale)).setChecked(true);
        ((RadioButton) register.findViewById(R.id.radioAge18)).setChecked(true);
        ((RadioButton) register.findViewById(R.id.radioAge65)).setChecked(true);
        // Checking a second age button clears the first, so the age buttons behave as one group.
        assertFalse(((RadioButton) register.findViewById(R.id.radioAge18)).isChecked());
        // Back is refused on this screen with the register_cancel toast, so registration cannot be
        // left unfinished.
        register.onBackPressed();
        assertFalse(register.isFinishing());
        assertEquals(register.getString(R.string.register_cancel), ShadowToast.getTextOfLatestToast());

        // Male is sent as "L" and radioAge65 as "6", and finishing registration sets is_login.
        click(register, R.id.buttonContinue);
        waitUntil("main screen", () -> started(MainActivity.class));
        assertEquals("L", budi.gender);
        assertEquals("6", budi.age);
        assertTrue(StoragePreference.getInstance(app()).getBoolean("is_login"));
    }

    @Test
    public void facebookAndGoogleShowTheirAnswerAndBackOpensMain() {
        AuthenticationActivity auth = launch(AuthenticationActivity.class);
        // Neither social sign-in completes here, so each button shows its failure toast and the
        // screen stays open.
        click(auth, R.id.btn_fb_login);
        assertEquals("Facebook sign-in was not completed.", ShadowToast.getTextOfLatestToast());
        click(auth, R.id.btn_gplus_login);
        assertEquals("Google sign-in was not completed.", ShadowToast.getTextOfLatestToast());
        assertFalse(auth.isFinishing());

        // Back from the auth screen finishes it and starts MainActivity.
        auth.onBackPressed();
        assertTrue(auth.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordSendsTheLinkToAKnownEmailOnly() {
        AuthenticationActivity auth = launch(AuthenticationActivity.class);
        click(auth, R.id.tv_forgot_password);
        ResetPasswordActivity reset = follow(ResetPasswordActivity.class);
        // An email with no domain is refused locally with the format error, before any request is
        // made.
        type(reset, R.id.etEmail, "budi@");
        click(reset, R.id.btnSend);
        assertEquals(reset.getString(R.string.invalid_email_format), error(reset, R.id.etEmail));

        type(reset, R.id.etEmail, "nobody@example.com");
        click(reset, R.id.btnSend);
        // An email the shop does not know reaches the server; its refusal is shown and the screen
        // stays open.
        waitUntil("the refusal", () -> "No account is registered with this email".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reset.isFinishing());

        // The spaces around the email are trimmed before sending, so the shop records the bare
        // address and the toast shows it the same way.
        type(reset, R.id.etEmail, " budi@example.com ");
        click(reset, R.id.btnSend);
        waitUntil("the link sent", reset::isFinishing);
        assertEquals(reset.getString(R.string.reset_password_sent, "budi@example.com"), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("budi@example.com"), StandInServer.shop().passwordResets);
    }
}
