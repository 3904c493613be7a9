/*
 * Registration screen hosted by AuthenticationActivity. After validateSignUp passes, register
 * splits the typed full name into first and last name and posts them with email, password and
 * phone through ApiInterface.register. On a "success" message it then logs in with the same email
 * and password and hands the returned user to the activity through setDataUser and goToRegister.
 * From the start of register until login answers or either request fails, the progress dialog and
 * progress bar stay visible and the sign-up button stays hidden. The terms text gets two clickable
 * spans that open WebViewActivity, and the Facebook and Google buttons go to the activity's
 * handlers.
 */
package id.co.ixrolia.android.ui.authentication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.api.ApiClient;
import id.co.ixrolia.android.api.ApiInterface;
import id.co.ixrolia.android.data.StoragePreference;
import id.co.ixrolia.android.model.request.LoginResponse;
import id.co.ixrolia.android.model.request.StandardResponse;
import id.co.ixrolia.android.model.request.User;
import id.co.ixrolia.android.service.MyFirebaseInstanceIDService;
import id.co.ixrolia.android.ui.webview.WebViewActivity;
import id.co.ixrolia.android.util.ErrorUtils;
import id.co.ixrolia.android.util.Helper;
import id.co.ixrolia.android.util.LogUtil;
import id.co.ixrolia.android.util.RunUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpFragment extends Fragment implements View.OnClickListener {

    private final String TAG = getClass().getName();

    /**
     * Used by the callbacks of both requests for Toasts. Once login succeeds it is cast to
     * AuthenticationActivity.
     */
    private Context context;

    private Button buttonSignUp;
    private ProgressBar progressSignUp;
    /**
     * editFirstName holds the full name as typed; register splits it into the first_name and
     * last_name fields.
     */
    private EditText editFirstName, editPassword, editEmail, editPasswordConfirm, editPhoneNumber;

    private ProgressDialog progressDialog;
    /**
     * Read once in onCreateView, and login sends it as read, with no substitute value when it is
     * null.
     */
    private String fcmToken;

    public SignUpFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup, container, false);
        // Taken from the activity here, not in onAttach. The callbacks below use it for Toasts
        // and the next step, so a reply after the screen is gone still finds it.
        context = getActivity();

        LinearLayout btnFBLogin = (LinearLayout) view.findViewById(R.id.btn_fb_login);
        LinearLayout btnGplusLogin = (LinearLayout) view.findViewById(R.id.btn_gplus_login);
        TextView tvTermsPrivacyPolicy = (TextView) view.findViewById(R.id.tv_terms_privacy_policy);
        editFirstName = (EditText) view.findViewById(R.id.editFirstName);
        editPassword = (EditText) view.findViewById(R.id.editPassword);
        editEmail = (EditText) view.findViewById(R.id.editEmail);
        editPasswordConfirm = (EditText) view.findViewById(R.id.editPasswordConfirm);
        editPhoneNumber = (EditText) view.findViewById(R.id.editPhoneNumber);
        progressSignUp = (ProgressBar) view.findViewById(R.id.progressSignUp);
        buttonSignUp = (Button) view.findViewById(R.id.buttonSignUp);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);

        // Starts the token service only when RunUtil reports it is not running, then reads the
        // token at once, so the token can still be absent at this point.
        if (!RunUtil.isServiceRunning(getActivity(), MyFirebaseInstanceIDService.class)) {
            Intent intent = new Intent(getActivity(), MyFirebaseInstanceIDService.class);
            getActivity().startService(intent);
        }
        fcmToken = FirebaseInstanceId.getInstance().getToken();

        btnFBLogin.setOnClickListener(this);
        btnGplusLogin.setOnClickListener(this);
        buttonSignUp.setOnClickListener(this);

        // The spans are laid on a copy of the localized string resource and take effect only when
        // that copy is passed to setText below.
        SpannableString termsPrivacyPolicy = new SpannableString(getString(R.string.register_terms_privacy_policy));

        // Terms link: opens WebViewActivity with a title and a url extra. updateDrawState drops
        // the underline and colors the link with R.color.rouge.
        ClickableSpan clickableSpanTerms = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("title", getString(R.string.nav_tos)).putExtra("url", "http://203.0.113.10/shop/page/terms_of_service"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(getActivity(), R.color.rouge));
            }
        };
        // Second link: opens WebViewActivity with the nav_toa title and its own url. It is drawn
        // the same way as the terms link.
        ClickableSpan clickableSpanPrivacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("title", getString(R.string.nav_toa)).putExtra("url", "http://203.0.113.10/shop/page/terms_of_agreement"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(getActivity(), R.color.rouge));
            }
        };

        // The span ranges are fixed character offsets into each language's string, so they have to
        // change whenever that wording changes. For "in" the first link covers offsets 34 up to 41
        // (end exclusive) and the second runs from 45 to the end. For "en" the ranges are 36 to 41
        // and 46 to the end. Any stored language other than these two leaves the text view without
        // spans or link handling.
        if (StoragePreference.getInstance(getActivity()).getLanguage("language", "in").equals("in")) {
            termsPrivacyPolicy.setSpan(clickableSpanTerms, 34, 41, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            termsPrivacyPolicy.setSpan(clickableSpanPrivacyPolicy, 45, termsPrivacyPolicy.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tvTermsPrivacyPolicy.setText(termsPrivacyPolicy);
            tvTermsPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (StoragePreference.getInstance(getActivity()).getLanguage("language", "in").equals("en")) {
            termsPrivacyPolicy.setSpan(clickableSpanTerms, 36, 41, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            termsPrivacyPolicy.setSpan(clickableSpanPrivacyPolicy, 46, termsPrivacyPolicy.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tvTermsPrivacyPolicy.setText(termsPrivacyPolicy);
            tvTermsPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_fb_login:
                ((AuthenticationActivity) getActivity()).onFacebookLogin();
                break;
            case R.id.btn_gplus_login:
                ((AuthenticationActivity) getActivity()).onGoogleLogin();
                break;
            // The click does not show the dialog itself; register shows it once validation has
            // passed.
            case R.id.buttonSignUp:
                if (validateSignUp()) {
                    register();
                }
                break;
        }
    }

    private boolean validateSignUp() {
        // Each field is checked even after an earlier failure, so all errors show at once, and
        // focus ends on the last failing field in check order. That order ends with the first
        // name. For email and password, else-if allows only one message per field: an empty field
        // is reported instead of a format or length error.
        boolean valid = true;

        if (Helper.isEmptyEditor(editEmail)) {
            editEmail.setError(getString(R.string.empty_email));
            editEmail.requestFocus();
            valid = false;
        } else if (!Helper.isEmailValid(editEmail.getText().toString())) {
            editEmail.setError(getString(R.string.invalid_email_format));
            editEmail.requestFocus();
            valid = false;
        }

        if (Helper.isEmptyEditor(editPassword)) {
            editPassword.setError(getString(R.string.empty_password));
            editPassword.requestFocus();
            valid = false;
        } else if (editPassword.getText().toString().length() < getResources().getInteger(R.integer.min_password_length)) {
            editPassword.setError(getString(R.string.error_password_limit, getResources().getInteger(R.integer.min_password_length)));
            editPassword.requestFocus();
            valid = false;
        }

        // The confirmation is compared with the password exactly as typed, and it is checked even
        // when the password itself failed.
        if (!editPasswordConfirm.getText().toString().equals(editPassword.getText().toString())) {
            editPasswordConfirm.setError(getString(R.string.password_not_match));
            editPasswordConfirm.requestFocus();
            valid = false;
        }

        if (Helper.isEmptyEditor(editPhoneNumber)) {
            editPhoneNumber.setError(getString(R.string.empty_phone_number));
            editPhoneNumber.requestFocus();
            valid = false;
        }

        if (Helper.isEmptyEditor(editFirstName)) {
            editFirstName.setError(getString(R.string.empty_first_name));
            editFirstName.requestFocus();
            valid = false;
        }

        return valid;
    }

    private void register() {
        // From here on, every failure path below restores the button and hides the bar and dialog.
        // On success, login() restores them after its own reply.
        progressDialog.show();
        progressSignUp.setVisibility(View.VISIBLE);
        buttonSignUp.setVisibility(View.GONE);

        HashMap<String, String> params = new HashMap<>();
        String firstName = editFirstName.getText().toString().trim();
        String lastName = "";
        // Last word becomes the last name, the rest the first name
        String splitName[] = firstName.split(" +");
        int lenSplitName = splitName.length;
        if (lenSplitName > 1) {
            lastName = splitName[splitName.length - 1];
            firstName = "";
            for (int i = 0; i < lenSplitName - 1; i++) {
                if (!firstName.equals("")) firstName = firstName + " ";
                firstName = firstName + splitName[i];
            }
        }
        params.put("first_name", firstName);
        params.put("last_name", lastName);
        params.put("email", editEmail.getText().toString().trim());
        params.put("password", editPassword.getText().toString().trim());
        params.put("phone", editPhoneNumber.getText().toString().trim());

        Log.d("DEBUG_", "Register : " + params.get("email"));

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<StandardResponse> call = apiService.register(params);
        call.enqueue(new Callback<StandardResponse>() {
            @Override
            public void onResponse(Call<StandardResponse> call, Response<StandardResponse> response) {
                if (response.isSuccessful()) {
                    StandardResponse standardResponse = response.body();

                    // Nothing is stored when registration succeeds. The new account is only used
                    // to run login with the same fields, and the dialog stays up in the meantime.
                    if (standardResponse.getMessage().equals("success")) {
                        login();
                    } else {
                        Log.d("DEBUG_", "API : " + standardResponse.getMessage());
                        Toast.makeText(context, standardResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        progressSignUp.setVisibility(View.GONE);
                        buttonSignUp.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                    }
                } else {
                    // On a non-2xx reply, the parsed error message is shown and the form is
                    // restored so the user can submit again.
                    Toast.makeText(context, ErrorUtils.parseResponseError(response).getMessage(), Toast.LENGTH_SHORT).show();
                    progressSignUp.setVisibility(View.GONE);
                    buttonSignUp.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<StandardResponse> call, Throwable t) {
                // On a network or conversion failure, ErrorUtils.parseRetrofitFailure supplies the
                // text, and the form is restored.
                Toast.makeText(context, ErrorUtils.parseRetrofitFailure(t), Toast.LENGTH_SHORT).show();
                progressSignUp.setVisibility(View.GONE);
                buttonSignUp.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }
        });
    }

    private void login() {
        HashMap<String, String> params = new HashMap<>();
        // The email and password fields are read again here, trimmed the same way as in register,
        // so the login matches the account just created.
        params.put("email", editEmail.getText().toString().trim());
        params.put("password", editPassword.getText().toString().trim());
        // Sent as read in onCreateView, with no placeholder when the token is null or empty.
        params.put("gcm_token", fcmToken);
        params.put("device_type", "1");

        Log.d("DEBUG_", "Login : " + params.get("email"));

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<LoginResponse> call = apiService.login(params);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    LoginResponse loginResponse = response.body();

                    // On success the user object goes only to the hosting activity, and nothing is
                    // written to StoragePreference here. What happens next is left to
                    // goToRegister.
                    if (loginResponse.getMessage().equals("success")) {
                        User user = loginResponse.getData();
                        ((AuthenticationActivity) context).setDataUser(user);
                        ((AuthenticationActivity) context).goToRegister();
                    } else {
                        // A 2xx reply whose message is not "success" is shown as it is, and the
                        // form is restored below.
                        LogUtil.d(TAG, "API : " + loginResponse.getMessage());
                        Toast.makeText(context, loginResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, ErrorUtils.parseResponseError(response).getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Runs after every reply, successful or not, so the form is usable again once
                // login answers. Only onFailure restores the form separately.
                progressSignUp.setVisibility(View.GONE);
                buttonSignUp.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // A network or conversion failure during the automatic login also ends the flow.
                // The account already exists by then, and the form is restored.
                Log.d("DEBUG_", "Android : " + t.getMessage());
                Toast.makeText(context, ErrorUtils.parseRetrofitFailure(t), Toast.LENGTH_SHORT).show();
                progressSignUp.setVisibility(View.GONE);
                buttonSignUp.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }
        });
    }

}
