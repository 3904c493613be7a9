/*
 * Lists the user's saved addresses during checkout and tracks which one is selected. Each time the
 * fragment resumes, or the refresh button is tapped, getAddress sends the stored user uuid and
 * token to the address endpoint. It then replaces every cached AddressModel in Realm with the
 * returned list and builds a new adapter. The selection comes from the hosting CheckOutActivity if
 * it already holds one, otherwise from the address id stored under "user_address", and otherwise
 * from the first entry. Taps in the adapter call back into onItemClicked, which updates the public
 * addressModel field; the host must be a CheckOutActivity, because the response handler casts to
 * it.
 */
package id.co.ixrolia.android.ui.checkout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.api.ApiClient;
import id.co.ixrolia.android.api.ApiInterface;
import id.co.ixrolia.android.data.StoragePreference;
import id.co.ixrolia.android.model.realm.AddressModel;
import id.co.ixrolia.android.model.request.ListAddressResponse;
import id.co.ixrolia.android.ui.checkout.address.AddressAdapter;
import id.co.ixrolia.android.util.ErrorUtils;
import id.co.ixrolia.android.view.SimpleDividerItemDecoration;

import io.realm.Realm;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddressFragment extends Fragment implements View.OnClickListener, AddressAdapter.OnAddressItemClickListener {

    private RecyclerView rvListAddress;
    private ProgressBar pbListAddress;
    private Button btnRefresh;

    /**
     * Replaced with a new instance on every successful non-empty load, so it stays null until the
     * first such load.
     */
    private AddressAdapter addressAdapter;
    /**
     * Opened in onCreateView and used inside the Retrofit callback, which on Android runs on the
     * main thread.
     */
    private Realm realm;
    /**
     * Captured once in onCreateView and used for toasts and preferences even when the callback
     * runs after getActivity() has become null.
     */
    private Context context;

    /**
     * The address currently chosen in this fragment, left public for other code to read; it is set
     * on each load and on each item tap.
     */
    public AddressModel addressModel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_address, container, false);
        context = getActivity();
        getActivity().setTitle(getString(R.string.address_fragment_title));

        realm = Realm.getDefaultInstance();
        LinearLayout linearAddAddress = (LinearLayout) v.findViewById(R.id.linearAddAddress);
        rvListAddress = (RecyclerView) v.findViewById(R.id.rvListAddress);
        pbListAddress = (ProgressBar) v.findViewById(R.id.pbListAddress);
        btnRefresh = (Button) v.findViewById(R.id.btnRefresh);

        btnRefresh.setOnClickListener(this);

        linearAddAddress.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btnRefresh:
                getAddress();
                break;
            case R.id.linearAddAddress:
                startActivity(new Intent(getActivity(), AddAddressActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getAddress();
    }

    private void getAddress() {
        // Only the progress bar shows while the request is in flight; each response branch below
        // then decides between the list and the refresh button.
        pbListAddress.setVisibility(View.VISIBLE);
        rvListAddress.setVisibility(View.GONE);
        btnRefresh.setVisibility(View.GONE);
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", StoragePreference.getInstance(getActivity()).getString("user_uuid"));
        params.put("timestamp", "123");
        params.put("token", StoragePreference.getInstance(getActivity()).getString("user_token"));
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<ListAddressResponse> call = apiService.getAddress(params);
        // Asynchronous, so onResume and onClick return at once and the views change only when a
        // callback runs.
        call.enqueue(new Callback<ListAddressResponse>() {
            @Override
            public void onResponse(Call<ListAddressResponse> call, Response<ListAddressResponse> response) {
                if (response.isSuccessful()) {
                    ListAddressResponse listAddressResponse = response.body();
                    // A successful HTTP status can still carry a failure message in the body;
                    // anything other than "success" is shown in a toast.
                    if (listAddressResponse.getMessage().equals("success")) {
                        // Deleting every cached address before copying inside one transaction
                        // leaves the cache holding exactly the server's list, so addresses gone
                        // from the server vanish locally too.
                        realm.beginTransaction();
                        realm.where(AddressModel.class).findAll().deleteAllFromRealm();
                        realm.copyToRealmOrUpdate(listAddressResponse.getData());
                        realm.commitTransaction();

                        // The fragment may be detached when the response arrives; the cache is
                        // still written, but the views are left alone.
                        if (getActivity() != null) {
                            int numAddress = listAddressResponse.getData().size();
                            // With an empty list no adapter is set, so the list is shown with
                            // whatever adapter an earlier load left, if any.
                            if (numAddress > 0) {
                                // Without an address chosen in the activity, preselect the stored one (or the first)
                                if (((CheckOutActivity) getActivity()).addressModel == null) {
                                    addressModel = listAddressResponse.getData().get(0);
                                    // The loop does not stop at a match, so the last match wins;
                                    // with stored id "7" and ids [3, 7, 9], index 1 is chosen, and
                                    // with no match index 0 stays.
                                    for (int i = 0; i < numAddress; i++) {
                                        if (listAddressResponse.getData().get(i).getId().equals(StoragePreference.getInstance(context).getString("user_address"))) {
                                            addressModel = listAddressResponse.getData().get(i);
                                        }
                                    }
                                    addressAdapter = new AddressAdapter(getActivity(), listAddressResponse.getData(), AddressFragment.this, addressModel.getId());
                                } else {
                                    // Reusing the activity's choice keeps a selection made earlier
                                    // instead of falling back to the stored default.
                                    addressModel = ((CheckOutActivity) getActivity()).addressModel;
                                    addressAdapter = new AddressAdapter(getActivity(), listAddressResponse.getData(), AddressFragment.this, ((CheckOutActivity) getActivity()).addressModel.getId());
                                }

                                rvListAddress.setLayoutManager(new LinearLayoutManager(getActivity()));
                                // One divider, however often the list is loaded again.
                                if (rvListAddress.getItemDecorationCount() == 0)
                                    rvListAddress.addItemDecoration(new SimpleDividerItemDecoration(context));
                                rvListAddress.setAdapter(addressAdapter);
                            }

                            pbListAddress.setVisibility(View.GONE);
                            rvListAddress.setVisibility(View.VISIBLE);
                            btnRefresh.setVisibility(View.GONE);
                        }

                    } else {
                        Toast.makeText(context, listAddressResponse.getMessage(), Toast.LENGTH_LONG).show();
                        pbListAddress.setVisibility(View.GONE);
                        rvListAddress.setVisibility(View.GONE);
                        btnRefresh.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A non-2xx status is turned into a message by ErrorUtils from the error
                    // response.
                    Toast.makeText(context, ErrorUtils.parseResponseError(response).getMessage(), Toast.LENGTH_SHORT).show();
                    pbListAddress.setVisibility(View.GONE);
                    rvListAddress.setVisibility(View.GONE);
                    btnRefresh.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ListAddressResponse> call, Throwable t) {
                // Reached when no usable response arrives, such as a network error, so the refresh
                // button is offered.
                Toast.makeText(context, ErrorUtils.parseRetrofitFailure(t), Toast.LENGTH_SHORT).show();
                pbListAddress.setVisibility(View.GONE);
                rvListAddress.setVisibility(View.GONE);
                btnRefresh.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onItemClicked(AddressModel address) {
        // All rows are redrawn, then the tapped address becomes this fragment's selection; the
        // activity's own addressModel is not changed here.
        addressAdapter.notifyDataSetChanged();
        addressModel = address;
    }
}
