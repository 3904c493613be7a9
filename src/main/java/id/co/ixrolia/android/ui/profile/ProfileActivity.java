/*
 * Shows the signed-in user's profile from values kept in StoragePreference, lets the user open a
 * password-change form, and lists saved addresses fetched from the server and cached in Realm.
 * onResume refills the name, email and phone fields and calls getAddress, so the screen is
 * refreshed each time it comes back to the front. getAddress and changePassword each build a
 * parameter map from the stored uuid and token, enqueue a Retrofit call, and update the views in
 * its callbacks. Each time the address list is shown, it comes from a Realm query, so cached rows
 * still appear when a request fails. Logging out blanks the stored user values and closes the
 * screen.
 */
package id.co.ixrolia.android.ui.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.api.ApiClient;
import id.co.ixrolia.android.api.ApiInterface;
import id.co.ixrolia.android.data.StoragePreference;
import id.co.ixrolia.android.model.realm.AddressModel;
import id.co.ixrolia.android.model.request.ListAddressResponse;
import id.co.ixrolia.android.model.request.StandardResponse;
import id.co.ixrolia.android.ui.checkout.AddAddressActivity;
import id.co.ixrolia.android.util.ErrorUtils;
import id.co.ixrolia.android.util.LogUtil;
import id.co.ixrolia.android.util.ViewUtil;
import id.co.ixrolia.android.view.SimpleDividerItemDecoration;

