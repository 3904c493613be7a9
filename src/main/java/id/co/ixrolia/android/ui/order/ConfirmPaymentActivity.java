/*
 * Lets the user confirm a bank transfer for one order passed in the intent. onCreate reads the
 * order, clears the stored "id_transaction", and fills in the code, total, payment detail and
 * expiry. It then starts getTransferDetails, which may replace the payment detail with the
 * transfer method's description fetched from the server. Tapping confirm runs confirmPayment,
 * which posts the user id, token and transaction code and closes the screen when the reply's
 * message is "success". Both requests use Retrofit's enqueue, whose callbacks arrive on the main
 * thread on Android, so they update views directly.
 */
package id.co.ixrolia.android.ui.order;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.api.ApiClient;
import id.co.ixrolia.android.api.ApiInterface;
import id.co.ixrolia.android.data.StoragePreference;
import id.co.ixrolia.android.model.request.Order;
import id.co.ixrolia.android.model.request.Payment;
import id.co.ixrolia.android.model.request.PaymentResponse;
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
 * Bank-transfer confirmation for the "order" extra: shows its code, total and payment details and
 * tells the server that the transfer was made. "isFirstTime" is set when DetailOrderActivity opened
 * this screen by itself right after checkout.
 */
public class ConfirmPaymentActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The activity itself, kept so the anonymous callbacks can show toasts and read preferences.
     */
    private Context context;
    /**
     * Set in onCreate from the "order" extra; confirmPayment sends its transaction code.
     */
    private Order order;
    /**
     * pbConfirm and buttonConfirm swap visibility while a confirmation request is in flight.
     */
    private ProgressBar pbConfirm;
    private Button buttonConfirm;
    /**
     * Kept as a field because getTransferDetails' callback overwrites this text after its request
     * completes.
     */
    private TextView tvPaymentDetail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_payment);
        context = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tvFirstTime = (TextView) findViewById(R.id.tvFirstTime);
        TextView tvOrderCode = (TextView) findViewById(R.id.tvOrderCode);
        TextView tvTotal = (TextView) findViewById(R.id.tvTotal);
        tvPaymentDetail = (TextView) findViewById(R.id.tvPaymentDetail);
        TextView tvExpiredAt = (TextView) findViewById(R.id.tvExpiredAt);
        pbConfirm = (ProgressBar) findViewById(R.id.pbConfirm);
        buttonConfirm = (Button) findViewById(R.id.buttonConfirm);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.confirm_payment_title));
        }

        // The intent must carry a Bundle with an "order" Parcelable; the lines below dereference
        // both without checks.
        order = getIntent().getExtras().getParcelable("order");
        // DetailOrderActivity and MainActivity reopen this screen while "id_transaction" is set,
        // so it is cleared once the screen has been shown.
        StoragePreference.getInstance(context).storeString("id_transaction", "");

        // getBoolean gives false when the extra is absent, so the first-time note is then left as
        // laid out.
        if (getIntent().getExtras().getBoolean("isFirstTime")) {
            tvFirstTime.setVisibility(View.VISIBLE);
        }
        tvOrderCode.setText(getString(R.string.confirm_payment_order_code, order.getTransactionCode()));
        // A null total price is formatted as zero instead of failing on unboxing.
        tvTotal.setText(getString(R.string.confirm_payment_total, Helper.formatPrice(order.getTotalPrice() == null ? 0.0 : order.getTotalPrice())));
        // A null or empty payment detail falls back to the entry at index 1 of the payment_method
        // string array.
        if (order.getmPaymentDetail() != null && !order.getmPaymentDetail().equals("")) {
            tvPaymentDetail.setText(order.getmPaymentDetail());
        } else {
            tvPaymentDetail.setText(getResources().getStringArray(R.array.payment_method)[1]);
        }
        // Without an expiry value the expiry view keeps whatever the layout gives it.
        if (order.getmExpiredAt() != null && !order.getmExpiredAt().equals("")) {
            tvExpiredAt.setText(getString(R.string.confirm_payment_expired_at, order.getmExpiredAt()));
        }

        buttonConfirm.setOnClickListener(this);
        // Runs after the fallback text is set, so a late or failed response leaves that text in
        // place.
        getTransferDetails();
    }

    /**
     * The account to transfer to is in the description of the transfer payment method, found by
     * title as PaymentFragment does. Without it the order's payment detail stays shown.
     */
    private void getTransferDetails() {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<PaymentResponse> call = apiService.getPaymentMethod();
        call.enqueue(new Callback<PaymentResponse>() {
            @Override
            public void onResponse(@NonNull Call<PaymentResponse> call, @NonNull Response<PaymentResponse> response) {
                // A failed response, null data, or no title containing "transfer" leaves the
                // current text. Only the first match is used, and the title is lowercased first,
                // so for titles "Credit card" and "Bank Transfer" the second one wins.
                if (response.isSuccessful() && response.body().getData() != null) {
                    for (Payment payment : response.body().getData()) {
                        if (payment.getTitle().toLowerCase().contains("transfer")) {
                            // The description holds HTML and is turned into styled text before
                            // display.
                            tvPaymentDetail.setText(ResourcesUtil.getTextFromHtml(payment.getDescription()));
                            break;
                        }
                    }
                }
            }

            // Network failures are ignored here, so the order's own payment detail stays shown.
            @Override
            public void onFailure(@NonNull Call<PaymentResponse> call, @NonNull Throwable t) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is registered with this listener; any other id falls through
        // with no action.
        switch (v.getId()) {
            case R.id.buttonConfirm:
                confirmPayment();
                break;
        }
    }

    private void confirmPayment() {
        pbConfirm.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the button's space in the layout and stops a second tap while the
        // request runs.
        buttonConfirm.setVisibility(View.INVISIBLE);

        // The request is a flat map of strings: user id and token from stored preferences, plus
        // the order's transaction code.
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", StoragePreference.getInstance(context).getString("user_uuid"));
        params.put("timestamp", "123");
        params.put("token", StoragePreference.getInstance(context).getString("user_token"));
        params.put("transaction_code", order.getTransactionCode());

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<StandardResponse> call = apiService.confirmPayment(params);
        call.enqueue(new Callback<StandardResponse>() {
            @Override
            public void onResponse(@NonNull Call<StandardResponse> call, @NonNull Response<StandardResponse> response) {
                // Progress bar and button are restored before any branch, so every response leaves
                // the button usable again.
                pbConfirm.setVisibility(View.GONE);
                buttonConfirm.setVisibility(View.VISIBLE);
                if (response.isSuccessful()) {
                    StandardResponse standardResponse = response.body();
                    // Success is judged by the message text being exactly "success", not by HTTP
                    // status alone; any other message is shown to the user as it is.
                    if (standardResponse.getMessage().equals("success")) {
                        // The order detail reloads on resume and shows the new status.
                        Toast.makeText(context, getString(R.string.confirm_payment_toast_sent), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(context, standardResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Non-2xx responses are parsed by ErrorUtils from the error body, and its
                    // message is shown.
                    Toast.makeText(context, ErrorUtils.parseResponseError(response).getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<StandardResponse> call, @NonNull Throwable t) {
                pbConfirm.setVisibility(View.GONE);
                buttonConfirm.setVisibility(View.VISIBLE);
                // Transport and conversion failures reach onFailure, and ErrorUtils turns them
                // into a message for the toast.
                Toast.makeText(context, ErrorUtils.parseRetrofitFailure(t), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its custom fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
