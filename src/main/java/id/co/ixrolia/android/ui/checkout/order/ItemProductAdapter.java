/*
 * Fills each order-review row from a Product: its thumbnail loaded by Glide, its name, a unit
 * price and a line total after any percentage discount, a weight or weight-and-pieces label, and
 * an optional free-product sub-row. The free-product block shows only when the product has a free
 * offer and the quantity in the bowl earns at least one free item under the offer's buy and get
 * amounts. Every value is read straight from the model at bind time. The adapter keeps no state
 * beyond the context and the list.
 */
package id.co.ixrolia.android.ui.checkout.order;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.model.realm.Product;
import id.co.ixrolia.android.util.Helper;

import java.util.List;

public class ItemProductAdapter extends RecyclerView.Adapter<ItemProductAdapter.ViewHolder>{

    private Context context;

    private List<Product> products;

    public ItemProductAdapter(Context context, List<Product> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_review, parent, false);
        ItemProductAdapter.ViewHolder vh = new ItemProductAdapter.ViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int pos) {
        final Product model=products.get(pos);

        // The thumbnail name is appended to a fixed base path. The default image shows while
        // loading and replaces a failed load, and DiskCacheStrategy.SOURCE caches the downloaded
        // source data.
        Glide.with(context)
                .load("http://203.0.113.10/shop/" + model.getThumbnail())
                .error(R.mipmap.img_default)
                .placeholder(R.mipmap.img_default)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(viewHolder.ivProduct);

        viewHolder.tvProductName.setText(model.getName());

        // A null discount and a discount of 0.0 both take the undiscounted branch.
        boolean discountNotNullAndNotZero=model.getDiscount() != null && model.getDiscount()!=0.0;
        if (discountNotNullAndNotZero){
            // The discount is a percentage. A price of 10000 with a discount of 20 gives 10000 -
            // 2000 = 8000 a unit, and 3 in the bowl make a line total of 24000.
            viewHolder.tvNumPrice.setText(
                    Helper.formatPrice((model.getPrice()-(model.getPrice()*(model.getDiscount()/100)))*model.getNumRealInBowl()));
            // tvPrice shows the quantity with the discounted unit price, formatted through the
            // shared string resource; the else branch does the same with the plain price.
            viewHolder.tvPrice.setText(context.getString(R.string.item_product_adapter_text_price,model.getNumRealInBowl(),Helper.formatPrice(model.getPrice()-(model.getPrice()*(model.getDiscount()/100)))));
        }else{
            viewHolder.tvPrice.setText(context.getString(R.string.item_product_adapter_text_price,model.getNumRealInBowl(),Helper.formatPrice(model.getPrice())));
            viewHolder.tvNumPrice.setText(Helper.formatPrice(model.getPrice()*model.getNumRealInBowl()));
        }

        // Set weight / pcs
        viewHolder.tvWeight.setVisibility(View.VISIBLE);
        // Pieces are shown next to the weight only when both are nonzero.
        if (model.getPcs() != 0.0 && model.getWeight() != 0) {
            String unit = "pcs";

            if (model.getUnit() != null) {
                unit = model.getUnit();
            }
            // A finite, whole pieces value is printed as an int: weight 500, pcs 2.0 and no unit
            // give "500 g (2 pcs)", while pcs 2.5 gives "500 g (2.5 pcs)".
            if (model.getPcs() == Math.floor(model.getPcs()) && !Double.isInfinite(model.getPcs())) {
                viewHolder.tvWeight.setText(model.getWeight() + " g (" + (int) model.getPcs() + " " + unit + ")");
            } else {
                viewHolder.tvWeight.setText(model.getWeight() + " g (" + model.getPcs() + " " + unit + ")");
            }
        } else {
            // Without pieces, a nonzero weight alone uses the gram string resource.
            if (model.getWeight() != 0) {
                viewHolder.tvWeight.setText(context.getResources().getString(R.string.product_adapter_gram, model.getWeight()));
            } else {
                // INVISIBLE keeps the row height; the next bind makes it VISIBLE again.
                viewHolder.tvWeight.setVisibility(View.INVISIBLE);
            }
        }

        // With no free offer, the whole sub-row is hidden, so its views keep stale content from
        // earlier binds without showing it.
        if (model.getFreeProduct()==null){
            viewHolder.llFreeProduct.setVisibility(View.GONE);
        }else{
            viewHolder.llFreeProduct.setVisibility(View.VISIBLE);
            viewHolder.tvProductName2.setText(model.getFreeProduct().getGetProductName());
            // The free item's price is always shown as the fixed text "Rp. 0".
            viewHolder.tvNum2.setText(context.getString(R.string.item_product_adapter_text_price,
                    model.getFreeProduct().getNumRealInBowl(), "Rp. 0"));

            Glide.with(context)
                    .load("http://203.0.113.10/shop/" + model.getFreeProduct().getGetProductPicture())
                    .error(R.mipmap.img_default)
                    .placeholder(R.mipmap.img_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(viewHolder.ivProduct2);
            // Integer division counts complete buy bundles. With 5 in the bowl, a buy amount of 2
            // and a get amount of 1, this gives 5 / 2 = 2 bundles and 2 free items. A buy amount
            // of zero makes this division throw ArithmeticException.
            int numStack=model.getNumRealInBowl()/Integer.valueOf(model.getFreeProduct().getBuyAmount());
            int freeQty=numStack*Integer.valueOf(model.getFreeProduct().getGetAmount());

            // Fewer items than the buy amount give zero bundles, so the sub-row is hidden again
            // even though it was just filled.
            if (freeQty==0){
                viewHolder.llFreeProduct.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Views are found once when the row is inflated, so binding only sets their contents.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivProduct,ivProduct2;
        private TextView tvProductName,tvPrice,tvWeight,tvNumPrice,tvNum2,tvProductName2;
        private LinearLayout llFreeProduct;

        ViewHolder(View itemView) {
            super(itemView);
            ivProduct               =  itemView.findViewById(R.id.ivProduct);
            tvProductName           =  itemView.findViewById(R.id.tvProductName);
            tvPrice                 =  itemView.findViewById(R.id.tvPrice);
            tvWeight                =  itemView.findViewById(R.id.tvWeight);
            tvNumPrice              =  itemView.findViewById(R.id.tvNumPrice);
            ivProduct               =  itemView.findViewById(R.id.ivProduct);
            ivProduct2              =  itemView.findViewById(R.id.ivProduct2);
            llFreeProduct           =  itemView.findViewById(R.id.llFreeProduct);
            tvNum2                  =  itemView.findViewById(R.id.tvNum2);
            tvProductName2          =  itemView.findViewById(R.id.tvProductName2);
        }
    }
}