import io.realm.Realm;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for its own views and as the item listener handed to every
 * AddressAdapter it creates.
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener, AddressAdapter.OnAddressItemClickListener {
    /**
     * Log tag taken from the runtime class name, so a subclass would log under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    private TextView tvName;
    private TextView tvEdit;
    private TextView tvChangePassword;
    private LinearLayout llChangePassword;
    private RecyclerView rvListAddress;
    private ProgressBar pbListAddress;
    private Button btnRefresh;
    private TextView tvPhoneNumber;
    private TextView tvEmail;
    /**
     * Holds this activity once onCreate runs; used for preferences, intents, toasts' dialogs and
     * adapters, including inside the callbacks.
     */
    private Context context;
    /**
     * Opened in onCreate and shared by both address callbacks, which rewrite and then query the
     * cached AddressModel rows.
     */
    private Realm realm;
    /**
     * Set to true when the password form opens and back to false after a successful change.
     */
    private boolean isChangePasswordModeActive = false;
    /**
     * Normal-mode password field; it is hidden while the three fields inside llChangePassword are
     * shown.
     */
    private EditText etPassword;
    private EditText etOldPassword;
    private EditText etNewPassword;
    private EditText etConfirmNewPassword;
    private TextView tvChange;
    private ImageView ivChange;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        context = this;
        // Realm must be ready here because onResume, which always follows onCreate, immediately
        // calls getAddress whose callbacks use it.
        realm = Realm.getDefaultInstance();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvName = (TextView) findViewById(R.id.tvName);
        tvEdit = (TextView) findViewById(R.id.tvEdit);
        llChangePassword = (LinearLayout) findViewById(R.id.llChangePassword);
        tvChangePassword = (TextView) findViewById(R.id.tvChangePassword);
        rvListAddress = (RecyclerView) findViewById(R.id.rvListAddress);
        pbListAddress = (ProgressBar) findViewById(R.id.pbListAddress);
        btnRefresh = (Button) findViewById(R.id.btnRefresh);
        tvPhoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etOldPassword = (EditText) findViewById(R.id.etOldPassword);
        etNewPassword = (EditText) findViewById(R.id.etNewPassword);
        etConfirmNewPassword = (EditText) findViewById(R.id.etConfirmNewPassword);
        tvChange = (TextView) findViewById(R.id.tvChange);
        ivChange = (ImageView) findViewById(R.id.ivChange);
        TextView tvAddAddres = (TextView) findViewById(R.id.tvAddAddres);

        // The RecyclerView draws no rows until it has a layout manager; the adapter itself is only
        // attached later, in getAddress's callbacks.
        rvListAddress.setLayoutManager(new LinearLayoutManager(context));
        setSupportActionBar(toolbar);

        // The guard keeps enabling the Up arrow from throwing if no action bar is available.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Only these five views route taps into onClick below; each case there matches one of
        // their ids.
        tvAddAddres.setOnClickListener(this);
        tvChangePassword.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        tvChange.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running both loads here rather than in onCreate means values changed while another
        // screen was on top, such as after the edit or add-address screens, show up on return.
        setProfile();
        getAddress();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly; the Up arrow and the logout confirmation both end up here.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true and is cleared only for ids not listed, letting the default handling see
        // menu items this screen doesn't own.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_logout:
                ViewUtil.showConfirmationDialog(getString(R.string.log_out), getString(R.string.profile_activity_alert_log_out), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logout sets is_login to false and overwrites each stored user value with
                        // an empty string; setProfile reads these same keys, so they must stay in
                        // step with it.
                        StoragePreference.getInstance(context).storeBoolean("is_login", false);
                        StoragePreference.getInstance(context).storeString("user_token", "");
                        StoragePreference.getInstance(context).storeString("user_uuid", "");
                        StoragePreference.getInstance(context).storeString("user_picture", "");
                        StoragePreference.getInstance(context).storeString("user_name", "");
                        StoragePreference.getInstance(context).storeString("user_last_name", "");
                        StoragePreference.getInstance(context).storeString("user_email", "");
                        StoragePreference.getInstance(context).storeString("user_phone_number", "");
                        StoragePreference.getInstance(context).storeString("user_banner", "");

                        // The dialog is dismissed before the activity finishes; the negative
                        // button below only dismisses and leaves the user signed in.
                        dialog.dismiss();
                        onBackPressed();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, context);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAddAddres:
                startActivity(new Intent(context, AddAddressActivity.class));
                break;
            case R.id.tvChange:
                // Swaps the single password field for the three-field form and shows
                // tvChangePassword as its submit control; the success callback in changePassword
                // reverses exactly these visibility changes.
                tvChange.setVisibility(View.GONE);
                ivChange.setVisibility(View.GONE);
                tvChangePassword.setVisibility(View.VISIBLE);
                isChangePasswordModeActive = true;
                etPassword.setVisibility(View.GONE);
                llChangePassword.setVisibility(View.VISIBLE);
                break;
            case R.id.tvChangePassword:
                // Values are trimmed, so "  abc  " is sent as "abc" and a password of only spaces
                // counts as empty.
                String oldPassword = etOldPassword.getText().toString().trim();
                String newPassword = etNewPassword.getText().toString().trim();
                String confirmNewPassword = etConfirmNewPassword.getText().toString().trim();

                // Every check below runs on its own rather than stopping at the first, so each bad
                // field shows its error in the same tap.
                boolean isNextProcess = true;
                if (oldPassword.equals("")) {
                    isNextProcess = false;
                    etOldPassword.setError(getString(R.string.required));
                }
                if (newPassword.equals("")) {
                    isNextProcess = false;
                    etNewPassword.setError(getString(R.string.required));
                } else if (newPassword.length() < getResources().getInteger(R.integer.min_password_length)) {
                    isNextProcess = false;
                    etNewPassword.setError(getString(R.string.error_password_limit, getResources().getInteger(R.integer.min_password_length)));
                }
                if (confirmNewPassword.equals("")) {
                    isNextProcess = false;
                    etConfirmNewPassword.setError(getString(R.string.required));
                }
                // Runs even when confirmation is empty: with new "secret1" and confirm "", the
                // "required" error set above is replaced by this mismatch message, while two empty
                // fields are equal and keep only the "required" errors.
                if (!newPassword.equals(confirmNewPassword)) {
                    isNextProcess = false;
                    etConfirmNewPassword.setError(getString(R.string.profile_activity_toast_password_not_valid));
                }
                // The request goes out only when all checks pass; otherwise the field errors stay
                // visible and nothing is sent.
                if (isNextProcess) {
                    changePassword(oldPassword, newPassword);
                }
                break;
            case R.id.tvEdit:
                startActivity(new Intent(context, EditProfileActivity.class));
                break;
            case R.id.btnRefresh:
                getAddress();
                break;
        }
    }

    /**
     * Sends the old and new password with the stored uuid and token; the result is reported only
     * through toasts and by closing the form on success.
     */
    private void changePassword(String oldPassword, String newPassword) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", StoragePreference.getInstance(context).getString("user_uuid"));
        params.put("timestamp", "123");
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        params.put("token", StoragePreference.getInstance(context).getString("user_token"));

        // Only the keys are logged; values include passwords and the session token
        LogUtil.d(TAG, "Params get address : " + params.keySet().toString());

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<StandardResponse> call = apiService.changePassword(params);
        call.enqueue(new Callback<StandardResponse>() {
            @Override
            public void onResponse(Call<StandardResponse> call, Response<StandardResponse> response) {
                // isSuccessful covers HTTP 2xx only; even then the change counts as done only when
                // the body's message is exactly "success".
                if (response.isSuccessful()) {
                    StandardResponse standardResponse = response.body();
                    if (standardResponse.getMessage().equals("success")) {
                        // Clears all three fields so the typed passwords don't remain when the
                        // form is opened again.
                        etConfirmNewPassword.setText("");
                        etNewPassword.setText("");
                        etOldPassword.setText("");
                        isChangePasswordModeActive = false;
                        llChangePassword.setVisibility(View.GONE);
                        etPassword.setVisibility(View.VISIBLE);
                        tvChange.setVisibility(View.VISIBLE);
                        ivChange.setVisibility(View.VISIBLE);
                        tvChangePassword.setVisibility(View.GONE);
                        Toast.makeText(ProfileActivity.this, getString(R.string.profile_activity_toast_password_changed), Toast.LENGTH_SHORT).show();
                    } else {
                        // A 2xx reply with any other message shows the server's own message text.
                        Toast.makeText(ProfileActivity.this, standardResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Non-2xx replies carry their message in the error body, which ErrorUtils
                    // parses.
                    Toast.makeText(ProfileActivity.this, ErrorUtils.parseResponseError(response).getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<StandardResponse> call, Throwable t) {
                // Reached when no usable response arrives, such as a network or conversion
                // failure; ErrorUtils turns the throwable into the toast text.
                Toast.makeText(ProfileActivity.this, ErrorUtils.parseRetrofitFailure(t), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setProfile() {
        // Fills the full_name format string with the stored first and last names as its two
        // arguments.
        tvName.setText(getString(R.string.full_name,
                StoragePreference.getInstance(context).getString("user_name"),
                StoragePreference.getInstance(context).getString("user_last_name")));
        tvEmail.setText(StoragePreference.getInstance(context).getString("user_email"));
        tvPhoneNumber.setText(StoragePreference.getInstance(context).getString("user_phone_number"));
    }

    /**
     * Shows the progress bar and hides the list and refresh button first; every callback branch
     * hides the progress bar again and shows either the list or the refresh button.
     */
    private void getAddress() {
        pbListAddress.setVisibility(View.VISIBLE);
        rvListAddress.setVisibility(View.GONE);
        btnRefresh.setVisibility(View.GONE);

        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", StoragePreference.getInstance(context).getString("user_uuid"));
        params.put("timestamp", "123");
        params.put("token", StoragePreference.getInstance(context).getString("user_token"));

        // Only the keys are logged; the token value stays out of the log
        LogUtil.d(TAG, "Params get address : " + params.keySet().toString());

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<ListAddressResponse> call = apiService.getAddress(params);
        call.enqueue(new Callback<ListAddressResponse>() {
            @Override
            public void onResponse(Call<ListAddressResponse> call, Response<ListAddressResponse> response) {
                boolean isSuccess = false;
                if (response.isSuccessful()) {
                    ListAddressResponse listAddressResponse = response.body();
                    if (listAddressResponse.getMessage().equals("success")) {
                        // Deleting all cached rows and copying in the server list inside one
                        // transaction makes the cache match the server exactly, so addresses
                        // removed remotely disappear locally too.
                        realm.beginTransaction();
                        realm.where(AddressModel.class).findAll().deleteAllFromRealm();
                        realm.copyToRealmOrUpdate(listAddressResponse.getData());
                        realm.commitTransaction();
                        isSuccess = true;
                    }
                }

                // Queried after the transaction, so on success it holds the fresh rows; for
                // non-2xx replies or a message other than "success" it still holds the previous
                // cache.
                List<AddressModel> addressModelList = realm.where(AddressModel.class).findAll();
                if (isSuccess) {
                    // A new adapter is built on each load rather than updating the old one, so the
                    // list always reflects this query's result.
                    AddressAdapter addressAdapter = new AddressAdapter(context, addressModelList, ProfileActivity.this);
                    rvListAddress.setAdapter(addressAdapter);
                    // One divider, however often the list is loaded again.
                    if (rvListAddress.getItemDecorationCount() == 0)
                        rvListAddress.addItemDecoration(new SimpleDividerItemDecoration(context));

                    pbListAddress.setVisibility(View.GONE);
                    rvListAddress.setVisibility(View.VISIBLE);
                    btnRefresh.setVisibility(View.GONE);
                } else {
                    // For example, opening the screen for the first time with no server reply and
                    // nothing cached shows only the refresh button, whose tap runs getAddress
                    // again.
                    if (addressModelList.size() == 0) {
                        pbListAddress.setVisibility(View.GONE);
                        rvListAddress.setVisibility(View.GONE);
                        btnRefresh.setVisibility(View.VISIBLE);
                    } else {
                        // Falls back to the cached rows, so a failed refresh still shows the last
                        // known addresses.
                        AddressAdapter addressAdapter = new AddressAdapter(context, addressModelList, ProfileActivity.this);
                        rvListAddress.setAdapter(addressAdapter);
                        // One divider, however often the list is loaded again.
                        if (rvListAddress.getItemDecorationCount() == 0)
                            rvListAddress.addItemDecoration(new SimpleDividerItemDecoration(context));

                        pbListAddress.setVisibility(View.GONE);
                        rvListAddress.setVisibility(View.VISIBLE);
                        btnRefresh.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ListAddressResponse> call, Throwable t) {
                // A transport failure takes the same fallback as a non-success reply: cached rows
                // if any, otherwise the refresh button.
                List<AddressModel> addressModelList = realm.where(AddressModel.class).findAll();
                if (addressModelList.size() == 0) {
                    pbListAddress.setVisibility(View.GONE);
                    rvListAddress.setVisibility(View.GONE);
                    btnRefresh.setVisibility(View.VISIBLE);
                } else {
                    AddressAdapter addressAdapter = new AddressAdapter(context, addressModelList, ProfileActivity.this);
                    rvListAddress.setAdapter(addressAdapter);
                    // One divider, however often the list is loaded again.
                    if (rvListAddress.getItemDecorationCount() == 0)
                        rvListAddress.addItemDecoration(new SimpleDividerItemDecoration(context));

                    pbListAddress.setVisibility(View.GONE);
                    rvListAddress.setVisibility(View.VISIBLE);
                    btnRefresh.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onItemClicked(AddressModel address) {
        getAddress();
    }
}
