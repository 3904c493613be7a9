/*
 * Loads the support contact once on create and again on each retry. getSupport hides the content,
 * shows the spinner and enqueues the request. Its callback either fills the three text views and
 * reveals the layout, or passes an error message to showRetry. showRetry's dialog leads back into
 * getSupport or finishes the activity, so the screen shows either the spinner or the content until
 * a load succeeds or the user gives up. All view fields are assigned in onCreate before the first
 * getSupport call, and the callbacks rely on that.
 */
package id.co.ixrolia.android.ui.support;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.api.ApiClient;
import id.co.ixrolia.android.api.ApiInterface;
import id.co.ixrolia.android.model.realm.Support;
import id.co.ixrolia.android.model.request.SupportResponse;
import id.co.ixrolia.android.util.ErrorUtils;
import id.co.ixrolia.android.util.ViewUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the customer service contact: phone, email and operating hours, fetched from the server.
 * A failed load offers a retry; cancelling closes the screen.
 */
public class SupportActivity extends AppCompatActivity {
    private Context context;
    private ProgressBar pbSupport;
    private LinearLayout llSupport;
    private TextView tvPhone, tvEmail, tvHours;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        context = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.support_activity_title));
        }

        pbSupport = (ProgressBar) findViewById(R.id.pbSupport);
        llSupport = (LinearLayout) findViewById(R.id.llSupport);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvHours = (TextView) findViewById(R.id.tvHours);

        getSupport();
    }

    private void getSupport() {
        // Each attempt, retries included, starts with the spinner shown and the old content
        // hidden, so stale or half-filled values are never visible.
        pbSupport.setVisibility(View.VISIBLE);
        llSupport.setVisibility(View.GONE);

        // A service is created from ApiClient's client on every attempt. Retrofit on Android
        // delivers the callbacks below on the main thread, which is why they touch views directly.
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<SupportResponse> call = apiService.getSupport();
        call.enqueue(new Callback<SupportResponse>() {
            @Override
            public void onResponse(Call<SupportResponse> call, Response<SupportResponse> response) {
                // The spinner is hidden before branching, so every outcome, data or retry dialog,
                // leaves it off.
                pbSupport.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    SupportResponse supportResponse = response.body();
                    // A 2xx reply can still report failure in its message. Only the exact string
                    // "success" shows data; any other message is passed to the retry dialog.
                    if (supportResponse.getMessage().equals("success")) {
                        Support support = supportResponse.getData();
                        tvPhone.setText(support.getCsTelephone());
                        tvEmail.setText(support.getCsEmail());
                        tvHours.setText(support.getCsOperational());
                        llSupport.setVisibility(View.VISIBLE);
                    } else {
                        showRetry(supportResponse.getMessage());
                    }
                } else {
                    // For non-2xx replies, ErrorUtils parses the error body to get the text shown.
                    showRetry(ErrorUtils.parseResponseError(response).getMessage());
                }
            }

            @Override
            public void onFailure(Call<SupportResponse> call, Throwable t) {
                pbSupport.setVisibility(View.GONE);
                // A failure without any reply, such as no network or a body that could not be
                // converted, is turned into text by ErrorUtils.
                showRetry(ErrorUtils.parseRetrofitFailure(t));
            }
        });
    }

    private void showRetry(String message) {
        // The message is filled into the retry_load_data string. Yes runs getSupport again, which
        // restarts the whole load, and No finishes the screen.
        ViewUtil.showConfirmationDialog(getString(R.string.fail_load_data),
                getString(R.string.retry_load_data, message),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getSupport();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, context);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen instead of navigating to a parent activity. Other items go to the
        // default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
