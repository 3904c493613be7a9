/*
 * Shows saved addresses as rows, each with a delete icon and an edit icon. onBindViewHolder wires
 * both icons for each row. Delete asks for confirmation, shows a shared blocking progress dialog,
 * and posts the address id with the stored user token and id to the removal endpoint. Only a
 * "success" reply reaches the listener; other replies and failures end in a toast. Edit starts
 * AddAddressActivity with the row's address, and the dialog comes from onCreateViewHolder, so a
 * row must exist before any delete can run.
 */
package id.co.ixrolia.android.ui.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.api.ApiClient;
import id.co.ixrolia.android.api.ApiInterface;
import id.co.ixrolia.android.data.StoragePreference;
import id.co.ixrolia.android.model.realm.AddressModel;
import id.co.ixrolia.android.model.request.StandardResponse;
import id.co.ixrolia.android.ui.checkout.AddAddressActivity;
import id.co.ixrolia.android.util.ErrorUtils;
import id.co.ixrolia.android.util.LogUtil;
import id.co.ixrolia.android.util.ViewUtil;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {
    private final String TAG = getClass().getSimpleName();
    /**
     * The caller's list, kept by reference and not copied. Item count and binding read it
     * directly, so it must be non-null, and changes to it show only after the adapter is notified.
     */
    private List<AddressModel> addressList;
    private Context context;
    private OnAddressItemClickListener itemClickListener;
    /**
     * One dialog shared by all rows; the delete flow shows and dismisses whichever instance
     * onCreateViewHolder created last.
     */
    ProgressDialog progressDialog;


    /**
     * Called only from a successful delete, with the removed address. The adapter never edits
     * addressList itself, so dropping the row from the list is left to the implementer.
     */
    interface OnAddressItemClickListener{
        void onItemClicked(AddressModel address);
    }

    AddressAdapter(Context context, List<AddressModel> addressList, OnAddressItemClickListener itemClickListener) {
        this.context = context;
        this.addressList = addressList;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return addressList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_profile, parent, false);
        // Runs once per created holder and replaces the shared dialog. The dialog is not
        // cancelable, so the user can't dismiss it while a delete request is pending.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(R.string.loading));
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int pos) {
        // Both click listeners are set again on every bind, so a recycled row's icons act on the
        // address now at this position, captured here.
        AddressModel address = addressList.get(pos);
        viewHolder.tvAddress.setText(address.getAddress());
        viewHolder.ivDeleteAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtil.showConfirmationDialog("Hapus Alamat",
                        "Anda yakin ingin menghapus alamat ini?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Shown before the request and dismissed in each callback path,
                                // including error replies and network failures.
                                progressDialog.show();

                                // The body is a plain string map, and the token and user id are
                                // read from StoragePreference when the user confirms.
                                HashMap<String, String> params = new HashMap<>();
                                params.put("id", address.getId());
                                params.put("timestamp", "123");
                                params.put("token", StoragePreference.getInstance(context).getString("user_token"));
                                params.put("user_id", StoragePreference.getInstance(context).getString("user_uuid"));
                                // keep the user token out of the log
                                HashMap<String, String> logParams = new HashMap<>(params);
                                logParams.remove("token");
                                LogUtil.d(TAG, "Params Set Notify : " + logParams.toString());
                                ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
                                Call<StandardResponse> call = apiService.removeAddress(params);
                                call.enqueue(new Callback<StandardResponse>() {
                                    @Override
                                    public void onResponse(Call<StandardResponse> call, Response<StandardResponse> response) {
                                        if (response.isSuccessful()) {
                                            StandardResponse standardResponse = response.body();
                                            // A 2xx reply still counts as a failure unless its
                                            // message is exactly "success"; any other message is
                                            // shown to the user as it came.
                                            if (standardResponse.getMessage().equals("success")) {
                                                itemClickListener.onItemClicked(address);
                                            } else {
                                                Toast.makeText(context, standardResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            // Non-2xx replies go through ErrorUtils to get a
                                            // message to show from the response.
                                            Toast.makeText(context, ErrorUtils.parseResponseError(response).getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                        progressDialog.dismiss();
                                    }

                                    @Override
                                    public void onFailure(Call<StandardResponse> call, Throwable t) {
                                        Toast.makeText(context, ErrorUtils.parseRetrofitFailure(t), Toast.LENGTH_SHORT).show();
                                        progressDialog.dismiss();
                                    }
                                });
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel only closes the confirmation; no request is made.
                                dialog.dismiss();
                            }
                        }, context);
            }
        });
        viewHolder.ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the row's address as the "address" extra and starts the screen without
                // waiting for a result; this adapter does not update the row afterwards.
                Intent intent = new Intent(context, AddAddressActivity.class);
                intent.putExtra("address", address);
                context.startActivity(intent);
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivDeleteAddress, ivEdit;
        TextView tvAddress;
        RelativeLayout linearParentAddress;
        ViewHolder(View itemView) {
            super(itemView);
            ivDeleteAddress = (ImageView) itemView.findViewById(R.id.ivDeleteAddress);
            tvAddress = (TextView) itemView.findViewById(R.id.tvAddress);
            ivEdit = (ImageView) itemView.findViewById(R.id.ivEdit);
            linearParentAddress = (RelativeLayout) itemView.findViewById(R.id.linearParentAddress);
        }
    }
}
