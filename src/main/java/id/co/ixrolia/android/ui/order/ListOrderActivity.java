/*
 * Shows the orders of the user whose id and token are kept in StoragePreference. Each time the
 * screen resumes, and whenever the refresh button is tapped, getListOrder sends those values
 * through the Retrofit ApiInterface and fills a RecyclerView with a ListOrderAdapter. Four views
 * share the screen state: a progress bar while a request runs, the list, an empty-list message,
 * and a refresh button that appears only after an error message, HTTP error or failure. onCreate
 * must run first because it binds those views and the context that getListOrder and its callback
 * use. Back and the toolbar's up arrow both finish the activity.
 */
package id.co.ixrolia.android.ui.order;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.api.ApiClient;
import id.co.ixrolia.android.api.ApiInterface;
import id.co.ixrolia.android.data.StoragePreference;
import id.co.ixrolia.android.model.request.ListOrderResponse;
import id.co.ixrolia.android.util.ErrorUtils;
import id.co.ixrolia.android.util.LogUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListOrderActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = ListOrderActivity.class.getSimpleName();

    private Context context;
    private TextView textNoOrder;
    private RecyclerView rvListOrder;
    private ProgressBar pbListOrder;
    private Button btnRefresh;

    /**
     * Loading here rather than in onCreate reloads the list each time the user returns, e.g. after
     * closing the order detail screen that ListOrderAdapter opens. onResume always follows
     * onCreate, so the views are already bound.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getListOrder();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_order);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Kept as a field so the anonymous Retrofit callback and the adapter get the activity as
        // their context.
        context = this;

        textNoOrder = findViewById(R.id.textNoOrder);
        rvListOrder = findViewById(R.id.rvListOrder);
        pbListOrder = findViewById(R.id.pbListOrder);
        btnRefresh = (Button) findViewById(R.id.btnRefresh);
        // The activity itself is the listener; onClick dispatches on the view id.
        btnRefresh.setOnClickListener(this);
    }

    /**
     * Starts by putting the screen into the loading state and hiding every other view. After that,
     * only the branch the response takes decides what becomes visible.
     */
    private void getListOrder() {
        pbListOrder.setVisibility(View.VISIBLE);
        rvListOrder.setVisibility(View.GONE);
        btnRefresh.setVisibility(View.GONE);
        textNoOrder.setVisibility(View.GONE);

        HashMap<String, String> params = new HashMap<>();
        // The user id and token are read from StoragePreference under user_uuid and user_token on
        // every request, so values stored after onCreate are still picked up.
        params.put("user_id", StoragePreference
                .getInstance(context)
                .getString("user_uuid"));
        params.put("timestamp", "123");
        params.put("token", StoragePreference
                .getInstance(context)
                .getString("user_token"));

        // Only the user id is written to the log; the token is not included.
        LogUtil.d(TAG, "Params get list Order : user_id=" + params.get("user_id"));

        // Retrofit's create builds a new service proxy on each call of this method.
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<ListOrderResponse> call = apiService.getListOrder(params);
        // enqueue runs the request off the main thread. Retrofit on Android delivers onResponse
        // and onFailure on the main thread, which is why the callbacks can change views directly.
        call.enqueue(new Callback<ListOrderResponse>() {
            @Override
            public void onResponse(Call<ListOrderResponse> call,
                                   Response<ListOrderResponse> response) {
                // isSuccessful means an HTTP 2xx status; a 2xx body can still carry a non-success
                // message, which is handled below.
                if (response.isSuccessful()) {
                    ListOrderResponse listOrderResponse = response.body();
                    // Only the exact message success counts. Any other message is shown in a long
                    // toast and the refresh button is offered.
                    if (listOrderResponse.getMessage().equals("success")) {
                        // Each successful load creates a new adapter and layout manager, replacing
                        // the previous list. An empty data list shows textNoOrder instead and does
                        // not offer the refresh button.
                        if (listOrderResponse.getData().size() > 0) {
                            ListOrderAdapter listOrderAdapter = new ListOrderAdapter(context,
                                    listOrderResponse.getData());
                            rvListOrder.setLayoutManager(new LinearLayoutManager(context));
                            rvListOrder.setAdapter(listOrderAdapter);
                            pbListOrder.setVisibility(View.GONE);
                            rvListOrder.setVisibility(View.VISIBLE);
                        } else {
                            textNoOrder.setVisibility(View.VISIBLE);
                            pbListOrder.setVisibility(View.GONE);
                            rvListOrder.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(context, listOrderResponse.getMessage(), Toast.LENGTH_LONG).show();
                        pbListOrder.setVisibility(View.GONE);
                        rvListOrder.setVisibility(View.GONE);
                        btnRefresh.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On a non-2xx status, ErrorUtils parses the error body and its message is
                    // shown.
                    Toast.makeText(context,
                            ErrorUtils.parseResponseError(response).getMessage(),
                            Toast.LENGTH_SHORT).show();
                    pbListOrder.setVisibility(View.GONE);
                    rvListOrder.setVisibility(View.GONE);
                    btnRefresh.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ListOrderResponse> call, Throwable t) {
                // Called when no HTTP response arrived at all, e.g. on a network error; ErrorUtils
                // turns the throwable into the toast text.
                Toast.makeText(context,
                        ErrorUtils.parseRetrofitFailure(t),
                        Toast.LENGTH_SHORT).show();
                pbListOrder.setVisibility(View.GONE);
                rvListOrder.setVisibility(View.GONE);
                btnRefresh.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the refresh button is registered with this listener, so other ids fall through the
        // switch.
        int id = v.getId();
        switch (id) {
            case R.id.btnRefresh:
                getListOrder();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes this screen; the toolbar up arrow also routes here.
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true marks the up arrow as handled; any other item returns false and is left to other
        // handlers.
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }
}
