/*
 * Fetches the promotion list and shows it in a RecyclerView, with a progress bar while loading, a
 * "no promotion" text for an empty result and a refresh button after an error or failure. onCreate
 * sets up the toolbar and views and starts the first fetch; the refresh button, handled in
 * onClick, runs the same fetch again. Each call to getListPromotion first switches the views to
 * the loading state, and the callback then leaves exactly one of three end states: list shown,
 * empty text shown, or refresh button shown.
 */
package id.co.ixrolia.android.ui.promotion;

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
import id.co.ixrolia.android.model.request.PromotionResponse;
import id.co.ixrolia.android.util.ErrorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListPromotionActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();
    private TextView tvNoPromotion;
    private RecyclerView rvListPromotion;
    private ProgressBar pbListPromotion;
    private Button btnRefresh;
    /**
     * The activity itself, kept so the anonymous callback can build the adapter and toasts.
     */
    private Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_promotion);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        context = this;
        tvNoPromotion = (TextView) findViewById(R.id.tvNoPromotion);
        rvListPromotion = (RecyclerView) findViewById(R.id.rvListPromotion);
        pbListPromotion = (ProgressBar) findViewById(R.id.pbListPromotion);
        btnRefresh = (Button) findViewById(R.id.btnRefresh);

        // The click listener is attached after the first fetch starts; the button is hidden until
        // a fetch ends in error or failure.
        getListPromotion();
        btnRefresh.setOnClickListener(this);
    }

    //get list promotion from API
    private void getListPromotion() {
        //open progress bar
        pbListPromotion.setVisibility(View.VISIBLE);
        // Only the list and button are hidden here; tvNoPromotion is left as it is.
        rvListPromotion.setVisibility(View.GONE);
        btnRefresh.setVisibility(View.GONE);

        final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Call<PromotionResponse> call = apiService.getListPromo();

        call.enqueue(new Callback<PromotionResponse>() {
            @Override
            public void onResponse(Call<PromotionResponse> call, Response<PromotionResponse> response) {
                if (response.isSuccessful()) {
                    PromotionResponse promotionResponse = response.body();
                    if (promotionResponse.getResults().size() > 0) {
                        // A new adapter and layout manager are set on each successful load,
                        // replacing whatever the previous load installed; the refresh button stays
                        // hidden.
                        ListPromotionAdapter listPromotionAdapter = new ListPromotionAdapter(context, promotionResponse.getResults());
                        rvListPromotion.setLayoutManager(new LinearLayoutManager(context));
                        rvListPromotion.setAdapter(listPromotionAdapter);

                        pbListPromotion.setVisibility(View.GONE);
                        rvListPromotion.setVisibility(View.VISIBLE);
                    } else {
                        // On an empty result the refresh button is hidden too, so this state
                        // offers no way to reload.
                        tvNoPromotion.setVisibility(View.VISIBLE);
                        pbListPromotion.setVisibility(View.GONE);
                        rvListPromotion.setVisibility(View.GONE);
                        btnRefresh.setVisibility(View.GONE);
                    }
                } else {
                    // Server error: the parsed message is shown and the refresh button appears so
                    // the user can retry.
                    Toast.makeText(context, ErrorUtils.parseResponseError(response).getMessage(), Toast.LENGTH_SHORT).show();
                    pbListPromotion.setVisibility(View.GONE);
                    rvListPromotion.setVisibility(View.GONE);
                    btnRefresh.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<PromotionResponse> call, Throwable t) {
                // A transport failure ends in the same state as a server error, with the message
                // from ErrorUtils.parseRetrofitFailure.
                Toast.makeText(context, ErrorUtils.parseRetrofitFailure(t), Toast.LENGTH_SHORT).show();
                pbListPromotion.setVisibility(View.GONE);
                rvListPromotion.setVisibility(View.GONE);
                btnRefresh.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // btnRefresh is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.btnRefresh:
                getListPromotion();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than the up arrow return false directly instead of going to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return false;
        }
    }
}
