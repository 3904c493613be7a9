/*
 * Shows the details of one order. The intent supplies either a full parcelled order or just a
 * transaction code. Each time the screen resumes, the order is fetched from the backend using the
 * stored user id and token. A successful reply replaces the held order, with the earlier
 * transaction code and timeout copied back onto it, and setData then renders the customer,
 * schedule, payment status, price breakdown, a four-step progress tracker and the item list. A
 * failed fetch shows a dialog that either retries the same fetch or closes the screen.
 */
package id.co.ixrolia.android.ui.order;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.api.ApiClient;
import id.co.ixrolia.android.api.ApiInterface;
import id.co.ixrolia.android.data.StoragePreference;
import id.co.ixrolia.android.model.request.Order;
import id.co.ixrolia.android.model.request.OrderResponse;
import id.co.ixrolia.android.util.DateUtil;
import id.co.ixrolia.android.util.ErrorUtils;
import id.co.ixrolia.android.util.Helper;
import id.co.ixrolia.android.util.LogUtil;
import id.co.ixrolia.android.util.ResourcesUtil;
import id.co.ixrolia.android.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements View.OnClickListener for the confirm-payment button, the only view given this
 * activity as its listener.
 */
public class DetailOrderActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvOrderId, tvStatus, tvTimeOrderReceived, tvTimePickingFruits, tvTimeRiderOtw, tvTimeOrderComplete,
            tvTotalPurchasing, tvAddress, tvDate, tvTime, tvName, tvNotes, tvBankTransfer;
    private Button btnConfirmPayment;
    private ImageView ivOrderReceived, ivPickingFruits, ivRiderOtw, ivOrderComplete;
    private RecyclerView rvProduct;
    /**
     * Starts as the intent's order, or a bare order holding only a transaction code, and is
     * replaced by each successful fetch; setData reads only this field.
     */
    private Order order;
    /**
     * Holds this activity; the Retrofit callbacks and helper calls use it after onCreate has set
     * it.
     */
    private Context context;
    private TextView tvPriceTax, tvPromotion;
    private RelativeLayout rlPromotion;
    /**
     * Non-cancelable loading dialog, shown when a fetch starts and dismissed once its response or
     * failure has been handled.
     */
    private ProgressDialog progressDialog;
    private TextView textSubtotal;
    private TextView textDelivery;
    private TextView textTotal;
    private TextView textPromotion;

    /**
     * Comes from the "isBankTransfer" extra (false when absent). It is forwarded once when the
     * confirmation screen opens automatically and is then cleared, so later automatic opens from
     * this instance pass false.
     */
    private boolean isFirstTime = false;

    /**
     * The runtime class name, used as the log tag for the fetch parameters.
     */
    private final String TAG = getClass().getName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_order);

        context = this;
        // Applies the stored language before any text is set, falling back to "in" when no
        // language is stored.
        ResourcesUtil.changeLanguage(context, StoragePreference.getInstance(context).getLanguage("language", "in"));

        tvOrderId = (TextView) findViewById(R.id.tvOrderId);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvTimeOrderReceived = (TextView) findViewById(R.id.tvTimeOrderReceived);
        tvTimePickingFruits = (TextView) findViewById(R.id.tvTimePickingFruits);
        tvTimeRiderOtw = (TextView) findViewById(R.id.tvTimeRiderOtw);
        tvTimeOrderComplete = (TextView) findViewById(R.id.tvTimeOrderComplete);
        tvTotalPurchasing = (TextView) findViewById(R.id.tvTotalPurchasing);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvName = (TextView) findViewById(R.id.tvName);
        tvNotes = (TextView) findViewById(R.id.tvNotes);
        tvBankTransfer = (TextView) findViewById(R.id.tvBankTransfer);
        btnConfirmPayment = (Button) findViewById(R.id.btnConfirmPayment);
        ivOrderReceived = (ImageView) findViewById(R.id.ivOrderReceived);
        ivPickingFruits = (ImageView) findViewById(R.id.ivPickingFruits);
        ivRiderOtw = (ImageView) findViewById(R.id.ivRiderOtw);
        ivOrderComplete = (ImageView) findViewById(R.id.ivOrderComplete);
        rvProduct = (RecyclerView) findViewById(R.id.rvProduct);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvPriceTax = (TextView) findViewById(R.id.tvPriceTax);
        rlPromotion = (RelativeLayout) findViewById(R.id.rlPromotion);
        tvPromotion = (TextView) findViewById(R.id.tvPromotion);
        textPromotion = (TextView) findViewById(R.id.textPromotion);
        textSubtotal = (TextView) findViewById(R.id.textSubtotal);
        textDelivery = (TextView) findViewById(R.id.textDelivery);
        textTotal = (TextView) findViewById(R.id.textTotal);

        // Makes the toolbar the action bar; its up arrow is handled by onOptionsItemSelected
        // through android.R.id.home.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.activity_detail_order_title));
        }

        // Picks the order source in priority order: a parcelled "order", else a new Order holding
        // only the "uuid" extra as its transaction code, else the screen closes and returns so
        // nothing below runs without an order.
        if (getIntent().getExtras().getParcelable("order") != null) {
            order = getIntent().getExtras().getParcelable("order");
        } else if (getIntent().getExtras().getString("uuid") != null){
            order = new Order();
            order.setTransactionCode(getIntent().getExtras().getString("uuid"));
        } else {
            finish();
            return;
        }

        // Read after the order is resolved; getBoolean yields false when the extra is missing.
        isFirstTime = getIntent().getExtras().getBoolean("isBankTransfer");

        // Shows the order id straight away from intent data, before the network reply arrives.
        setThumbnail();

        btnConfirmPayment.setOnClickListener(this);
        // Created here because onResume, which always follows onCreate, calls getDataOrder and
        // that shows this dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));
    }

    /**
     * Back simply finishes this screen; no result is returned to the caller.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }

    /**
     * Routes the toolbar's home arrow through onBackPressed so up and back both finish; other
     * items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Wraps the base context with Calligraphy so its font handling applies to views inflated by
     * this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Writes the formatted order-id label only when a transaction code exists; otherwise the
     * layout's text is left as is.
     */
    private void setThumbnail() {
        if (order.getTransactionCode() != null) {
            tvOrderId.setText(getString(R.string.activity_detail_order_text_order_id, order.getTransactionCode()));
        }
    }

    /**
     * Asynchronously loads the full order for the current transaction code. It is called from
     * onResume and from the retry button of every error dialog, so each retry sends a fresh
     * request and shows the loading dialog again.
     */
    private void getDataOrder() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", StoragePreference.getInstance(context).getString("user_uuid"));
        params.put("timestamp", "123");
        params.put("token", StoragePreference.getInstance(context).getString("user_token"));
        // Captured before the request because a successful reply replaces the order field, and
        // these two values are copied onto the new object.
        final String trasactionCode = order.getTransactionCode();
        final int timeOut = order.getTimeOut();
        params.put("transaction_code", trasactionCode);
        LogUtil.d(TAG, "Params get detail Order : transaction_code=" + trasactionCode);
        // A new service proxy is created on every call from the shared client.
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);


        Call<OrderResponse> call = apiService.getDetailOrder(params);
        // enqueue runs the request off the main thread; Retrofit on Android delivers these
        // callbacks on the main thread, so views can be updated directly.
        call.enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(@NonNull Call<OrderResponse> call, @NonNull Response<OrderResponse> response) {
                if (response.isSuccessful()) {
                    OrderResponse orderResponse = response.body();
                    // Only the exact, case-sensitive message "success" counts as a good reply; any
                    // other message is shown inside the retry dialog text.
                    if (orderResponse.getMessage().equals("success")) {
                        order = orderResponse.getData();
                        order.setTransactionCode(trasactionCode);
                        order.setTimeOut(timeOut);
                        // When the stored "id_transaction" equals this order's code, the
                        // confirmation screen opens before the data is rendered. Because onResume
                        // fetches again, this check runs each time the user returns here.
                        if (StoragePreference.getInstance(context).getString("id_transaction").equals(trasactionCode)) {
                            Intent intent = new Intent(context, ConfirmPaymentActivity.class);
                            intent.putExtra("order", order);
                            intent.putExtra("isFirstTime", isFirstTime);
                            startActivity(intent);
                            // Cleared after the first automatic open so the "first time" flag is
                            // not sent again.
                            isFirstTime = false;
                        }
                        setData();
                    } else {
                        // Retry calls getDataOrder again; the other button closes the screen.
                        ViewUtil.showConfirmationDialog(getString(R.string.fail_load_data),
                                getString(R.string.retry_load_data, orderResponse.getMessage()),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DetailOrderActivity.this.getDataOrder();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }, context);
                    }
                } else {
                    // Non-2xx reply: the error body is parsed by ErrorUtils, and its message fills
                    // the same retry-or-close dialog.
                    ViewUtil.showConfirmationDialog(getString(R.string.fail_load_data),
                            getString(R.string.retry_load_data, ErrorUtils.parseResponseError(response).getMessage()),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DetailOrderActivity.this.getDataOrder();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }, context);
                }
                // Runs after either branch, so the loading dialog is closed even when an error
                // dialog has just been shown.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(@NonNull Call<OrderResponse> call, @NonNull Throwable t) {
                // Network or conversion failure: the throwable is turned into text for the
                // retry-or-close dialog.
                ViewUtil.showConfirmationDialog(getString(R.string.fail_load_data),
                        getString(R.string.retry_load_data, ErrorUtils.parseRetrofitFailure(t)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DetailOrderActivity.this.getDataOrder();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }, context);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Fills every view from the current order; a null order leaves the screen unchanged.
     */
    private void setData() {
        if (order != null) {
            // Name and phone are shown together on two lines, and only when both are present.
            if (order.getmName() != null && order.getmPhone() != null) {
                tvName.setText(order.getmName() + "\n" + order.getmPhone());
            }
            if (order.getmShippingAddress() != null) {
                tvAddress.setText(order.getmShippingAddress());
            }

            // The text before the first space is parsed as yyyy-MM-dd and reformatted as full
            // weekday, two-digit day, short month and year in the default locale; a parse failure
            // blanks the date.
            if (order.getmShipmentDate() != null && order.getmShipmentDate().getDate() != null) {
                String res = order.getmShipmentDate().getDate().split(" ")[0];
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
                Date cal;
                try {
                    cal = parser.parse(res);
                    SimpleDateFormat newFormat = new SimpleDateFormat("EEEE, dd MMM yyyy");
                    tvDate.setText(newFormat.format(cal));
                } catch (Exception e) {
                    tvDate.setText("");
                }

                // Each time is the part after the first space cut to five characters, so a part
                // like "08:30:00" becomes "08:30". Without an end date the label reads "08:30 - ".
                String timeFrom = "";
                String timeTo = "";
                if (order.getmShipmentDate() != null) {
                    timeFrom = order.getmShipmentDate().getDate().split(" ")[1].substring(0, 5);
                }

                if (order.getmShipmentDateTo() != null) {
                    timeTo = order.getmShipmentDateTo().getDate().split(" ")[1].substring(0, 5);
                }

                tvTime.setText(timeFrom + " - " + timeTo);
            }
            // Payment method is 1-based: method 1 shows element 0 of the payment_method array,
            // method 2 shows element 1.
            tvBankTransfer.setText(context.getResources().getStringArray(R.array.payment_method)[order.getmPaymentMethod() - 1]);

            // For method 2, lowercase status substrings are tested in turn. "ordered" and
            // "insufficient payment" show the confirm button instead of a badge, "waiting
            // confirmation" shows a squash badge, and any other status shows the green
            // payment-confirmed badge.
            if (order.getmPaymentMethod() == 2 && order.getmStatus() != null && order.getmStatus().toLowerCase().contains("ordered")) {
                btnConfirmPayment.setVisibility(View.VISIBLE);
                tvStatus.setVisibility(View.GONE);
            } else if (order.getmPaymentMethod() == 2 && order.getmStatus() != null && order.getmStatus().toLowerCase().contains("waiting confirmation")) {
                btnConfirmPayment.setVisibility(View.GONE);
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setBackground(ResourcesUtil.getDrawable(context, R.drawable.background_squash_rad_40));
                tvStatus.setText(getString(R.string.activity_detail_order_text_waiting_confirmation));
            } else if (order.getmPaymentMethod() == 2 && order.getmStatus() != null && order.getmStatus().toLowerCase().contains("insufficient payment")) {
                btnConfirmPayment.setVisibility(View.VISIBLE);
                tvStatus.setVisibility(View.GONE);
            } else if (order.getmPaymentMethod() == 2) { //telah lunas
                btnConfirmPayment.setVisibility(View.GONE);
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setBackground(ResourcesUtil.getDrawable(context, R.drawable.background_medium_green_rad_40));
                tvStatus.setText(getString(R.string.activity_detail_order_text_payment_confirmed));
            } else {
                // For other methods the badge is always visible. A status containing "finished"
                // gets a colour and suffix from audit type 1, 2 or 3; any other audit type leaves
                // the badge's previous look and text. Other statuses show green with the raw
                // status text.
                btnConfirmPayment.setVisibility(View.GONE);
                tvStatus.setVisibility(View.VISIBLE);
                if (order.getmStatus().toLowerCase().contains("finished")) {
                    switch (order.getmAuditType()) {
                        case (1):
                            tvStatus.setBackground(ResourcesUtil.getDrawable(context, R.drawable.background_medium_green_rad_40));
                            tvStatus.setText(order.getmStatus() + " - Complete");
                            break;

                        case (2):
                            tvStatus.setBackground(ResourcesUtil.getDrawable(context, R.drawable.background_squash_rad_40));
                            tvStatus.setText(order.getmStatus() + " - Semi Complete");
                            break;

                        case (3):
                            tvStatus.setBackground(ResourcesUtil.getDrawable(context, R.drawable.background_red_rad_40));
                            tvStatus.setText(order.getmStatus() + " - Incomplete");
                            break;
                    }
                } else {
                    tvStatus.setBackground(ResourcesUtil.getDrawable(context, R.drawable.background_medium_green_rad_40));
                    tvStatus.setText(order.getmStatus());
                }
            }

            // Applied after all branches: a status equal to "Canceled", ignoring case, always ends
            // with a red badge, even over the method-2 payment-confirmed badge.
            if (order.getmStatus().equalsIgnoreCase("Canceled")) {
                tvStatus.setBackground(ResourcesUtil.getDrawable(context, R.drawable.background_red_rad_40));
                tvStatus.setText(order.getmStatus());
            }

            // The subtotal is summed locally from item totals; items totalling 10000 and 5000 give
            // 15000.
            Double total = 0.0;
            int numData = order.getmItems().size();
            for (int i = 0; i < numData; i++) {
                total += order.getmItems().get(i).getTotalPrice();
            }

            // The promotion row is made visible even when the order has no voucher.
            rlPromotion.setVisibility(View.VISIBLE);
            if (order.getmVoucher() != null) {
                // Type 1 is a percentage of the local subtotal: 10 on a 15000 subtotal shows "-
                // 1500" (as formatted by Helper). Type 2 is cashback capped at the subtotal: 20000
                // on 15000 shows 15000. Type 3 removes the whole shipping cost. Other types leave
                // both texts untouched.
                if (order.getmVoucher().getType() == 1) {
                    tvPromotion.setText(getString(R.string.review_order_fragment_text_promotion, order.getmVoucher().getValue() + "% OFF"));
                    rlPromotion.setVisibility(View.VISIBLE);
                    textPromotion.setText(getString(R.string.minus) + " " + Helper.formatPrice((total * (order.getmVoucher().getValue().doubleValue() / 100.0))));
                } else if (order.getmVoucher().getType() == 2) {
                    tvPromotion.setText(getString(R.string.review_order_fragment_text_promotion, "CASHBACK " + Helper.formatPrice(order.getmVoucher().getValue().doubleValue())));
                    double cashback = order.getmVoucher().getValue();
                    if (cashback > total) {
                        cashback = total;
                    }
                    textPromotion.setText(getString(R.string.minus) + " " + Helper.formatPrice(cashback));
                } else if (order.getmVoucher().getType() == 3) {
                    tvPromotion.setText(getString(R.string.review_order_fragment_text_promotion, "FREE ONGKIR"));
                    textPromotion.setText(getString(R.string.minus) + " " + Helper.formatPrice(order.getmShippingCost().doubleValue()));
                }
            }

            // A missing tax is shown as zero rather than left blank.
            if (order.getTax() == null) {
                tvPriceTax.setText(Helper.formatPrice(0.0));
            } else {
                tvPriceTax.setText(Helper.formatPrice(order.getTax().doubleValue()));
            }

            // The subtotal comes from the local sum, while the grand total below is the server's
            // total price; no discount is subtracted on this screen.
            textSubtotal.setText(Helper.formatPrice(total.doubleValue()));
            // A missing shipping cost is shown as zero.
            if(order.getmShippingCost() == null) {
                textDelivery.setText(Helper.formatPrice(0.0));
            } else {
                textDelivery.setText(Helper.formatPrice(order.getmShippingCost().doubleValue()));
            }

            if(order.getTotalPrice() == null) {
                textTotal.setText(Helper.formatPrice(0.0));
            } else {
                textTotal.setText(Helper.formatPrice(order.getTotalPrice().doubleValue()));
            }

            // The header total repeats the server total, with zero when it is missing.
            tvTotalPurchasing.setText(Helper.formatPrice(order.getTotalPrice() == null ? 0.0 : order.getTotalPrice().doubleValue()));
            if (order.getmInstruction() != null) {
                tvNotes.setText(order.getmInstruction());
            }

            // Tracker level from lowercase status substrings; later checks override earlier ones.
            // Ordered, waiting, insufficient or confirmed gives 1, "picked" 2, "delivered" 3 and
            // "finished" 4, and anything containing "cancel" resets to 0. For example, "delivered"
            // gives 3 and lights the first three steps.
            int level = 0;
            if (order.getmStatus().toLowerCase().contains("ordered") || order.getmStatus().toLowerCase().contains("waiting confirmation") || order.getmStatus().toLowerCase().contains("insufficient payment") || order.getmStatus().toLowerCase().contains("confirmed")) { //Order Received/ Waiting Payment
                level = 1;
            }

            if (order.getmStatus().toLowerCase().contains("picked")) {  //Picking Fruits
                level = 2;
            }

            if (order.getmStatus().toLowerCase().contains("delivered")) {  //Rider On The Way
                level = 3;
            }

            if (order.getmStatus().toLowerCase().contains("finished")) {  //Order Completed
                level = 4;
            }

            if (order.getmStatus().toLowerCase().contains("cancel")) {
                level = 0;
            }

            // Each step lights only when its timestamp exists and the level reaches it: white icon
            // tint, bordered circle background, and a time label built from the time part (after
            // the space) and the date part via DateUtil. Steps not reached keep the layout
            // defaults.
            if (order.getmOrderTime() != null && level > 0) {
                ivOrderReceived.setColorFilter(Color.WHITE); // White Tint
                String[] dateString = order.getmOrderTime().getDate().split(" ");
                tvTimeOrderReceived.setText(getString(R.string.activity_detail_order_text_time, DateUtil.format24to12Full(dateString[1]), DateUtil.dateFormatColomToSlash(dateString[0])));
                ivOrderReceived.setBackground(ResourcesUtil.getDrawable(context, R.drawable.circle_red_border_warm_grey_three));
            }



            if (order.getmPickingTime() != null && level > 1) {
                ivPickingFruits.setColorFilter(Color.WHITE); // White Tint
                String[] dateString = order.getmPickingTime().getDate().split(" ");
                tvTimePickingFruits.setText(getString(R.string.activity_detail_order_text_time, DateUtil.format24to12Full(dateString[1]), DateUtil.dateFormatColomToSlash(dateString[0])));
                ivPickingFruits.setBackground(ResourcesUtil.getDrawable(context, R.drawable.circle_red_border_warm_grey_three));
            }

            if (order.getmDeliveryTime() != null && level > 2) {
                ivRiderOtw.setColorFilter(Color.WHITE); // White Tint
                String[] dateString = order.getmDeliveryTime().getDate().split(" ");
                tvTimeRiderOtw.setText(getString(R.string.activity_detail_order_text_time, DateUtil.format24to12Full(dateString[1]), DateUtil.dateFormatColomToSlash(dateString[0])));
                ivRiderOtw.setBackground(ResourcesUtil.getDrawable(context, R.drawable.circle_red_border_warm_grey_three));
            }
            if (order.getmArrivedTime() != null && level > 3) {
                ivOrderComplete.setColorFilter(Color.WHITE); // White Tint
                String[] dateString = order.getmArrivedTime().getDate().split(" ");
                tvTimeOrderComplete.setText(getString(R.string.activity_detail_order_text_time, DateUtil.format24to12Full(dateString[1]), DateUtil.dateFormatColomToSlash(dateString[0])));
                ivOrderComplete.setBackground(ResourcesUtil.getDrawable(context, R.drawable.circle_red_border_warm_grey_three));

                // The finished caption depends on audit type: 3 is incomplete, 2 is semi-complete,
                // and any other value is complete.
                TextView tvFinishedStatus = (TextView) findViewById(R.id.tvFinishedStatus);
                if (order.getmAuditType() == 3) {
                    tvFinishedStatus.setText(getResources().getString(R.string.activity_detail_order_text_order_finished_incomplete));
                } else if (order.getmAuditType() == 2) {
                    tvFinishedStatus.setText(getResources().getString(R.string.activity_detail_order_text_order_finished_semicomplete));
                } else {
                    tvFinishedStatus.setText(getResources().getString(R.string.activity_detail_order_text_order_finished_complete));
                }
            }

            // A new layout manager and adapter are set on each render, so the item list is rebuilt
            // after every successful fetch.
            rvProduct.setLayoutManager(new LinearLayoutManager(context));
            ItemProductAdapter itemProductAdapter = new ItemProductAdapter(context, order.getmItems());
            rvProduct.setAdapter(itemProductAdapter);
        }
    }

    /**
     * Fetches on every return to the foreground, including first start and coming back from
     * ConfirmPaymentActivity, so the status and tracker are refreshed each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getDataOrder();
    }

    /**
     * The confirm button opens ConfirmPaymentActivity with the current order but without the
     * isFirstTime extra that the automatic open sends.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.btnConfirmPayment): {
                Intent intent = new Intent(context, ConfirmPaymentActivity.class);
                intent.putExtra("order", order);
                startActivity(intent);
            }
            break;
        }
    }
}
