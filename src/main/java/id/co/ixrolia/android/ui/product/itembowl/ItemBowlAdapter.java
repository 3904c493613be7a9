/*
 * Shows each product in the bowl as a list row and lets the user change its quantity in place.
 * onBindViewHolder fills a recycled ViewHolder from a Product: image, name, pre-order tag, unit
 * and line price, stock warning, any buy-x-get-y free item and weight. The ViewHolder's plus and
 * minus buttons ask the shared Helper to change the bowl count, update the shown number and notify
 * the increase/decrease listener. A long press repeats the step every 50 ms until the finger
 * lifts, and taps on the row or its picture go to the item-click listener with the product last
 * bound to that holder.
 */
package id.co.ixrolia.android.ui.product.itembowl;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.GraphRequest;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.model.realm.Product;
import id.co.ixrolia.android.util.Helper;
import id.co.ixrolia.android.util.LogUtil;

import io.realm.Realm;

import java.util.List;

public class ItemBowlAdapter extends RecyclerView.Adapter<ItemBowlAdapter.ViewHolder> {

    /**
     * Rows are read by position from this list, which must be non-null because getItemCount calls
     * size on it.
     */
    private List<Product> products;
    private Context context;
    private OnBowlProductItemClickListener onBowlItemClicked;
    private OnBowlIncreaseDecreaseClickListener onBowlIncreaseDecreaseClickListener;
    private Realm realm;

