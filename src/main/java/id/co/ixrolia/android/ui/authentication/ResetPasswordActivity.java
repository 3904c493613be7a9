package id.co.ixrolia.android.ui.authentication;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.api.ApiClient;
import id.co.ixrolia.android.api.ApiInterface;
import id.co.ixrolia.android.data.StoragePreference;
import id.co.ixrolia.android.model.request.StandardResponse;
import id.co.ixrolia.android.util.ErrorUtils;
import id.co.ixrolia.android.util.Helper;
import id.co.ixrolia.android.util.ResourcesUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * "Forgot password": sends the typed email to the server, which mails a reset link to a known
 * account and refuses an unknown one. The server's answer is shown; on success the screen closes.
 */
public class ResetPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context;

    private EditText etEmail;
    private Button btnSend;
    private ProgressBar pbResetPassword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        ResourcesUtil.changeLanguage(context, StoragePreference.getInstance(context).getLanguage("language", "in"));
        setContentView(R.layout.activity_reset_password);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        etEmail = (EditText) findViewById(R.id.etEmail);
        btnSend = (Button) findViewById(R.id.btnSend);
        pbResetPassword = (ProgressBar) findViewById(R.id.pbResetPassword);

        btnSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSend) {
            if (Helper.isEmptyEditor(etEmail)) {
                etEmail.setError(getString(R.string.empty_email));
                etEmail.requestFocus();
            } else if (!Helper.isEmailValid(etEmail.getText().toString().trim())) {
                etEmail.setError(getString(R.string.invalid_email_format));
                etEmail.requestFocus();
            } else {
                resetPassword();
            }
        }
    }

    private void resetPassword() {
        pbResetPassword.setVisibility(View.VISIBLE);
        btnSend.setVisibility(View.GONE);

        final String email = etEmail.getText().toString().trim();
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<StandardResponse> call = apiService.resetPassword(params);
        call.enqueue(new Callback<StandardResponse>() {
            @Override
            public void onResponse(Call<StandardResponse> call, Response<StandardResponse> response) {
                pbResetPassword.setVisibility(View.GONE);
                btnSend.setVisibility(View.VISIBLE);

                if (response.isSuccessful()) {
                    StandardResponse standardResponse = response.body();
                    if (standardResponse.getMessage().equals("success")) {
                        Toast.makeText(context, getString(R.string.reset_password_sent, email), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(context, standardResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, ErrorUtils.parseResponseError(response).getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<StandardResponse> call, Throwable t) {
                Toast.makeText(context, ErrorUtils.parseRetrofitFailure(t), Toast.LENGTH_SHORT).show();
                pbResetPassword.setVisibility(View.GONE);
                btnSend.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
