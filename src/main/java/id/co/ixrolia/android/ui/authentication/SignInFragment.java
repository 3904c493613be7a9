/*
 * Email and password sign-in screen hosted by AuthenticationActivity. A click on the sign-in
 * control runs validateLogin, shows a non-cancelable progress dialog and sends the credentials
 * with the FCM token through ApiInterface.login. On a "success" message the returned user is
 * stored in StoragePreference and SyncBowlService is started. A 30-second CountDownTimer then
 * checks once a second until that service stops, or until time runs out, before it opens
 * MainActivity with the activity's checkout flag and finishes the authentication activity. The
 * Facebook and Google buttons go straight to the activity's handlers, and forgot password opens
 * ResetPasswordActivity.
 */
package id.co.ixrolia.android.ui.authentication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.api.ApiClient;
import id.co.ixrolia.android.api.ApiInterface;
import id.co.ixrolia.android.data.StoragePreference;
import id.co.ixrolia.android.model.request.LoginResponse;
import id.co.ixrolia.android.model.request.User;
import id.co.ixrolia.android.service.MyFirebaseInstanceIDService;
import id.co.ixrolia.android.service.SyncBowlService;
import id.co.ixrolia.android.ui.main.MainActivity;
import id.co.ixrolia.android.util.ErrorUtils;
import id.co.ixrolia.android.util.Helper;
import id.co.ixrolia.android.util.LogUtil;
import id.co.ixrolia.android.util.RunUtil;
import id.co.ixrolia.android.util.ViewUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All clicks are routed through onClick by view id. The hosting activity must be an
 * AuthenticationActivity, because the social login buttons and the navigation after sync cast
 * getActivity() to it.
 */
public class SignInFragment extends Fragment implements View.OnClickListener {

    private final String TAG = getClass().getName();

    private EditText etEmail;
    private EditText etPassword;
    /**
     * Set in onAttach. The Retrofit callbacks and the timer use it instead of getActivity(), so
     * Toasts and intents still have a Context when the callback runs.
     */
    private Context context;

    /**
     * Built in onCreateView as non-cancelable, so the user cannot dismiss it while a request runs.
     * It is dismissed on each failure reply, on reaching MainActivity and in onPause.
     */
    private ProgressDialog progressDialog;
    /**
     * Read once in onCreateView. FirebaseInstanceId.getToken() returns null while no token has
     * been issued yet, and login replaces such a value with a fixed placeholder.
     */
    private String fcmToken;

    /**
     * Becomes true when SyncBowlService is started and is cleared by the first tick that finds the
     * service stopped. onFinish navigates only while it is still true, so MainActivity is not
     * opened a second time.
     */
    private boolean isSyncing = false;

