/*
 * Binds Product items into cards showing price, discount, amount, shelf life, label and a bowl
 * control. The bowl count is read from a Realm query by product id on each bind. The bowl control
 * is a quantity counter, an add or pre-order button, or a notify-me button, depending on that
 * count, the stock and the pre-order flag. Each ViewHolder turns taps into quantity steps through
 * Helper.updateNumInBowl, and a long press repeats those steps every 50 ms until the finger lifts.
 * The notify-me button sends a Retrofit request for logged-in users and sends others to the
 * authentication screen.
 */
package id.co.ixrolia.android.ui.home.product;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.api.ApiClient;
import id.co.ixrolia.android.api.ApiInterface;
import id.co.ixrolia.android.data.StoragePreference;
import id.co.ixrolia.android.helper.Helper;
import id.co.ixrolia.android.model.realm.Product;
import id.co.ixrolia.android.model.request.StandardResponse;
import id.co.ixrolia.android.ui.authentication.AuthenticationActivity;
import id.co.ixrolia.android.util.ErrorUtils;
import id.co.ixrolia.android.util.LogUtil;
import id.co.ixrolia.android.util.ResourcesUtil;
import id.co.ixrolia.android.util.ViewUtil;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
    private Context context;
    private List<Product> products;

    private OnProductItemClickListener itemClickListener;
    private OnIncreaseDecreaseClickListener onIncreaseDecreaseClickListener;
    /**
     * Queried during every bind, so it must stay open and usable on the thread that binds rows for
     * as long as the adapter is shown.
     */
    private Realm realm;

    private final String TAG = getClass().getName();

    public ProductAdapter(Context context, List<Product> products, Realm realm) {
        this.context = context;
        this.products = products;
        this.realm = realm;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int pos) {
        final Product product = products.get(pos);

        // Called before getStocks is read below, so any stock change it makes on product is seen
        // by max and by the button choice.
        Helper.syncProductStock(product);

        // An empty result means the product has no stored row; the outer else below then treats it
        // as zero in the bowl.
        RealmResults<Product> result = realm.where(Product.class)
                .equalTo("id", product.getId())
                .findAll();
        // Reset on every bind because holders are recycled; the click handlers read product and
        // value from the holder, not from this method.
        viewHolder.product = product;
        viewHolder.min = 0;
        LogUtil.d(TAG, "Stock Product " + product.getName() + " with id " + product.getId() + " : " + product.getStocks());
        viewHolder.max = product.getStocks();

        if(product.getFreeProduct() != null){
            if(product.getId().equalsIgnoreCase(product.getFreeProduct().getGetProductId())){
                // When the free product's id equals this product's own id, the cap is halved with
                // integer division, for example 9 in stock gives a max of 4.
                viewHolder.max = product.getStocks() / 2;
            }
        }

        // Three cases: a stored row with a positive count shows the counter, unless stock is 0; a
        // stored row with count 0 and no stored row both show the add, pre-order or notify-me
        // button.
        if (result.size() > 0) {
            int countProductInBowl = result.get(0).getNumRealInBowl();
            if (countProductInBowl > 0) {// already in bowl
                // An item already in the bowl still shows notify-me instead of the counter once
                // its stock reaches 0.
                if (product.getStocks() == 0) {
                    viewHolder.tvNotifyMe.setVisibility(View.VISIBLE);
                    viewHolder.tvAddToCarts.setVisibility(View.GONE);
                    viewHolder.llCounter.setVisibility(View.GONE);
                } else {
                    viewHolder.llCounter.setVisibility(View.VISIBLE);
                    viewHolder.llCounter.setVisibility(View.VISIBLE);
                    if (product.isPreOrder()) {
                        viewHolder.llCounter.setBackgroundColor(ResourcesUtil.getColor(context, R.color.squash));
                    } else {
                        viewHolder.llCounter.setBackgroundColor(ResourcesUtil.getColor(context, R.color.colorTertiary));
                    }

                    viewHolder.tvAddToCarts.setVisibility(View.GONE);
                    viewHolder.tvNotifyMe.setVisibility(View.GONE);
                    viewHolder.tvQty.setText(String.valueOf(result.get(0).getNumRealInBowl()));
                    // Seeds value from the stored count so steps continue from it; a stored 3
                    // followed by one tap on increase shows 4.
                    viewHolder.value = result.get(0).getNumRealInBowl();
                }
            } else {// not in bowl yet
                viewHolder.llCounter.setVisibility(View.GONE);
                // Pre-order is checked before stock, so a pre-order product with 0 stock still
                // shows the pre-order button rather than notify-me.
                if(product.isPreOrder()){
                    viewHolder.tvAddToCarts.setVisibility(View.VISIBLE);
                    viewHolder.tvNotifyMe.setVisibility(View.GONE);
                    viewHolder.tvAddToCarts.setTextColor(ResourcesUtil.getColor(context, R.color.white));
                    viewHolder.tvAddToCarts.setText(R.string.pre_order);
                    viewHolder.tvAddToCarts.setBackgroundColor(ResourcesUtil.getColor(context, R.color.squash));
                }else if (product.getStocks() == 0) {
                    viewHolder.tvNotifyMe.setVisibility(View.VISIBLE);
                    viewHolder.tvAddToCarts.setVisibility(View.GONE);
                } else {
                    viewHolder.tvAddToCarts.setVisibility(View.VISIBLE);
                    viewHolder.tvNotifyMe.setVisibility(View.GONE);
                    viewHolder.tvAddToCarts.setTextColor(ResourcesUtil.getColor(context, R.color.charcoal_grey));
                    viewHolder.tvAddToCarts.setText(R.string.product_adapter_text_add_to_cart);
                    viewHolder.tvAddToCarts.setBackgroundColor(ResourcesUtil.getColor(context, R.color.white_three));
                }
                // Quantity text and value are reset here because a recycled holder may still carry
                // the count of another product.
                viewHolder.tvQty.setText("0");
                viewHolder.value = 0;
            }
        } else {
            viewHolder.llCounter.setVisibility(View.GONE);
            if(product.isPreOrder()){
                viewHolder.tvAddToCarts.setVisibility(View.VISIBLE);
                viewHolder.tvNotifyMe.setVisibility(View.GONE);
                viewHolder.tvAddToCarts.setTextColor(ResourcesUtil.getColor(context, R.color.white));
                viewHolder.tvAddToCarts.setText(R.string.pre_order);
                viewHolder.tvAddToCarts.setBackgroundColor(ResourcesUtil.getColor(context, R.color.squash));
            }else if (product.getStocks() == 0) {
                viewHolder.tvNotifyMe.setVisibility(View.VISIBLE);
                viewHolder.tvAddToCarts.setVisibility(View.GONE);
            } else {
                viewHolder.tvAddToCarts.setVisibility(View.VISIBLE);
                viewHolder.tvNotifyMe.setVisibility(View.GONE);
                viewHolder.tvAddToCarts.setTextColor(ResourcesUtil.getColor(context, R.color.charcoal_grey));
                viewHolder.tvAddToCarts.setText(R.string.product_adapter_text_add_to_cart);
                viewHolder.tvAddToCarts.setBackgroundColor(ResourcesUtil.getColor(context, R.color.white_three));
            }
            viewHolder.tvQty.setText("0");
            viewHolder.value = 0;
        }


        LogUtil.d(TAG, "http://203.0.113.10/ixrolia/" + product.getThumbnail());
        // SOURCE caches the downloaded original image on disk; the default image shows while
        // loading and on error.
        Glide.with(context)
                .load("http://203.0.113.10/ixrolia/" + product.getThumbnail())
                .error(R.mipmap.img_default)
                .placeholder(R.mipmap.img_default)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(viewHolder.ivProduct);
        // label
        if (product.getLabel() == null || product.getLabel().isEmpty()) {
            viewHolder.tvPromo.setVisibility(View.GONE);
        } else {
            viewHolder.tvPromo.setVisibility(View.VISIBLE);
            // Grey is the default label colour. A product colour replaces it only in the full
            // #RRGGBB or #AARRGGBB form that Color.parseColor reads; an empty one keeps the grey.
            String color = "#909090";
            if (product.getColor() != null) {
                if (product.getColor().matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})")) {
                    color = product.getColor();
                }
            }
            // mutate() keeps the colour to this card; the label drawable's state is shared by
            // every card.
            ((GradientDrawable) viewHolder.tvPromo.getBackground().mutate()).setColor(Color.parseColor(color));
            viewHolder.tvPromo.setText(product.getLabel());
        }
        // Runs after the label block, so an out-of-stock product always shows the grey "empty"
        // badge, even when it has no label or has a coloured label.
        if (product.getStocks() == 0) {
            viewHolder.tvPromo.setVisibility(View.VISIBLE);

            ((GradientDrawable) viewHolder.tvPromo.getBackground().mutate()).setColor
                    (ResourcesUtil.getColor(context, R.color.warm_grey_two));
            viewHolder.tvPromo.setText(context.getString(R.string.empty));
        }

        // product discount
        if (product.getDiscount() == null || product.getDiscount().doubleValue() == 0.0) {
            viewHolder.tvPreviousPrice.setVisibility(View.INVISIBLE);
            viewHolder.tvPrice.setText(id.co.ixrolia.android.util.Helper.formatPrice(product.getPrice().doubleValue()));
            viewHolder.tvPrice.setTextColor(ResourcesUtil.getColor(context, R.color.charcoal_grey));
        } else {
            viewHolder.tvPreviousPrice.setVisibility(View.VISIBLE);
            viewHolder.tvPrice.setTextColor(ResourcesUtil.getColor(context, R.color.brick));
            // The discount is a percentage of the price: 50000 with discount 20 shows 50000 -
            // 50000 × 0.20 = 40000.
            viewHolder.tvPrice.setText(id.co.ixrolia.android.util.Helper.formatPrice(product.getPrice().doubleValue()
                    - (product.getPrice().doubleValue() * (product.getDiscount().doubleValue() / 100.0))));
            viewHolder.tvPreviousPrice.setText(id.co.ixrolia.android.util.Helper.formatPrice(product.getPrice().doubleValue()));
            // OR-ing the flag keeps the view's existing paint flags and adds strike-through.
            viewHolder.tvPreviousPrice.setPaintFlags(viewHolder.tvPreviousPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }




        viewHolder.tvProductAmmount.setVisibility(View.VISIBLE);
        // Weight 0 hides the amount whatever pcs holds. Pcs 0 with a weight shows only the gram
        // text. When both are set, weight and pcs with unit are shown.
        if (product.getPcs() == 0 || product.getWeight() == 0) {
            if (product.getWeight() == 0){
                viewHolder.tvProductAmmount.setVisibility(View.INVISIBLE);
            }else{
                viewHolder.tvProductAmmount.setText(context.getResources().getString(R.string.product_adapter_gram, product.getWeight()));
            }
        } else {
            // The floor test prints a whole pcs without decimals, so 2.0 shows as 2 and 1.5 stays
            // 1.5; infinity is excluded because its floor equals itself.
            if (product.getPcs() == Math.floor(product.getPcs())
                    && !Double.isInfinite(product.getPcs())) {
                viewHolder.tvProductAmmount.setText(product.getWeight() + " g (" + (int) product.getPcs() + " " + product.getUnit() + ")");
            } else {
                viewHolder.tvProductAmmount.setText(product.getWeight() + " g (" + product.getPcs() + " " + product.getUnit() + ")");
            }
        }

        // INVISIBLE keeps the line's space when there is no shelf life to show.
        if (product.getLife_time() == null || product.getLife_time().isEmpty()) {
            viewHolder.tvProductLifeTime.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.tvProductLifeTime.setVisibility(View.VISIBLE);
            viewHolder.tvProductLifeTime.setText(context.getString(R.string.product_adapter_life_time, product.getLife_time()));
        }
        viewHolder.tvProductName.setText(product.getName());
        viewHolder.tvPricePerGrams.setText(context.getResources()
                .getString(R.string.product_adapter_per_100_gram,
                        id.co.ixrolia.android.util.Helper.formatPrice(product.getPrice_100gr().doubleValue())));


        // Set on every bind, this replaces the holder's own click listener on this view, so
        // notify-me taps are handled only here.
        viewHolder.tvNotifyMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isLogin = StoragePreference.getInstance(context).getBoolean("is_login");
                // Without a login the hosting screen is finished after opening authentication,
                // which requires context to be an Activity for this cast.
                if (!isLogin) {
                    context.startActivity(new Intent(context, AuthenticationActivity.class));
                    ((Activity) context).finish();
                } else {
                    // The spinner stands in for the button while the request runs; onResponse and
                    // onFailure both swap them back.
                    viewHolder.pbNotifyMe.setVisibility(View.VISIBLE);
                    viewHolder.tvNotifyMe.setVisibility(View.GONE);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("product_id", product.getId());
                    params.put("timestamp", "123");
                    // Token and uuid come from stored preferences and accompany the product id in
                    // the request.
                    params.put("token", StoragePreference.getInstance(context).getString("user_token"));
                    params.put("uuid", StoragePreference.getInstance(context).getString("user_uuid"));
                    LogUtil.d(TAG, "Params Set Notify : product_id=" + product.getId());


                    ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
                    Call<StandardResponse> call = apiService.setNotfyMe(params);
                    // The call runs asynchronously and its callbacks come back on the main thread,
                    // so they can touch the views directly.
                    call.enqueue(new Callback<StandardResponse>() {
                        @Override
                        public void onResponse(Call<StandardResponse> call, Response<StandardResponse> response) {
                            if (response.isSuccessful()) {
                                StandardResponse standardResponse = response.body();
                                // Only an exact, case-sensitive "success" message counts as
                                // success; any other message is shown as the failure text.
                                if (standardResponse.getMessage().equals("success")) {
                                    ViewUtil.showSingleDialog(context.getString(R.string.success), context.getString(R.string.product_adapter_alert_description_notify_me), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }, context);
                                } else {
                                    ViewUtil.showSingleDialog(context.getString(R.string.failed), standardResponse.getMessage(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }, context);
                                }
                            } else {
                                // Non-2xx responses have no usable body, so the message is parsed
                                // from the error response instead.
                                ViewUtil.showSingleDialog(context.getString(R.string.failed), ErrorUtils.parseResponseError(response).getMessage(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, context);
                            }
                            viewHolder.pbNotifyMe.setVisibility(View.GONE);
                            viewHolder.tvNotifyMe.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(Call<StandardResponse> call, Throwable t) {
                            // Reached on network or conversion failure, where no HTTP response
                            // exists.
                            ViewUtil.showSingleDialog(context.getString(R.string.failed), ErrorUtils.parseRetrofitFailure(t), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, context);
                            viewHolder.pbNotifyMe.setVisibility(View.GONE);
                            viewHolder.tvNotifyMe.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    public void setOnProductItemClickListener(OnProductItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnIncreaseDecreaseClickListener(OnIncreaseDecreaseClickListener listener) {
        onIncreaseDecreaseClickListener = listener;
    }

    public interface OnProductItemClickListener {
        void onItemClicked(Product product);
    }

    public interface OnIncreaseDecreaseClickListener {
        void onIncreaseDecreaseClicked();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {
        private Product product;
        /**
         * The quantity shown in tvQty; it changes only after Helper.updateNumInBowl accepts a
         * step.
         */
        public int value;
        private int min;
        private int max;
        /**
         * Long press sets one of these two flags and touch up or cancel clears it; the repeating
         * runnable keeps stepping while either is set.
         */
        private boolean autoIncrement = false;
        private boolean autoDecrement = false;
        /**
         * Created while the holder is built on the main thread, so posted runnables run on the UI
         * thread and can update views.
         */
        private Handler repeatUpdateHandler = new Handler();
        /**
         * The step interval in milliseconds for a held button, about 20 steps per second.
         */
        private final long REPEAT_DELAY = 50;

        private RepetetiveUpdater repetetiveUpdater = new RepetetiveUpdater();

        private CardView cardView;
        private ImageView ivProduct;

        private TextView tvPromo;
        private TextView tvProductAmmount;
        private TextView tvProductLifeTime;
        private TextView tvProductName;
        private TextView tvPrice;
        private TextView tvPreviousPrice;
        private TextView tvPricePerGrams;

        private TextView tvAddToCarts;

        private LinearLayout llCounter;
        private TextView tvDecrease;
        private TextView tvQty;
        private TextView tvIncrease;

        private TextView tvNotifyMe;
        private ProgressBar pbNotifyMe;

        private ViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.card_view);
            ivProduct = itemView.findViewById(R.id.iv_product);
            tvPromo = itemView.findViewById(R.id.tv_promo);
            tvProductAmmount = itemView.findViewById(R.id.tv_product_ammount);
            tvProductLifeTime = itemView.findViewById(R.id.tv_product_life_time);
            tvProductName = itemView.findViewById(R.id.tv_product_name);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvPreviousPrice = itemView.findViewById(R.id.tv_previous_price);
            tvPricePerGrams = itemView.findViewById(R.id.tv_price_per_grams);
            tvAddToCarts = itemView.findViewById(R.id.tv_add_to_cart);
            llCounter = itemView.findViewById(R.id.ll_counter);
            tvDecrease = itemView.findViewById(R.id.tv_decrease);
            tvQty = itemView.findViewById(R.id.tv_qty);
            tvIncrease = itemView.findViewById(R.id.tv_increase);
            tvNotifyMe = itemView.findViewById(R.id.tv_notify_me);
            pbNotifyMe = itemView.findViewById(R.id.pbNotifyMe);


            // Listeners are wired once per holder, while product and value change per bind, so
            // every handler reads the holder's current fields.
            cardView.setOnClickListener(this);
            tvAddToCarts.setOnClickListener(this);
            tvIncrease.setOnClickListener(this);
            // The buttons get click, long-click and touch listeners: click for a single step, long
            // click to start repeating, touch to stop it.
            tvIncrease.setOnLongClickListener(this);
            tvIncrease.setOnTouchListener(this);
            tvDecrease.setOnClickListener(this);
            tvDecrease.setOnLongClickListener(this);
            tvDecrease.setOnTouchListener(this);
            tvNotifyMe.setOnClickListener(this);
            llCounter.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The card tap reports the current product to the item listener, and add to cart
            // counts as the first increase.
            switch (v.getId()) {
                case R.id.card_view:
                    if (itemClickListener != null) {
                        itemClickListener.onItemClicked(product);
                    }
                    break;
                //Increase Decrease
                case R.id.tv_increase:
                    increment();
                    break;
                case R.id.tv_decrease:
                    decrement();
                    break;
                case R.id.tv_add_to_cart:
                    increment();
                    break;
            }
        }

        /**
         * Returning true consumes the long press, so no extra single click fires on release.
         */
        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.tv_increase:
                    autoIncrement = true;
                    repeatUpdateHandler.post(repetetiveUpdater);
                    return true;
                case R.id.tv_decrease:
                    autoDecrement = true;
                    repeatUpdateHandler.post(repetetiveUpdater);
                    return true;
            }
            return false;
        }

        /**
         * Returns false so the normal click and long-click detection still receives every event.
         * Lifting or cancelling on the held button clears its flag, and the next scheduled run
         * then stops.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && autoDecrement
                    && v.getId() == R.id.tv_decrease) {
                autoDecrement = false;
            } else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && autoIncrement
                    && v.getId() == R.id.tv_increase) {
                autoIncrement = false;
            }
            return false;
        }

        /**
         * Each run schedules a fresh runnable 50 ms ahead before stepping, so the chain continues
         * until both flags are false; decrement is checked first.
         */
        class RepetetiveUpdater implements Runnable {
            public void run() {
                if (autoDecrement) {
                    repeatUpdateHandler.postDelayed(new RepetetiveUpdater(), REPEAT_DELAY);
                    decrement();
                } else if (autoIncrement) {
                    repeatUpdateHandler.postDelayed(new RepetetiveUpdater(), REPEAT_DELAY);
                    increment();
                }
            }
        }

        /**
         * The bowl is changed through Helper.updateNumInBowl first, and value and text follow only
         * if it returns true; otherwise a stock toast is shown and value stays, for example 2
         * stays 2.
         */
        private void increment() {
            if(Helper.updateNumInBowl(product,1)){
                updateBowl(product, ++value);
            }else{
                Toast.makeText(context,context.getString(R.string.product_adapter_toast_stock_not_enough),Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Works like increment with a step of -1, and a rejected step shows the same stock toast.
         */
        private void decrement() {
            if(Helper.updateNumInBowl(product,-1)){
                updateBowl(product, --value);
            }else{
                Toast.makeText(context,context.getString(R.string.product_adapter_toast_stock_not_enough),Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * The listener is notified before the text changes and receives no arguments, so it must
         * read the new state from elsewhere.
         */
        private void updateBowl(Product product, int value) {
            if (onIncreaseDecreaseClickListener != null) {
                onIncreaseDecreaseClickListener.onIncreaseDecreaseClicked();
            }
            tvQty.setText(String.valueOf(value));
        }
    }
}
