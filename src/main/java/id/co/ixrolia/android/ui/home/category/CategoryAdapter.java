/*
 * Binds a list of ProductCategory items into clickable rows, each showing the label and a
 * Glide-loaded picture, with one row highlighted in brick colour. The highlighted row is chosen
 * first from the "category_id" stored preference and, when that is null or empty, from the row
 * index held in selectedPosition. A tap records the tapped row's position and passes its category
 * to the registered listener. A changed highlight only shows once rows are bound again.
 */
package id.co.ixrolia.android.ui.home.category;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.data.StoragePreference;
import id.co.ixrolia.android.model.realm.ProductCategory;
import id.co.ixrolia.android.util.LogUtil;
import id.co.ixrolia.android.util.ResourcesUtil;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    private Context context;
    private List<ProductCategory> categories;
    private OnCategoryItemClickListener itemClickListener;
    /**
     * Starts at 0, so the first row is highlighted when no category id is stored.
     */
    private int selectedPosition = 0;

    private final String TAG = getClass().getName();
    public CategoryAdapter(Context context, List<ProductCategory> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public CategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category, parent, false);
        return new CategoryAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CategoryAdapter.ViewHolder viewHolder, int pos) {
        final ProductCategory category = categories.get(pos);
        viewHolder.tvLabel.setText(category.getLabel());
        final boolean isSelected;
        //image category
        LogUtil.d(TAG, category.getPicture());
        // The default image fills the view while loading and replaces it if the load fails.
        Glide.with(context)
                .load(category.getPicture())
                .placeholder(R.mipmap.img_default)
                .error(R.mipmap.img_default)
                .into(viewHolder.ivPicture);


        String currCategoryId = StoragePreference.getInstance(context).getString("category_id");
        // A stored id takes priority over the position: with a stored id, the highlight is decided
        // by an id match ignoring case, and selectedPosition has no effect.
        if(currCategoryId != null && !currCategoryId.equalsIgnoreCase("")){
            isSelected = currCategoryId.equalsIgnoreCase(category.getId());
        }else{
            if(pos == selectedPosition){
                isSelected = true;
            }else{
                isSelected = false;
            }
        }
        // Both branches set colour and tint, because a recycled row may still carry the other
        // state from its previous binding.
        if (isSelected) {
            viewHolder.tvLabel.setTextColor(ResourcesUtil.getColor(context, R.color.brick));
            viewHolder.ivPicture.setColorFilter(ResourcesUtil.getColor(context, R.color.brick));
        } else {
            viewHolder.tvLabel.setTextColor(ResourcesUtil.getColor(context, R.color.charcoal_grey));
            // A transparent filter clears any brick tint left on a recycled image.
            viewHolder.ivPicture.setColorFilter(ResourcesUtil.getColor(context, android.R.color.transparent));
        }


        viewHolder.linearLayoutParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time rather than using pos, which was captured
                // at bind time and can be out of date after items move; it may return
                // RecyclerView.NO_POSITION (-1).
                selectedPosition = viewHolder.getAdapterPosition();
                // The listener is optional; without one the tap only updates selectedPosition.
                if (itemClickListener != null) {
                    itemClickListener.onItemClicked(category);
                }
            }
        });

    }

    public void setOnCategoryItemClickListener(OnCategoryItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnCategoryItemClickListener {
        void onItemClicked(ProductCategory category);
    }

    /**
     * Looks up the three row views once per inflated item so binding does not repeat findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout linearLayoutParent;
        private TextView tvLabel;
        private ImageView ivPicture;

        ViewHolder(View itemView) {
            super(itemView);
            linearLayoutParent = itemView.findViewById(R.id.linearLayoutParent);
            tvLabel = itemView.findViewById(R.id.tv_category_label);
            ivPicture = itemView.findViewById(R.id.iv_category_picture);
        }
    }
}
