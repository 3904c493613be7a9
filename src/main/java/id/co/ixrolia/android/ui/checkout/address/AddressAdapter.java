/*
 * Shows saved AddressModel rows in a RecyclerView, each with a building-type icon and label, a red
 * or white indicator for the selected address, and an edit button. The caller supplies the list, a
 * click listener and the id of the current selection. onBindViewHolder reads the model at each
 * position and fills a ViewHolder whose views were looked up once from item_address. Tapping a row
 * records its id and hands the model to the listener. Tapping edit opens AddAddressActivity with
 * the model attached as the "address" extra.
 */
package id.co.ixrolia.android.ui.checkout.address;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.model.realm.AddressModel;
import id.co.ixrolia.android.ui.checkout.AddAddressActivity;
import id.co.ixrolia.android.util.ResourcesUtil;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder>{

    private Context context;

    private List<AddressModel> addressList;

    private OnAddressItemClickListener itemClickListener;

    /**
     * Compared with each address id at bind time; the row whose id matches gets the red indicator.
     * The constructor's value replaces this initial one.
     */
    private String selectedAddressId="";

    public AddressAdapter(Context context, List<AddressModel> addressList,OnAddressItemClickListener itemClickListener, String selectedAddressId) {
        this.context = context;
        this.addressList = addressList;
        this.itemClickListener=itemClickListener;
        this.selectedAddressId=selectedAddressId;
    }

    @Override
    public int getItemCount() {
        return addressList.size();
    }

    @Override
    public AddressAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_address, parent, false);
        AddressAdapter.ViewHolder vh = new AddressAdapter.ViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(AddressAdapter.ViewHolder viewHolder, int pos) {
        // Address type 2 maps to the home icon, type 3 to the office icon, and any other value to
        // the fallback icon.
        final AddressModel address=addressList.get(pos);
        viewHolder.ftAddress.setText(address.getAddress());

        viewHolder.ivAddressType.clearColorFilter();
        if (address.getAddressType()==2){
            Glide.with(context).load(R.mipmap.ic_home).into(viewHolder.ivAddressType);
            // Labels come from the building-type string array by index: 2 for home, 3 for office,
            // 1 for the fallback. Index 0 is never used here, and the array must hold at least
            // four entries.
            String sBuildingType=context.getResources().getStringArray(R.array.dialog_add_address_option_building_type)[2];
            viewHolder.tvAddressType.setText(sBuildingType);
        }else if (address.getAddressType()==3){
            Glide.with(context).load(R.mipmap.ic_office_address).into(viewHolder.ivAddressType);
            String sBuildingType=context.getResources().getStringArray(R.array.dialog_add_address_option_building_type)[3];
            viewHolder.tvAddressType.setText(sBuildingType);
        }else {
            // Only this fallback icon is tinted brick; the home and office icons show untinted, as
            // the tint is cleared above.
            Glide.with(context).load(R.mipmap.building_type).into(viewHolder.ivAddressType);
            viewHolder.ivAddressType.setColorFilter(ResourcesUtil.getColor(context,R.color.brick));
            String sBuildingType=context.getResources().getStringArray(R.array.dialog_add_address_option_building_type)[1];
            viewHolder.tvAddressType.setText(sBuildingType);
        }

        // equals is called on the address id, so every address needs a non-null id. A null
        // selectedAddressId simply matches no row.
        if (address.getId().equals(selectedAddressId)){
            viewHolder.ftAddress.setTextColor(ResourcesUtil.getColor(context, R.color.charcoal_grey));
            Glide.with(context).load(R.mipmap.oval_red).into(viewHolder.imageIndicator);
        }else{
            viewHolder.ftAddress.setTextColor(ResourcesUtil.getColor(context,R.color.charcoal_grey));
            Glide.with(context).load(R.mipmap.oval_white).into(viewHolder.imageIndicator);
        }

        // The listener is set again on every bind so that it captures the model now at this
        // position rather than the one a recycled holder showed before.
        viewHolder.linearParentAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new id only changes the indicator of rows bound after this point; the
                // adapter does not refresh itself, so any redraw depends on the listener's caller.
                selectedAddressId =address.getId();
                itemClickListener.onItemClicked(address);
            }
        });

        viewHolder.ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AddAddressActivity.class);
                // The model travels inside the Intent itself, so AddAddressActivity edits its own
                // copy and not the instance held in this list.
                intent.putExtra("address", address);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Implemented by the screen that hosts the list to learn which address was tapped.
     */
    public interface OnAddressItemClickListener{
        void onItemClicked(AddressModel addressModel);
    }

    /**
     * Views are found once when the row is inflated, so binding only sets their contents.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView ftAddress, tvAddressType;
        RelativeLayout linearParentAddress;
        ImageView imageIndicator, ivEdit, ivAddressType;

        ViewHolder(View itemView) {
            super(itemView);
            tvAddressType               = (TextView)        itemView.findViewById(R.id.tvAddressType);
            ivAddressType               = (ImageView)       itemView.findViewById(R.id.ivAddressType);
            ftAddress                   = (TextView)        itemView.findViewById(R.id.ftAddress);
            linearParentAddress         = (RelativeLayout)  itemView.findViewById(R.id.linearParentAddress);
            imageIndicator              = (ImageView)       itemView.findViewById(R.id.imageIndicator);
            ivEdit                      = (ImageView)       itemView.findViewById(R.id.ivEdit);
        }
    }
}
