/*
 * Shows a fixed six rows, each inflated from the address item layout. Tapping a row toggles only
 * that row's indicator between red and white. The selection is kept as a flag on each ViewHolder
 * rather than in the adapter, so no list or position records which rows are chosen.
 */
package id.co.ixrolia.android.ui.checkout.address;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.model.realm.AddressModel;

public class DateAdapter extends RecyclerView.Adapter<DateAdapter.ViewHolder>{

    private Context context;

    private OnDateItemClickListener itemClickListener;

    public DateAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The row count is a constant with no backing data, so every row looks the same apart from
        // its toggle state.
        return 6;
    }

    @Override
    public DateAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_address, parent, false);
        DateAdapter.ViewHolder vh = new DateAdapter.ViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int pos) {

        viewHolder.linearParentAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag and the indicator image are flipped together, so on every tap the image
                // matches the flag, e.g. white to red on the first tap and back to white on the
                // second.
                if (viewHolder.isDateSelected){
                    viewHolder.isDateSelected=false;
                    Glide.with(context).load(R.mipmap.oval_white).into(viewHolder.imageIndicator);
                }else{
                    viewHolder.isDateSelected=true;
                    Glide.with(context).load(R.mipmap.oval_red).into(viewHolder.imageIndicator);
                }
            }
        });
    }

    public void setOnDateItemClickListener(OnDateItemClickListener itemClickListener){
        this.itemClickListener=itemClickListener;
    }

    interface OnDateItemClickListener {
        void onItemClicked(AddressModel addressModel);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout linearParentAddress;
        ImageView imageIndicator;

        /**
         * Because the flag lives on the holder and bind never resets it, a recycled holder carries
         * its flag and indicator to whatever position it is bound to next.
         */
        boolean isDateSelected=false;

        ViewHolder(View itemView) {
            super(itemView);
            linearParentAddress = (RelativeLayout) itemView.findViewById(R.id.linearParentAddress);
            imageIndicator = (ImageView) itemView.findViewById(R.id.imageIndicator);
        }
    }
}
