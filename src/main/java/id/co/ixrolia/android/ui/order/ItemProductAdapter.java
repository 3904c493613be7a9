/*
 * Binds a list of Product objects into review rows inflated from item_product_review. Each row
 * shows a thumbnail loaded through Glide, the name, a per-portion price line, the total price, a
 * weight or weight-and-piece-count line, and an optional free-product section. The adapter keeps
 * the caller's list by reference, and getItemCount and onBindViewHolder both read it by position,
 * so changes to that list must be reported to the adapter. ViewHolder looks up every child view
 * once per inflated row, so binding only sets values.
 */
package id.co.ixrolia.android.ui.order;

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

public class ItemProductAdapter extends RecyclerView.Adapter<ItemProductAdapter.ViewHolder> {
    /**
     * Used both for the Glide requests and for formatting string resources in onBindViewHolder.
     */
    private Context context;
    /**
     * Assigned directly in the constructor, not copied; the position given to onBindViewHolder
     * indexes straight into it.
     */
    private List<Product> products;

    public ItemProductAdapter(Context c, List<Product> products) {
        this.context = c;
        this.products = products;

    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params from the XML are resolved against it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_review, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int pos) {
        Product product = products.get(pos);
        // The URL is a fixed images base plus the product's thumbnail name. The default image
        // shows while loading and on error. DiskCacheStrategy.SOURCE keeps the downloaded source
        // on disk, so rebinding a recycled row need not fetch it again.
        Glide.with(context)
                .load("http://203.0.113.10/images/" + product.getThumbnail())
                .error(R.mipmap.img_default)
                .placeholder(R.mipmap.img_default)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(viewHolder.ivProduct);
        viewHolder.tvProductName.setText(product.getName());
        // A zero total also sets the unit price on the Product itself to zero, so the price line
        // below never pairs a non-zero unit price with a zero total; this writes to the model, not
        // only to the view.
        if (product.getTotalPrice() == 0)
            product.setPrice(0D);
        // The string resource takes two arguments: the portion count and the formatted unit price.
        viewHolder.tvPrice.setText(context.getString(R.string.item_product_adapter_text_price
                , product.getNumServerInBowl()
                , Helper.formatPrice(product.getPrice())));
        viewHolder.tvNumPrice.setText(Helper.formatPrice(product.getTotalPrice()));
        // Reset on every bind because a recycled row may still be INVISIBLE from an earlier
        // product.
        viewHolder.tvWeight.setVisibility(View.VISIBLE);
        // Weight without pieces shows the gram string, e.g. weight 250 with pcs 0. Weight 0 hides
        // the line but keeps its space, since INVISIBLE is used rather than GONE. Only when both
        // are non-zero are weight and piece count shown together.
        if (product.getPcs() == 0 || product.getWeight() == 0) {
            if (product.getWeight() != 0) {
                viewHolder.tvWeight.setText(context.getResources().getString(R.string.product_adapter_gram, product.getWeight()));
            } else {
                viewHolder.tvWeight.setVisibility(View.INVISIBLE);
            }
        } else {
            // Falls back to pcs when the product has no unit.
            String unit = "pcs";
            if (product.getUnit() != null) {
                unit = product.getUnit();
            }
            // A whole piece count is cast to int so 2.0 prints as 2, while a fractional one such
            // as 1.5 prints as the double. The infinity check keeps an infinite value out of the
            // int path.
            if ((product.getPcs() == Math.floor(product.getPcs())) && !Double.isInfinite(product.getPcs())) {
                viewHolder.tvWeight.setText(product.getWeight() + " g (" + (int) product.getPcs() + " " + unit + ")");
            } else {
                viewHolder.tvWeight.setText(product.getWeight() + " g (" + product.getPcs() + " " + unit + ")");
            }
        }
        // Visibility is set explicitly in both branches because holders are reused across
        // products.
        if (product.getFreeProduct() == null) {
            viewHolder.llFreeProduct.setVisibility(View.GONE);
        } else {
            viewHolder.llFreeProduct.setVisibility(View.VISIBLE);
            viewHolder.tvProductName2.setText(product.getFreeProduct().getGetProductName());
            // Integer division, so only complete buy lots count: free = (portions / buyAmount) *
            // getAmount. E.g. 5 portions with buy 2, get 1 gives 5 / 2 = 2, times 1 = 2.
            int freeProductNumberPerFreeProductModel =
                    product.getNumServerInBowl() / Integer.valueOf(product.getFreeProduct().getBuyAmount()) * Integer.valueOf(product.getFreeProduct().getGetAmount());
            viewHolder.tvNum2.setText(String.valueOf(freeProductNumberPerFreeProductModel));
            Glide.with(context)
                    .load("http://203.0.113.10/images/" + product.getFreeProduct().getGetProductPicture())
                    .error(R.mipmap.img_default)
                    .placeholder(R.mipmap.img_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(viewHolder.ivProduct2);
            //hide
            if (freeProductNumberPerFreeProductModel == 0) {
                // Reached when the portions are fewer than the buy amount and the count came out
                // 0; the section's views were already filled, but the whole section is collapsed.
                viewHolder.llFreeProduct.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Caches the row's child views so onBindViewHolder reads fields instead of searching the view
     * tree on each bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivProduct;
        private TextView tvProductName;
        private TextView tvPrice;
        private TextView tvWeight;
        private TextView tvNumPrice;
        private ImageView ivProduct2;
        private TextView tvProductName2;
        private LinearLayout llFreeProduct;
        private TextView tvNum2;

        ViewHolder(View v) {
            super(v);
            ivProduct = (ImageView) v.findViewById(R.id.ivProduct);
            tvProductName = (TextView) v.findViewById(R.id.tvProductName);
            tvPrice = (TextView) v.findViewById(R.id.tvPrice);
            tvWeight = (TextView) v.findViewById(R.id.tvWeight);
            tvNumPrice = (TextView) v.findViewById(R.id.tvNumPrice);
            ivProduct = (ImageView) v.findViewById(R.id.ivProduct);
            ivProduct2 = (ImageView) v.findViewById(R.id.ivProduct2);
            llFreeProduct = (LinearLayout) v.findViewById(R.id.llFreeProduct);

            tvNum2 = (TextView) v.findViewById(R.id.tvNum2);
            tvProductName2 = (TextView) v.findViewById(R.id.tvProductName2);
        }
    }
}