    public SignInFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signin, container, false);

        LinearLayout btnFBLogin = (LinearLayout) view.findViewById(R.id.btn_fb_login);
        LinearLayout btnGplusLogin = (LinearLayout) view.findViewById(R.id.btn_gplus_login);

        etEmail = (EditText) view.findViewById(R.id.et_email);
        etPassword = (EditText) view.findViewById(R.id.et_password);

        TextView tvForgotPassword = (TextView) view.findViewById(R.id.tv_forgot_password);
        TextView btnSignIn = (TextView) view.findViewById(R.id.btn_login);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);

        btnFBLogin.setOnClickListener(this);
        btnGplusLogin.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
        btnSignIn.setOnClickListener(this);

        // Starts the token service only when RunUtil reports it is not running, then reads the
        // token at once, so on a first launch the token can still be absent.
        if (!RunUtil.isServiceRunning(getActivity(), MyFirebaseInstanceIDService.class)) {
            Intent intent = new Intent(getActivity(), MyFirebaseInstanceIDService.class);
            getActivity().startService(intent);
        }
        fcmToken = FirebaseInstanceId.getInstance().getToken();
        LogUtil.d(TAG, "FCM Token : " + fcmToken);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewUtil.hideKeyboard(getActivity());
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
            // Validation must pass before any request is sent. The dialog is shown only while an
            // activity is attached, but login() runs either way.
            case R.id.btn_login:
                if (validateLogin()) {
                    if (getActivity() != null)
                        progressDialog.show();
                    login();
                }
                break;
            case R.id.tv_forgot_password:
                startActivity(new Intent(getActivity(), ResetPasswordActivity.class));
                break;
        }
    }

    private boolean validateLogin() {
        // Every check runs even after an earlier one fails, so each bad field gets its own error.
        // Focus ends on the last failing field that asked for it, which is the password when both
        // fields fail. If the email fails both the format test and the empty test, the empty-email
        // message is set later and replaces the format message.
        boolean valid = true;

        // Check email format
        if (!Helper.isEmailValid(etEmail.getText().toString())) {
            etEmail.setError(getString(R.string.invalid_email_format));
            etEmail.requestFocus();
            valid = false;
        }

        // Check whether email was empty or not
        if (Helper.isEmptyEditor(etEmail)) {
            etEmail.setError(getString(R.string.empty_email));
            etEmail.requestFocus();
            valid = false;
        }

        // Check password length
        if (etPassword.getText().toString().length() < getResources().getInteger(R.integer.min_password_length)) {
            etPassword.setError(getString(R.string.error_password_limit, getResources().getInteger(R.integer.min_password_length)));
            etPassword.requestFocus();
            valid = false;
        }

        // Check whether password was empty or not
        if (Helper.isEmptyEditor(etPassword)) {
            etPassword.setError(getString(R.string.empty_password));
            etPassword.requestFocus();
            valid = false;
        }

        return valid;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the dialog whenever the screen pauses, even while a request or sync is still
        // running.
        progressDialog.dismiss();
    }

    /*
    Proses login ke server kita
     */
    private void login() {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", etEmail.getText().toString().trim());
        params.put("password", etPassword.getText().toString().trim());
        // A null or empty token is sent as the literal "NoGooglePlayServices", so gcm_token is
        // present in every sign-in request.
        if (fcmToken != null && !fcmToken.equals(""))
            params.put("gcm_token", fcmToken);
        else
            params.put("gcm_token", "NoGooglePlayServices");
        params.put("device_type", "1");

        LogUtil.d(TAG, "Login : " + params.get("email"));

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<LoginResponse> call = apiService.login(params);
        // enqueue runs the request off the main thread. Retrofit on Android delivers these
        // callbacks on the main thread, so they can touch views and start activities directly.
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    LoginResponse loginResponse = response.body();

                    // A 2xx reply still counts as a rejection unless its message is exactly
                    // "success". Any other message is shown to the user as it is.
                    if (loginResponse.getMessage().equals("success")) {
                        User user = loginResponse.getData();
                        StoragePreference.getInstance(context).storeUser(user);

                        // The context kept at attach, as the screen may be gone by now.
                        Intent i = new Intent(context, SyncBowlService.class);
                        context.startService(i);
                        isSyncing = true;

                        // 30000 ms in total with a tick every 1000 ms gives about 30 checks of
                        // whether SyncBowlService is still running. After that, onFinish moves on
                        // regardless.
                        CountDownTimer countDownFinishedSync = new CountDownTimer(30000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                LogUtil.d(TAG, "On tick count down");
                                if (getActivity() != null) {
                                    // Navigates as soon as the service is no longer running.
                                    // Clearing isSyncing and cancelling the timer stop any later
                                    // tick or onFinish from opening MainActivity again. When no
                                    // activity is attached the tick does nothing, and later ticks
                                    // try again.
                                    if (!RunUtil.isServiceRunning(getActivity(), SyncBowlService.class) && isSyncing) {
                                        isSyncing = false;
                                        progressDialog.dismiss();
                                        LogUtil.d(TAG, "On finish sync");
                                        Intent intent = new Intent(context, MainActivity.class);
                                        // "checkout" passes the activity's getIsFromCheckOut()
                                        // value on to MainActivity.
                                        intent.putExtra("checkout", ((AuthenticationActivity) getActivity()).getIsFromCheckOut());
                                        startActivity(intent);
                                        getActivity().finish();
                                        this.cancel();
                                    }
                                }
                            }

                            @Override
                            public void onFinish() {
                                // Timeout path: after 30 s the user is taken to MainActivity even
                                // if the sync service is still running. If no activity is attached
                                // by then, nothing happens.
                                if (isSyncing && getActivity() != null) {
                                    progressDialog.dismiss();
                                    LogUtil.d(TAG, "Finish count down");
                                    Intent intent = new Intent(context, MainActivity.class);
                                    intent.putExtra("checkout", ((AuthenticationActivity) getActivity()).getIsFromCheckOut());
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            }
                        };
                        countDownFinishedSync.start();
                    } else {
                        Toast.makeText(context, loginResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                } else {
                    // On a non-2xx reply, ErrorUtils.parseResponseError reads the error body and
                    // its message is shown. The dialog is dismissed so the user can try again.
                    Toast.makeText(context, ErrorUtils.parseResponseError(response).getMessage(), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // On a network or conversion failure, ErrorUtils.parseRetrofitFailure turns the
                // Throwable into the text shown to the user.
                Toast.makeText(context, ErrorUtils.parseRetrofitFailure(t), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
    }

}