    public ItemBowlAdapter(Context context, List<Product> products, Realm realm) {
        this.context = context;
        this.products = products;
        this.realm = realm;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Inflates with attachToRoot false because the RecyclerView adds the row itself; attaching
     * here as well would give the view two parents.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate layout
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bowl, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int pos) {
        Product product = products.get(pos);

        LogUtil.d(GraphRequest.TAG, "On Bind View holder bowl product : " + product.getName() + ", Stock : " + product.getStocks());

        viewHolder.product = product;
        // By default the stock count is the upper limit for this row.
        viewHolder.max = product.getStocks();

        // When the promotion's free item is this same product, the limit is half the stock with
        // integer division, so 7 in stock gives 3.
        if (product.getFreeProduct() != null){
            if (product.getId().equalsIgnoreCase(product.getFreeProduct().getGetProductId())){
                viewHolder.max = product.getStocks() / 2;
            }
        }

        // value starts at the bowl count and is then changed by the buttons without a rebind.
        viewHolder.value = product.getNumRealInBowl();

        // thumbnail
        LogUtil.d(GraphRequest.TAG, "http://203.0.113.10/ixrolia/" + product.getThumbnail());

        // Views are recycled, so the image and each visibility below are set on every branch to
        // clear what an earlier product left; the default image covers loading and failed loads.
        Glide.with(context).load("http://203.0.113.10/ixrolia/" + product.getThumbnail()).error(R.mipmap.img_default).placeholder(R.mipmap.img_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into (viewHolder.ivProduct);
        //product name
        viewHolder.tvProductName.setText(product.getName());
        //Pre order
        if (product.isPreOrder()) viewHolder.tvPreOrder.setVisibility(View.VISIBLE);
        else viewHolder.tvPreOrder.setVisibility(View.GONE);
        // price
        if(product.getDiscount() != null && product.getDiscount()!=0){
            // Discount is a percentage. A price of 10000 with discount 20 gives a unit price of
            // 8000, and 3 in the bowl give a line total of 24000.
            viewHolder.tvNumPrice.setText(Helper.formatPrice(((product.getPrice() - product.getPrice()*(product.getDiscount()/100)))*product.getNumRealInBowl()));
            viewHolder.tvPrice.setText(Helper.formatPrice(product.getPrice() - product.getPrice()*(product.getDiscount()/100)));
        }else{
            // With no discount, whether null or zero, the unit price is the list price and the
            // line total is price times count.
            viewHolder.tvPrice.setText(Helper.formatPrice(product.getPrice()));
            viewHolder.tvNumPrice.setText(Helper.formatPrice(product.getPrice()*product.getNumRealInBowl()));
        }

        // quantity in bowl
        viewHolder.tvNum.setText(String.valueOf(product.getNumRealInBowl()));

        // The out-of-stock label shows only when the bowl holds more than the stock, as with 5 in
        // the bowl and 3 in stock; equal counts hide it.
        if(product.getStocks() >= product.getNumRealInBowl()){
            viewHolder.tvOutOfStocks.setVisibility(View.GONE);
        }else{
            viewHolder.tvOutOfStocks.setVisibility(View.VISIBLE);
        }

        if (product.getFreeProduct() == null) {
            viewHolder.llFreeProduct.setVisibility(View.GONE);
        } else {
            viewHolder.llFreeProduct.setVisibility(View.VISIBLE);
            LogUtil.d(GraphRequest.TAG, product.getFreeProduct().getGetProductName());
            viewHolder.tvProductName2.setText(product.getFreeProduct().getGetProductName());

            // freeItem is how many free units are in the bowl. earnedFreeItems is how many the
            // paid count earns: buy 3 get 1 with 7 in the bowl gives (7 / 3) * 1 = 2. The buy
            // amount must not be zero, or the division throws.
            int freeItem = product.getFreeProduct().getNumRealInBowl();
            int earnedFreeItems = (product.getNumRealInBowl() / Integer.valueOf(product.getFreeProduct().getBuyAmount())) * Integer.valueOf(product.getFreeProduct().getGetAmount());

            viewHolder.tvNum2.setText(String.valueOf(freeItem));

            Glide.with(context).load("http://203.0.113.10/ixrolia/" + product.getFreeProduct().getGetProductPicture()).error(R.mipmap.img_default).placeholder(R.mipmap.img_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into (viewHolder.ivProduct2);

            // The block is hidden again when nothing is earned yet, as with 2 in the bowl under
            // buy 3; the name, count and image set above stay ready for when it is shown.
            if (((product.getNumRealInBowl() / Integer.valueOf(product.getFreeProduct().getBuyAmount())) *
                    Integer.valueOf(product.getFreeProduct().getGetAmount())) == 0){
                viewHolder.llFreeProduct.setVisibility(View.GONE);
            }else {
                // Fewer free units than earned picks one of two prompts, none taken or some taken;
                // otherwise every earned free item is already in the bowl.
                if (freeItem < earnedFreeItems) {
                    if (freeItem == 0){
                        viewHolder.tvFreeInformation.setText(context.getString(R.string.item_bowl_text_free_item_empty));
                    }else {
                        viewHolder.tvFreeInformation.setText(context.getString(R.string.item_bowl_text_free_item_not_enough));
                    }
                } else {
                    viewHolder.tvFreeInformation.setText(context.getString(R.string.item_bowl_text_free_item));
                }
            }
        }

        //Weight
        viewHolder.tvWeight.setVisibility(View.VISIBLE);
        // The view was made visible just above because a recycled row may still be invisible. With
        // both pieces and weight, a whole piece count prints without decimals, so 2.0 shows as 2
        // while 2.5 stays 2.5.
        if (product.getPcs() !=0 && product.getWeight() != 0) {
            if(product.getPcs() == Math.floor(product.getPcs()) && !Double.isInfinite(product.getPcs())) {
                //no decimals
                viewHolder.tvWeight.setText((product.getWeight() + " g (" + (int) product.getPcs() + " " + product.getUnit()+")"));
            }else{
                //has decimals
                viewHolder.tvWeight.setText((product.getWeight() + " g (" + product.getPcs()+" "+product.getUnit()+")"));
            }
        }else if (product.getWeight() != 0) {
            viewHolder.tvWeight.setText(context.getResources().getString(R.string.product_adapter_gram, product.getWeight()));
        }else {
            // INVISIBLE rather than GONE keeps the row's layout space.
            viewHolder.tvWeight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Listeners may stay null; each call site checks before using them.
     */
    public void setOnBowlProductItemClickListener(OnBowlProductItemClickListener listener) {
        this.onBowlItemClicked = listener;
    }

    public void setOnBowlIncreaseDecreaseClickListener(OnBowlIncreaseDecreaseClickListener listener) {
        this.onBowlIncreaseDecreaseClickListener = listener;
    }

    /**
     * Holds one row's views and quantity state. product is reassigned on each bind and the click
     * handlers read it at click time, so they act on the product currently shown.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private Product product;
        public int value;
        private int min, max;
        /**
         * These flags drive the repeat loop: a long press sets one, lifting the finger clears it,
         * and each RepetetiveUpdater run reads both.
         */
        private boolean autoIncrement = false;
        private boolean autoDecrement = false;
        /**
         * The no-argument Handler uses the looper of the thread that builds the holder, the main
         * thread for adapter holders, so repeated steps run on the UI thread.
         */
        private Handler repeatUpdateHandler = new Handler();
        private RepetetiveUpdater repetetiveUpdater = new RepetetiveUpdater();
        /**
         * Milliseconds between repeated steps, about 20 steps per second.
         */
        private final long REPEAT_DELAY = 50;

        private ImageView ivProduct;
        private TextView tvProductName;
        private ImageView ivProduct2;
        private TextView tvProductName2;
        private TextView tvPreOrder;
        private TextView tvWeight;
        private TextView tvNum;
        private TextView tvNum2;
        private TextView tvPrice;
        private ImageView imgDecrease;
        private ImageView imgIncrease;
        private TextView tvOutOfStocks;
        private LinearLayout llFreeProduct;
        private LinearLayout llDataProduct;
        private TextView tvNumPrice;
        private TextView tvFreeInformation;

        public ViewHolder(View v) {
            super(v);
            LogUtil.d(GraphRequest.TAG, "View holder bowl");
            ivProduct2 = (ImageView) v.findViewById(R.id.ivProduct2);
            tvNum2 = (TextView) v.findViewById(R.id.tvNum2);
            llFreeProduct = (LinearLayout) v.findViewById(R.id.llFreeProduct);
            ivProduct = (ImageView) v.findViewById(R.id.ivProduct);
            tvProductName = (TextView) v.findViewById(R.id.tvProductName);
            tvPrice = (TextView) v.findViewById(R.id.tvPrice);
            tvPreOrder = (TextView) v.findViewById(R.id.tvPreOrder);
            tvOutOfStocks = (TextView) v.findViewById(R.id.tvOutOfStocks);
            tvWeight = (TextView) v.findViewById(R.id.tvWeight);
            tvNumPrice = (TextView) v.findViewById(R.id.tvNumPrice);
            tvNum = (TextView) v.findViewById(R.id.tvNum);
            tvFreeInformation = (TextView) v.findViewById(R.id.tvFreeInformation);

            imgDecrease = (ImageView) v.findViewById(R.id.imgDecrease);
            imgIncrease = (ImageView) v.findViewById(R.id.imgIncrease);
            llDataProduct = (LinearLayout) v.findViewById(R.id.llDataProduct);
            ivProduct = (ImageView) v.findViewById(R.id.ivProduct);
            tvProductName2 = (TextView) v.findViewById(R.id.tvProductName2);

            // handle touch event
            imgIncrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    increment();

                }
            });
            imgIncrease.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    autoIncrement = true;
                    // This starts the repeat loop. Returning true consumes the long press, so no
                    // click follows on release.
                    repeatUpdateHandler.post(repetetiveUpdater);
                    return true;
                }
            });

            // Returning false leaves the event to click and long-click handling; only release or
            // cancel is watched here, to end the repeat.
            imgIncrease.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        if (autoIncrement){
                            autoIncrement = false;
                        }
                    }
                    return false;
                }
            });

            // Decrease mirrors increase: a tap steps once, a long press repeats, release stops it.
            imgDecrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    decrement();
                }
            });
            imgDecrease.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    autoDecrement = true;
                    repeatUpdateHandler.post(repetetiveUpdater);
                    return true;
                }
            });
            imgDecrease.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        if (autoDecrement){
                            autoDecrement = false;
                        }
                    }
                    return false;
                }
            });

            // Taps on the product area and on its picture both report the bound product.
            llDataProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBowlItemClicked != null) onBowlItemClicked.onBowlItemClicked(product);
                }
            });
            ivProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBowlItemClicked != null) onBowlItemClicked.onBowlItemClicked(product);
                }
            });

        }

        /**
         * Each run schedules the next one before stepping, so the loop ends at the first run that
         * finds both flags false. Decrement is checked first, so if both flags were set the count
         * goes down.
         */
        class RepetetiveUpdater implements Runnable {

            @Override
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
         * Helper.updateNumInBowl decides whether the change is allowed; on success the local count
         * moves and the row text is refreshed, otherwise a stock toast shows. During a held press
         * a refusal toasts every 50 ms until release.
         */
        private void increment() {
            if (id.co.ixrolia.android.helper.Helper.updateNumInBowl(product, 1)) {
                updateBowl(product, ++value);
            } else
                Toast.makeText(context, context.getString(R.string.product_adapter_toast_stock_not_enough), Toast.LENGTH_SHORT).show();
        }

        /**
         * Shows the same stock message as increment when the bowl helper refuses the step.
         */
        private void decrement() {
            if (id.co.ixrolia.android.helper.Helper.updateNumInBowl(product, -1)) {
                updateBowl(product, --value);
            } else
                Toast.makeText(context, context.getString(R.string.product_adapter_toast_stock_not_enough), Toast.LENGTH_SHORT).show();
        }

        /**
         * Only the quantity text in this row changes here; prices, the stock label and the
         * free-item block update only when the row is bound again. The listener call carries no
         * arguments.
         */
        private void updateBowl(Product product, int value) {
            if (onBowlIncreaseDecreaseClickListener != null) onBowlIncreaseDecreaseClickListener.onBowlIncreaseDecreaseClicked();
            tvNum.setText(String.valueOf(value));
        }

        private void updateBowlFreeProduct(Product product,int inc,int realInBowl) {
            id.co.ixrolia.android.helper.Helper.addBowlFreeProduct(product,inc,realInBowl);

        }
    }

    /**
     * Receives the product bound to the tapped row.
     */
    public interface OnBowlProductItemClickListener {
        void onBowlItemClicked(Product product);

    }

    /**
     * Called after each accepted step, including every step of a held press.
     */
    public interface OnBowlIncreaseDecreaseClickListener {
        void onBowlIncreaseDecreaseClicked();

    }
}
