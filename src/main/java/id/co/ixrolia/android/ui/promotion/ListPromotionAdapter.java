/*
 * Binds each Promotion to an item_promotion card showing its image, a title built from its type,
 * the description and the expiry date. Tapping a card opens DetailPromotionActivity with that
 * Promotion parcelled under "promotion", the extra that activity checks first. The list is held as
 * the caller passed it, and getItemCount reads its size on each call.
 */
package id.co.ixrolia.android.ui.promotion;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.model.request.Promotion;
import id.co.ixrolia.android.util.DateUtil;
import id.co.ixrolia.android.util.Helper;

import java.util.List;

class ListPromotionAdapter extends RecyclerView.Adapter<ListPromotionAdapter.ViewHolder> {

    private List<Promotion> promotionList;
    private Context context;

    ListPromotionAdapter(Context context, List<Promotion> promotionList) {
        this.context = context;
        this.promotionList = promotionList;
    }

    @Override
    public int getItemCount() {
        return promotionList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promotion, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int pos) {
        // Final so the click listener below captures this row's promotion.
        final Promotion promotion = promotionList.get(pos);

        Glide.with(context).load("http://203.0.113.10/ixrolia/" + promotion.getImage()).error(R.mipmap.img_default).placeholder(R.mipmap.img_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(viewHolder.ivPromotion);

        // Writing "0" back into the list object means the detail screen receives the discount
        // already set.
        if (promotion.getDiscount() == null)
            promotion.setDiscount("0");

        // Same type-to-title rule as the detail screen; for any other type the recycled holder
        // keeps whatever title it had before.
        if (promotion.getType() == 1) {
            viewHolder.tvTitle.setText(promotion.getName() + " : Discount " + promotion.getDiscount() + "%");
        } else if (promotion.getType() == 2) {
            viewHolder.tvTitle.setText(promotion.getName() + " : Cashback " + Helper.formatPrice(Double.valueOf(promotion.getDiscount())));
        } else if (promotion.getType() == 3) {
            viewHolder.tvTitle.setText(promotion.getName() + " : Free Delivery");
        }
        viewHolder.tvShortDescription.setText(promotion.getDescription());
        viewHolder.tvValidUntil.setText(context.getString(R.string.detail_promotion_text_valid, DateUtil.dateFormatColomToSpace(promotion.getExpiredDate())));
        // A new listener is set on every bind, replacing the one left by the row this holder
        // showed before.
        viewHolder.cvParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailPromotionActivity.class);
                intent.putExtra("promotion", promotion);
                context.startActivity(intent);
            }
        });
    }


    /**
     * Looks up the card's child views once per inflated item so binding does not repeat
     * findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private CardView cvParent;
        private ImageView ivPromotion;
        private TextView tvTitle;
        private TextView tvShortDescription;
        private TextView tvValidUntil;

        ViewHolder(View v) {
            super(v);
            cvParent = (CardView) v.findViewById(R.id.cvParent);
            ivPromotion = (ImageView) v.findViewById(R.id.ivPromotion);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvShortDescription = (TextView) v.findViewById(R.id.tvShortDescription);
            tvValidUntil = (TextView) v.findViewById(R.id.tvValidUntil);
        }
    }
}
