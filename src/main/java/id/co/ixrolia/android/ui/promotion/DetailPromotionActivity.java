/*
 * Shows one promotion in detail: a title built from its type, the description, the expiry date,
 * the voucher code, an image, and a control that copies the voucher code to the clipboard.
 * onCreate picks the source of the data. A Promotion parcelled in the intent under "promotion" is
 * bound at once by setData. A bare "uuid" string is instead stored as the voucher code of an empty
 * Promotion, and getListPromotion fetches the whole list and binds the first entry whose voucher
 * code or name equals it. With neither extra the screen closes, and the promotion field is the
 * state that setData reads and the fetch replaces.
 */
package id.co.ixrolia.android.ui.promotion;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.api.ApiClient;
import id.co.ixrolia.android.api.ApiInterface;
import id.co.ixrolia.android.model.request.Promotion;
import id.co.ixrolia.android.model.request.PromotionResponse;
import id.co.ixrolia.android.util.DateUtil;
import id.co.ixrolia.android.util.ErrorUtils;
import id.co.ixrolia.android.util.Helper;
import id.co.ixrolia.android.util.ResourcesUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailPromotionActivity extends AppCompatActivity {

    /**
     * Promotion read by setData and the copy listener; on the uuid path it holds only the lookup
     * key until a match replaces it.
     */
    private Promotion promotion;
    private Toolbar toolbar;
    private ImageView image;
    private TextView tvTitle;
    private TextView tvDescription;
    private TextView tvValidUntil;
    private TextView tvVoucherCode;
    private TextView tvCopy;
    /**
     * The activity itself, kept so the anonymous listener and callback classes can reach a
     * Context.
     */
    private Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        image = (ImageView) findViewById(R.id.image);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        tvValidUntil = (TextView) findViewById(R.id.tvValidUntil);
        tvVoucherCode = (TextView) findViewById(R.id.tvVoucherCode);
        tvCopy = (TextView) findViewById(R.id.tvCopy);
        // Assigned before the branches below because setData and the network callback both use it.
        context = this;

        // The parcelled promotion wins; "uuid" is only consulted when that extra is absent.
        if (getIntent().getExtras().getParcelable("promotion") != null) {
            promotion = getIntent().getExtras().getParcelable("promotion");
            setData();
        } else if (getIntent().getExtras().getString("uuid") != null) {
            // Carries only the key to search for; setData is not called here, so the views stay
            // unbound until the fetch finds a match.
            promotion = new Promotion();
            promotion.setVoucherCode(getIntent().getExtras().getString("uuid"));
            getListPromotion();
        } else
            finish();
    }

    private void setData() {
        // Toolbar setup lives in setData, so on the uuid path the action bar is installed only
        // after a match arrives.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            Drawable upArrow = ResourcesUtil.getDrawable(context, R.drawable.abc_ic_ab_back_material);
            // SRC_ATOP keeps the arrow's shape and alpha but paints it charcoal grey.
            upArrow.setColorFilter(getResources().getColor(R.color.charcoal_grey), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        // The null is replaced in the promotion itself so the type 2 branch can parse it; a null
        // discount shows as "Discount 0%" or as Helper.formatPrice(0.0).
        if (promotion.getDiscount() == null)
            promotion.setDiscount("0");

        // Type picks the title suffix: 1 shows the discount as a percent, so name "Raya" with
        // discount "15" gives "Raya : Discount 15%"; 2 parses the discount as a double and formats
        // it as a price; 3 is fixed text; any other type leaves tvTitle unchanged.
        if (promotion.getType() == 1) {
            tvTitle.setText(promotion.getName() + " : Discount " + promotion.getDiscount() + "%");
        } else if (promotion.getType() == 2) {
            tvTitle.setText(promotion.getName() + " : Cashback " + Helper.formatPrice(Double.valueOf(promotion.getDiscount())));
        } else if (promotion.getType() == 3) {
            tvTitle.setText(promotion.getName() + " : Free Delivery");
        }
        tvDescription.setText(promotion.getDescription());
        // The expiry date is reformatted by DateUtil.dateFormatColomToSpace and inserted into the
        // detail_promotion_text_valid format string.
        tvValidUntil.setText(getString(R.string.detail_promotion_text_valid, DateUtil.dateFormatColomToSpace(promotion.getExpiredDate())));
        tvVoucherCode.setText(promotion.getVoucherCode());
        // The image path is appended to a fixed base URL; the default mipmap shows while loading
        // and on error, and DiskCacheStrategy.SOURCE caches the downloaded source data.
        Glide.with(context).load("http://203.0.113.10/ixrolia/" + promotion.getImage()).error(R.mipmap.img_default).placeholder(R.mipmap.img_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(image);

        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The listener reads the promotion field at click time; the clip label is the same
                // text as the toast.
                ClipData clip = ClipData.newPlainText("Voucher code copied", promotion.getVoucherCode());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "Voucher code copied", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //get list promotion from API and show the one matching the voucher code
    private void getListPromotion() {
        final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Call<PromotionResponse> call = apiService.getListPromo();

        // Retrofit runs the request off the main thread and delivers the result to the callback on
        // the main thread.
        call.enqueue(new Callback<PromotionResponse>() {
            @Override
            public void onResponse(Call<PromotionResponse> call, Response<PromotionResponse> response) {
                // A reply after the screen was closed binds nothing.
                if (isFinishing()) return;
                // A non-2xx reply shows the parsed error message but leaves the screen open,
                // unlike an empty list or a transport failure.
                if (response.isSuccessful()) {
                    PromotionResponse promotionResponse = response.body();
                    if (promotionResponse.getResults().size() > 0) {
                        List<Promotion> promotions = promotionResponse.getResults();
                        int lenPromotion = promotions.size();
                        boolean isFound = false;
                        for (int i = 0; i < lenPromotion; i++) {
                            // Each entry is compared by voucher code or by name, so key "ABC"
                            // matches an entry named "ABC" even if its code differs; the first
                            // match in list order wins and the break stops the search.
                            if (promotions.get(i).getVoucherCode().equals(promotion.getVoucherCode()) || promotions.get(i).getName().equals(promotion.getVoucherCode())) {
                                promotion = promotions.get(i);
                                // Called after the field is replaced, so the views show the
                                // fetched entry rather than the key-only placeholder.
                                setData();
                                isFound = true;
                                break;
                            }
                        }
                        // With no match the screen closes, as with an empty list.
                        if (!isFound) {
                            Toast.makeText(DetailPromotionActivity.this, "No promotion.", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(DetailPromotionActivity.this, "No promotion.", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    Toast.makeText(context, ErrorUtils.parseResponseError(response).getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<PromotionResponse> call, Throwable t) {
                // Transport failure: ErrorUtils.parseRetrofitFailure supplies the message, then
                // the screen closes.
                Toast.makeText(context, ErrorUtils.parseRetrofitFailure(t), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow (android.R.id.home) goes through onBackPressed so it closes the
        // screen like back; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
