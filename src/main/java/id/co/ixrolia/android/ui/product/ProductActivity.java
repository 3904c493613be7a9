/*
 * Shows one product's detail page and keeps a bowl (cart) stored in Realm in step with it. The
 * intent supplies either a whole Product parcel or only its uuid. The full product is then fetched
 * from the API and drawn into the views, and a side drawer lists the bowl. Every bowl change goes
 * through refreshBowl and then onCartChanged. Together they start the sync service when the user
 * is logged in, re-query Realm and update the badge, total and counter. Checkout first reloads the
 * bowl from the server and checks stock, the minimum order and a phone number before it leaves for
 * checkout or profile.
 */
package id.co.ixrolia.android.ui.product;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.api.ApiClient;
import id.co.ixrolia.android.api.ApiInterface;
import id.co.ixrolia.android.data.StoragePreference;
import id.co.ixrolia.android.helper.Helper;
import id.co.ixrolia.android.model.realm.ItemStock;
import id.co.ixrolia.android.model.realm.Product;
import id.co.ixrolia.android.model.request.ListBowlResponse;
import id.co.ixrolia.android.model.request.ProductDetailResponse;
import id.co.ixrolia.android.model.request.Recipe;
import id.co.ixrolia.android.model.request.StandardResponse;
import id.co.ixrolia.android.service.SyncBowlService;
import id.co.ixrolia.android.ui.authentication.AuthenticationActivity;
import id.co.ixrolia.android.ui.checkout.CheckOutActivity;
import id.co.ixrolia.android.ui.home.product.ProductAdapter;
import id.co.ixrolia.android.ui.product.itembowl.ItemBowlAdapter;
import id.co.ixrolia.android.ui.profile.ProfileActivity;
import id.co.ixrolia.android.util.ErrorUtils;
import id.co.ixrolia.android.util.LogUtil;
import id.co.ixrolia.android.util.ResourcesUtil;
import id.co.ixrolia.android.util.RunUtil;
import id.co.ixrolia.android.util.ViewUtil;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.HashMap;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import retrofit2.Call;
import retrofit2.Callback;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Product activity class
 */
public class ProductActivity extends AppCompatActivity implements
        ProductAdapter.OnProductItemClickListener, ProductAdapter.OnIncreaseDecreaseClickListener,
        ItemBowlAdapter.OnBowlProductItemClickListener, ItemBowlAdapter.OnBowlIncreaseDecreaseClickListener {
    /**
     * Log tag for this class, the runtime class name.
     */
    private final String TAG = getClass().getName();
    private Context context;
    private TextView tvName;
    private DrawerLayout drawerLayout;
    private TextView tvPromo;
    private TextView tvPrice;
    private TextView tvOldPrice;
    private TextView tvFreshDay;
    private TextView tvIncrease;
    private TextView tvDecrease;
    private TextView tvQty;
    private TextView tvTotal;
    private TextView tvSweetness;
    private TextView tvSour;
    private TextView tvCrispy;
    private TextView tvPrice100g;
    private TextView textWeight;
    private TextView tvDescription;
    private TextView tvBenefit;
    private TextView tvNutrion;
    private TextView tvGuidelines;
    private TextView tvAddToCart;
    private TextView textClose;
    private TextView tvIngredient;
    private TextView tvTitleIngredient;
    private TextView tvGrading;
    private View  guidelineLine;
    private View  descLine;
    private View  benefitLine;
    private View  nutritionLine;
    private View  ingridientLine;
    private View  gradingLine;

    private LinearLayout llCounter;
    private LinearLayout llPreOrder;
    private LinearLayout llSweetness;
    private LinearLayout llSour;
    private LinearLayout llCrispy;

    private Button navCheckOut;
    private Button btnNotifyMe;

    private WebView wvDescription;
    private WebView wvNutrion;
    private WebView wvBenefit;
    private WebView wvGuideline;

    private RecyclerView rvProductRecommendation;
    private RecyclerView rvBowl;
    /**
     * Bowl rows: Realm products whose numRealInBowl is above zero, sorted by name. onCartChanged
     * reassigns it on every bowl change, and the swipe handler indexes into it by adapter
     * position.
     */
    private RealmResults<Product> products;
    private ProductAdapter productAdapter;
    private ItemBowlAdapter itemBowlAdapter;

    private ViewPager sliderImageViewPager;
    private CircleIndicator indicator;
    private Toolbar toolbar;
    private Realm realm;
    /**
     * The product on screen. It starts as the intent's parcel or as a bare object holding only an
     * id, and the detail reply replaces it with the server's object. onCartChanged and every click
     * handler read it, so it must be set before initUI runs.
     */
    private Product product = null;

    private ProgressBar pbNotifyMe;
    private ProgressDialog progressDialog;
    /**
     * Badge text kept between updateNotificationsBadge and the next onCreateOptionsMenu, because
     * the menu is rebuilt from scratch after invalidateOptionsMenu.
     */
    private String mNotificationsCount = "0";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        // The stored language, with "in" as the default, is applied before setContentView so the
        // layout is inflated after the change.
        ResourcesUtil.changeLanguage(context, StoragePreference.getInstance(context).getLanguage("language", "in"));
        setContentView(R.layout.activity_detail);

        // The Realm instance behind every bowl query and transaction in this activity.
        realm = Realm.getDefaultInstance();

        tvTitleIngredient = findViewById(R.id.tvTitleIngredient);
        tvIngredient = findViewById(R.id.tvIngredient);
        textClose = findViewById(R.id.textClose);
        llCounter = findViewById(R.id.llCounter);
        btnNotifyMe = findViewById(R.id.btnNotifyMe);
        tvAddToCart = findViewById(R.id.tvAddToCart);

        sliderImageViewPager = findViewById(R.id.sliderImageViewPager);
        indicator = findViewById(R.id.indicator);
        toolbar = findViewById(R.id.toolbar);
        pbNotifyMe = findViewById(R.id.pbNotifyMe);
        tvOldPrice = findViewById(R.id.tvOldPrice);
        // Strikes through the old price, which is shown next to a discounted price.
        tvOldPrice.setPaintFlags(tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        rvProductRecommendation = findViewById(R.id.rvProductRecommendation);
        rvBowl = findViewById(R.id.rvBowl);
        drawerLayout = findViewById(R.id.drawer_layout);
        wvGuideline = findViewById(R.id.wvGuideline);
        wvNutrion = findViewById(R.id.wvNutrion);
        wvBenefit = findViewById(R.id.wvBenefit);
        textWeight = findViewById(R.id.textWeight);
        navCheckOut = findViewById(R.id.navCheckOut);
        tvGrading = findViewById(R.id.tvGrading);

        llPreOrder = findViewById(R.id.llPreOrder);
        tvSweetness = findViewById(R.id.tvSweetness);
        tvSour = findViewById(R.id.tvSour);
        tvCrispy = findViewById(R.id.tvCrispy);
        llSweetness = findViewById(R.id.llSweetness);
        llSour = findViewById(R.id.llSour);
        llCrispy = findViewById(R.id.llCrispy);
        tvDescription = findViewById(R.id.tvDescription);
        tvBenefit = findViewById(R.id.tvBenefit);
        tvNutrion = findViewById(R.id.tvNutrition);
        tvGuidelines = findViewById(R.id.tvGuidelines);

        tvName = findViewById(R.id.tvName);
        tvPromo = findViewById(R.id.tvPromo);
        tvPrice = findViewById(R.id.tvPrice);
        tvOldPrice = findViewById(R.id.tvOldPrice);
        tvPrice100g = findViewById(R.id.tvPrice100g);
        tvFreshDay = findViewById(R.id.tvFreshDay);
        wvDescription = findViewById(R.id.wvDescription);

        tvTotal = findViewById(R.id.tvTotal);
        tvIncrease = findViewById(R.id.tvIncrease);
        tvDecrease = findViewById(R.id.tvDecrease);
        tvQty = findViewById(R.id.tvQty);

        descLine = findViewById(R.id.descLine);
        benefitLine = findViewById(R.id.benefitLine);
        nutritionLine = findViewById(R.id.nutritionLine);
        guidelineLine = findViewById(R.id.guidelineLine);
        ingridientLine = findViewById(R.id.ingridientLine);
        gradingLine = findViewById(R.id.gradingLine);

        // Non-cancelable loading dialog, shown for the whole detail request and dismissed on every
        // reply path.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));

        // Three cases. With a parcel, the UI is built at once from it and then refreshed from the
        // server. With only a uuid, a stub Product carrying just that id is made, and the UI is
        // built only when the detail reply arrives. With neither, the activity finishes and
        // returns, so the log line below never reads a null product.
        product = getIntent().getExtras().getParcelable("product");
        if (product != null) {
            initUI();
            getDetailProduct();
        } else if (getIntent().getExtras().getString("uuid") != null) {
            product = new Product();
            product.setId(getIntent().getExtras().getString("uuid"));
            getDetailProduct();
        } else {
            finish();
            return;
        }

        LogUtil.d(TAG, "UUID Product : " + product.getId());
    }

    /**
     * Sets the toolbar, the recommendation grid and the bowl list. With a parcel it runs twice:
     * from onCreate, then again from setDataProduct. Each run makes a new bowl adapter.
     * refreshBowl must come before the adapter is built, because it is what assigns products; on
     * the first run it would otherwise be null.
     */
    private void initUI() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(product.getName());
        }

        // Recommendations are laid out three per row.
        LinearLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        gridLayoutManager.setAutoMeasureEnabled(true);
        rvProductRecommendation.setLayoutManager(gridLayoutManager);

        refreshBowl();

        rvBowl.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the products list as it stands right after refreshBowl, together
        // with the shared Realm.
        itemBowlAdapter = new ItemBowlAdapter(this, products, realm);
        itemBowlAdapter.setOnBowlProductItemClickListener(this);
        itemBowlAdapter.setOnBowlIncreaseDecreaseClickListener(this);
        rvBowl.setAdapter(itemBowlAdapter);
        // add dividers between RecyclerView's row items, once: the detail's reply runs this again
        boolean isFirstCall = rvBowl.getItemDecorationCount() == 0;
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        if (isFirstCall) rvBowl.addItemDecoration(decoration);

        // Swipe to delete
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // Removing a row passes the negative of its current count, so the count drops to
                // zero in one call: a row with 4 sends -4. The bowl is then refreshed, and the
                // recommendation grid is redrawn so its counters show the removal.
                Product product = products.get(viewHolder.getAdapterPosition());
                Helper.updateNumInBowl(product, -product.getNumRealInBowl());
                refreshBowl();
                productAdapter.notifyDataSetChanged();
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        if (isFirstCall) itemTouchHelper.attachToRecyclerView(rvBowl);
    }

    /**
     * Draws every field of the product from the detail reply. It calls initUI first and sets each
     * click listener again, replacing any set by an earlier run.
     */
    private void setDataProduct() {
        initUI();

        tvName.setText(product.getName());
        // The per-100 g price is written only when it is non-zero; otherwise the view keeps its
        // layout text.
        if (product.getPrice_100gr() != 0) {
            tvPrice100g.setText(getResources().getString(R.string.product_adapter_per_100_gram,
                    id.co.ixrolia.android.util.Helper.formatPrice(product.getPrice_100gr())));
        }

        if (product.isPreOrder()) {
            llPreOrder.setVisibility(View.VISIBLE);
        } else {
            llPreOrder.setVisibility(View.GONE);
        }

        // Recommendations come from the product itself. Their adapter gets its own default Realm
        // instance, not the field.
        productAdapter = new ProductAdapter(this, product.getRecommendations(), Realm.getDefaultInstance());
        productAdapter.setOnProductItemClickListener(this);
        productAdapter.setOnIncreaseDecreaseClickListener(this);
        rvProductRecommendation.setAdapter(productAdapter);

        // set grading visibility
        if (product.getSweatness() != null && !product.getSweatness().equals("0")) {
            llSweetness.setVisibility(View.VISIBLE);
            tvSweetness.setText(getString(R.string.detail_text_title_grade, product.getSweatness()));
        } else {
            llSweetness.setVisibility(View.GONE);
        }
        if (product.getSour() != null && !product.getSour().equals("0")) {
            llSour.setVisibility(View.VISIBLE);
            tvSour.setText(getString(R.string.detail_text_title_grade, product.getSour()));
        } else {
            llSour.setVisibility(View.GONE);
        }
        if (product.getCrispy() != null && !product.getCrispy().equals("0")) {
            llCrispy.setVisibility(View.VISIBLE);
            tvCrispy.setText(getString(R.string.detail_text_title_grade, product.getCrispy()));
        } else {
            llCrispy.setVisibility(View.GONE);
        }
        // The grading title and divider follow the three rows above: visible if any one grade is
        // shown, gone if none is.
        if ((product.getCrispy() != null && !product.getCrispy().equals("0"))
                || (product.getSweatness() != null && !product.getSweatness().equals("0"))
                || (product.getSour() != null && !product.getSour().equals("0"))) {
            tvGrading.setVisibility(View.VISIBLE);
            gradingLine.setVisibility(View.VISIBLE);
        } else {
            tvGrading.setVisibility(View.GONE);
            gradingLine.setVisibility(View.GONE);
        }

        // set price, if price product is promo
        if (product.getDiscount() != null && product.getDiscount() != 0) {
            tvPrice.setTextColor(ResourcesUtil.getColor(context, R.color.brick));
            tvPrice.setText(id.co.ixrolia.android.util.Helper.formatPrice(product.getPrice() - ((product.getPrice() * (product.getDiscount() / 100)))));
            tvOldPrice.setText(id.co.ixrolia.android.util.Helper.formatPrice(product.getPrice()));
            tvOldPrice.setPaintFlags(tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            tvPrice.setText(id.co.ixrolia.android.util.Helper.formatPrice(product.getPrice()));
            tvPrice.setTextColor(ResourcesUtil.getColor(context, R.color.charcoal_grey));
            tvOldPrice.setVisibility(View.GONE);
        }

        // A non-empty label becomes the promo badge, tinted with the product's colour.
        if (product.getLabel() != null && !product.getLabel().isEmpty()) {
            String color = "#909090";
            // Only a '#' and six hex digits is passed to Color.parseColor, for example "#FF8800".
            // Other values, an empty one too, keep the grey fallback.
            if (product.getColor() != null && product.getColor().matches("#[0-9a-fA-F]{6}"))
                color = product.getColor();

            // mutate() keeps the colour to this badge; the drawable's state is shared with the
            // product cards' labels.
            ((GradientDrawable) tvPromo.getBackground().mutate()).setColor(Color.parseColor(color));
            tvPromo.setText(product.getLabel());
        } else {
            tvPromo.setVisibility(View.GONE);
        }

        // set top badge, if stock = 0
        if (product.getStocks() == 0) {
            tvPromo.setVisibility(View.VISIBLE);
            ((GradientDrawable) tvPromo.getBackground().mutate()).setColor(ResourcesUtil.getColor(context, R.color.warm_grey_two));
            tvPromo.setText(context.getString(R.string.empty));
        }

        // The weight line needs both pcs and weight non-zero. A whole pcs is printed without
        // decimals: weight 250, pcs 2.0 and unit "pcs" give "250 g (2 pcs)", while pcs 1.5 gives
        // "250 g (1.5 pcs)". The isInfinite test keeps an infinite value, which equals its own
        // floor, out of the int cast. INVISIBLE keeps the line's space in the layout.
        if (product.getPcs() != 0 && product.getWeight() != 0) {

            if (product.getPcs() == Math.floor(product.getPcs()) && !Double.isInfinite(product.getPcs()))
                textWeight.setText(
                        product.getWeight() + " g (" + (int) product.getPcs() + " " + product.getUnit() + ")");
            else
                textWeight.setText(
                        product.getWeight() + " g (" + product.getPcs() + " " + product.getUnit() + ")");
        } else
            textWeight.setVisibility(View.INVISIBLE);

        // Every rich-text section is wrapped in this same page head, so the four WebViews share
        // one font-face, left alignment and text colour.
        String htmlHead = "<html><head><style type=\"text/css\">@font-face {" +
                "font-family: MyFont; src: url(\"file:///android_asset/fonts/Avenir-Book.ttf\");}" +
                "body {font-family: MyFont; text-align: left; color: #4a4a4a;}</style></head><body>";
        String htmlTail = "</body></html>";

        // Guidelines, description, benefit and nutrition follow one rule each. A non-null,
        // non-empty HTML value shows the title, the WebView at 14 px default fonts and the
        // divider; otherwise all three are gone.
        if (product.getGuidelines() != null && !product.getGuidelines().equals("")) {
            wvGuideline.setVisibility(View.VISIBLE);
            tvGuidelines.setVisibility(View.VISIBLE);
            wvGuideline.getSettings().setDefaultFontSize(14);
            wvGuideline.getSettings().setDefaultFixedFontSize(14);
            wvGuideline.loadDataWithBaseURL(null, htmlHead + product.getGuidelines() + htmlTail, "text/html", "UTF-8", null);
            guidelineLine.setVisibility(View.VISIBLE);
        } else {
            wvGuideline.setVisibility(View.GONE);
            tvGuidelines.setVisibility(View.GONE);
            guidelineLine.setVisibility(View.GONE);
        }

        if (product.getDescription() != null && !product.getDescription().equals("")) {
            tvDescription.setVisibility(View.VISIBLE);
            wvDescription.setVisibility(View.VISIBLE);
            wvDescription.getSettings().setDefaultFontSize(14);
            wvDescription.getSettings().setDefaultFixedFontSize(14);
            wvDescription.loadDataWithBaseURL(null, htmlHead + product.getDescription() + htmlTail, "text/html", "UTF-8", null);
            descLine.setVisibility(View.VISIBLE);
        } else {
            tvDescription.setVisibility(View.GONE);
            wvDescription.setVisibility(View.GONE);
            descLine.setVisibility(View.GONE);
        }

        if (product.getBenefit() != null && !product.getBenefit().equals("")) {
            tvBenefit.setVisibility(View.VISIBLE);
            wvBenefit.setVisibility(View.VISIBLE);
            wvBenefit.getSettings().setDefaultFontSize(14);
            wvBenefit.getSettings().setDefaultFixedFontSize(14);
            wvBenefit.loadDataWithBaseURL(null, htmlHead + product.getBenefit() + htmlTail, "text/html", "UTF-8", null);
            benefitLine.setVisibility(View.VISIBLE);
        } else {
            tvBenefit.setVisibility(View.GONE);
            wvBenefit.setVisibility(View.GONE);
            benefitLine.setVisibility(View.GONE);
        }

        if (product.getNutrion() != null && !product.getNutrion().equals("")) {
            tvNutrion.setVisibility(View.VISIBLE);
            wvNutrion.setVisibility(View.VISIBLE);
            wvNutrion.getSettings().setDefaultFontSize(14);
            wvNutrion.getSettings().setDefaultFixedFontSize(14);
            wvNutrion.loadDataWithBaseURL(null, htmlHead + product.getNutrion() + htmlTail, "text/html", "UTF-8", null);
            nutritionLine.setVisibility(View.VISIBLE);
        } else {
            wvNutrion.setVisibility(View.GONE);
            tvNutrion.setVisibility(View.GONE);
            nutritionLine.setVisibility(View.GONE);
        }

        // With no life time, the fresh-guarantee text is made invisible, keeping its space, rather
        // than gone.
        if (product.getLife_time() == null || product.getLife_time().isEmpty()) {
            tvFreshDay.setVisibility(View.INVISIBLE);
        } else {
            tvFreshDay.setVisibility(View.VISIBLE);
            tvFreshDay.setText(getString(R.string.activity_product_text_num_fresh_guarantee, product.getLife_time()));
        }


        // The slider shows the product's pictures. The indicator is bound after the adapter is set
        // so it can count the pages.
        ImageSliderPagerAdapter imageSliderPagerAdapter = new ImageSliderPagerAdapter(this,
                product.getPicture());
        sliderImageViewPager.setAdapter(imageSliderPagerAdapter);
        indicator.setViewPager(sliderImageViewPager);

        // With no recipes, the ingredients title, text and line are hidden.
        int numRecipe = product.getRecipeList().size();
        if (numRecipe == 0) {
            tvIngredient.setVisibility(View.GONE);
            tvTitleIngredient.setVisibility(View.GONE);
            ingridientLine.setVisibility(View.GONE);
        } else {
            String ingridient = "";
            Recipe recipe;
            // Each recipe adds one line, "name (weight gr) x qty unit", newline included. A whole
            // qty is printed as an int: 2.0 gives "x 2", while 0.5 stays "x 0.5".
            for (int i = 0; i < numRecipe; i++) {
                recipe = product.getRecipeList().get(i);
                if (recipe.getQty() == Math.floor(recipe.getQty()) && !Double.isInfinite(recipe.getQty())) {
                    ingridient = ingridient +
                            recipe.getName() + " (" + recipe.getWeight() + " gr) x " +
                            (int) recipe.getQty() + " " + recipe.getUnit() + "\n";
                } else {
                    ingridient = ingridient +
                            recipe.getName() + " (" + recipe.getWeight() + " gr) x " +
                            recipe.getQty() + " " + recipe.getUnit() + "\n";
                }
            }
            tvIngredient.setText(ingridient);
            ingridientLine.setVisibility(View.VISIBLE);
        }

        // The close text shuts the bowl drawer, which opens from the END side.
        textClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.END);
            }
        });

        // Checkout needs a login. A logged-in user goes through the server bowl check in
        // getDataBowl. Otherwise a toast is shown, the login screen opens with the "checkout"
        // extra set to true, and this screen finishes.
        navCheckOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StoragePreference.getInstance(ProductActivity.this).getBoolean("is_login")) {
                    getDataBowl();
                } else {
                    Toast.makeText(ProductActivity.this, getString(R.string.activity_product_toast_please_login), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(ProductActivity.this, AuthenticationActivity.class);
                    intent.putExtra("checkout", true);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // The add button is shown only while the product's bowl count is zero (see onCartChanged),
        // so the counter starts at 0 and shows 1 after a successful add. When updateNumInBowl
        // returns false, the stock toast is shown and the button stays.
        tvAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int numBowl = 0;
                boolean isSuccessAdd = Helper.updateNumInBowl(product, 1);
                if (isSuccessAdd) {
                    numBowl++;
                    tvQty.setText(String.valueOf(numBowl));
                    refreshBowl();
                } else {
                    Toast.makeText(context, context.getString(R.string.product_adapter_toast_stock_not_enough), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The counter replaces the add button only once the add went through.
                tvAddToCart.setVisibility(View.GONE);
                llCounter.setVisibility(View.VISIBLE);

                // Pre-order products draw the counter with squash backgrounds; other products use
                // medium green. onCartChanged applies the same choice.
                if (product.isPreOrder()) {
                    llCounter.setBackground(ResourcesUtil.getDrawable(context, R.drawable.background_squash_rad_4));
                    tvDecrease.setBackground(ResourcesUtil.getDrawable(context, R.drawable.selectable_button_squash_rad_8));
                    tvIncrease.setBackground(ResourcesUtil.getDrawable(context, R.drawable.selectable_button_squash_rad_8));
                    tvQty.setBackground(ResourcesUtil.getDrawable(context, R.drawable.selectable_button_squash_rad_8));
                } else {
                    llCounter.setBackground(ResourcesUtil.getDrawable(context, R.drawable.background_medium_green_rad_4));
                    tvDecrease.setBackground(ResourcesUtil.getDrawable(context, R.drawable.selectable_button_medium_green_rad_8));
                    tvIncrease.setBackground(ResourcesUtil.getDrawable(context, R.drawable.selectable_button_medium_green_rad_8));
                    tvQty.setBackground(ResourcesUtil.getDrawable(context, R.drawable.selectable_button_medium_green_rad_8));
                }
            }
        });

        // The current count is read back from tvQty, so its text must always be an integer;
        // onCartChanged and these handlers only ever write integers there. A failed add leaves the
        // count unchanged and shows the stock toast.
        tvIncrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int numBowl = Integer.valueOf(tvQty.getText().toString().trim());
                boolean isSuccessAdd = Helper.updateNumInBowl(product, 1);
                if (isSuccessAdd) {
                    numBowl++;
                    tvQty.setText(String.valueOf(numBowl));
                    refreshBowl();
                } else {
                    Toast.makeText(context, context.getString(R.string.product_adapter_toast_stock_not_enough), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A successful decrease that reaches 0 swaps the counter back to the add button. For
        // example, 1 goes to 0, the counter hides and "add" returns.
        tvDecrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int numBowl = Integer.valueOf(tvQty.getText().toString().trim());
                boolean isSuccessAdd = Helper.updateNumInBowl(product, -1);
                if (isSuccessAdd) {
                    numBowl--;
                    if (numBowl == 0) {
                        llCounter.setVisibility(View.GONE);
                        tvAddToCart.setVisibility(View.VISIBLE);
                    }
                    tvQty.setText(String.valueOf(numBowl));
                    refreshBowl();
                } else {
                    Toast.makeText(context, context.getString(R.string.product_adapter_toast_stock_not_enough), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Notify-me asks the server to alert the user about this product. Without a login it opens
        // the login screen and closes this task's activities with finishAffinity. With a login it
        // hides the button behind a progress bar until the request ends.
        btnNotifyMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!StoragePreference.getInstance(context).getBoolean("is_login")) {
                    context.startActivity(new Intent(context, AuthenticationActivity.class));
                    finishAffinity();
                } else {
                    pbNotifyMe.setVisibility(View.VISIBLE);
                    btnNotifyMe.setVisibility(View.GONE);

                    // The request carries the product id, plus the user's token and uuid read from
                    // preferences.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("product_id", product.getId());
                    params.put("timestamp", "123");
                    params.put("token", StoragePreference.getInstance(context).getString("user_token"));
                    params.put("uuid", StoragePreference.getInstance(context).getString("user_uuid"));

                    LogUtil.d(TAG, "Params Set Notify : product_id=" + product.getId());
                    ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
                    Call<StandardResponse> call = apiService.setNotfyMe(params);
                    call.enqueue(new Callback<StandardResponse>() {
                        @Override
                        public void onResponse(Call<StandardResponse> call, retrofit2.Response<StandardResponse> response) {
                            // Only a successful HTTP reply whose message is "success" counts. Any
                            // other message, an HTTP error or a network failure opens a dialog
                            // whose retry reloads the product detail and whose cancel finishes the
                            // screen.
                            if (response.isSuccessful()) {
                                StandardResponse standardResponse = response.body();
                                if (standardResponse.getMessage().equals("success")) {
                                    ViewUtil.showSingleDialog(
                                            getString(R.string.success),
                                            getString(R.string.product_adapter_alert_description_notify_me),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }, context);
                                } else {
                                    ViewUtil.showConfirmationDialog(getString(R.string.fail_load_data),
                                            getString(R.string.retry_load_data, standardResponse.getMessage()),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    getDetailProduct();
                                                }
                                            }, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            }, context);
                                }
                            } else {
                                ViewUtil.showConfirmationDialog(getString(R.string.fail_load_data),
                                        getString(R.string.retry_load_data, ErrorUtils.parseResponseError(response).getMessage()),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                getDetailProduct();
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        }, context);
                            }
                            // The button comes back after every reply, whatever its outcome.
                            pbNotifyMe.setVisibility(View.GONE);
                            btnNotifyMe.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(Call<StandardResponse> call, Throwable t) {
                            ViewUtil.showConfirmationDialog(getString(R.string.fail_load_data),
                                    getString(R.string.retry_load_data, ErrorUtils.parseRetrofitFailure(t)),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getDetailProduct();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }, context);
                            pbNotifyMe.setVisibility(View.GONE);
                            btnNotifyMe.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    /**
     * The bowl icon is a LayerDrawable with a badge layer (R.id.ic_badge). Its count comes from
     * mNotificationsCount, so each invalidateOptionsMenu redraws the latest count.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        final MenuItem menuItem = menu.findItem(R.id.action_bowl);
        LayerDrawable mLayerDrawable = (LayerDrawable) menuItem.getIcon();
        ViewUtil.setBadgeCount(this, mLayerDrawable, mNotificationsCount, R.id.ic_badge);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stores the count and asks the system to rebuild the menu, which calls onCreateOptionsMenu
     * again.
     */
    private void updateNotificationsBadge(String count) {
        mNotificationsCount = count;
        invalidateOptionsMenu();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_bowl:
                drawerLayout.openDrawer(GravityCompat.END);
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back always finishes this screen directly, without closing an open drawer first.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onItemClicked(Product product) {
        Intent i = new Intent(context, ProductActivity.class);
        i.putExtra("product", product);
        startActivity(i);
    }

    @Override
    public void onBowlItemClicked(Product product) {
        drawerLayout.closeDrawer(GravityCompat.END);
        Intent i = new Intent(context, ProductActivity.class);
        i.putExtra("product", product);
        startActivity(i);
    }

    @Override
    public void onBowlIncreaseDecreaseClicked() {
        refreshBowl();
    }

    /**
     * Loads the full product by id, sending an empty second argument. A reply whose message is
     * "success" replaces product, syncs its stock through Helper and redraws everything. Any other
     * outcome offers a retry, which calls this method again, or closes the screen. The loading
     * dialog is dismissed on every path.
     */
    private void getDetailProduct() {
        progressDialog.show();
        final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<ProductDetailResponse> call = apiService.getDetailProduct(product.getId(), "");
        LogUtil.d(TAG, "Get detail product id " + product.getId());

        call.enqueue(new Callback<ProductDetailResponse>() {
            @Override
            public void onResponse(Call<ProductDetailResponse> call, retrofit2.Response<ProductDetailResponse> response) {
                if (response.isSuccessful()) {
                    ProductDetailResponse productDetailResponse = response.body();
                    if (productDetailResponse.getMessage().equals("success")) {
                        // From here on the server's object is the product, and onCartChanged looks
                        // it up in Realm by this object's id.
                        product = productDetailResponse.getData();
                        Helper.syncProductStock(product);
                        setDataProduct();
                    } else {
                        ViewUtil.showConfirmationDialog(getString(R.string.fail_load_data),
                                getString(R.string.retry_load_data, productDetailResponse.getMessage()),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getDetailProduct();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }, context);
                    }
                } else {
                    ViewUtil.showConfirmationDialog(getString(R.string.fail_load_data),
                            getString(R.string.retry_load_data, ErrorUtils.parseResponseError(response).getMessage()),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getDetailProduct();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }, context);
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ProductDetailResponse> call, Throwable t) {
                ViewUtil.showConfirmationDialog(getString(R.string.fail_load_data),
                        getString(R.string.retry_load_data, ErrorUtils.parseRetrofitFailure(t)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getDetailProduct();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }, context);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Adds up the price owed for a product list. The discounted unit price is computed in double,
     * and the compound += casts each sum back to int, dropping fractions. For example, a price of
     * 9999 with discount 15 and a count of 1 gives 8499.15, which adds 8499.
     */
    private int countTotal(List<Product> productList) {
        int total = 0;
        for (int i = 0, num = productList.size(); i < num; i++) {
            Product product = productList.get(i);
            // The discounted unit price times the bowl count, as the bowl lines show it. For
            // example, a price of 15000 with discount 20 and a count of 3 adds 36000.
            if (product.getDiscount() != null && product.getDiscount() != 0) {
                total += (product.getPrice() - (product.getPrice() * (product.getDiscount() / 100.0))) *
                        product.getNumRealInBowl();
            } else {
                total += product.getPrice() * product.getNumRealInBowl();
            }
        }
        return total;
    }

    // Get list items bowl
    private void getDataBowl() {
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<ListBowlResponse> call = apiService.getListBowl(
                StoragePreference.getInstance(getApplicationContext()).getString("user_uuid"));
        call.enqueue(new Callback<ListBowlResponse>() {
            @Override
            public void onResponse(Call<ListBowlResponse> call, retrofit2.Response<ListBowlResponse> response) {
                if (response.isSuccessful()) {
                    ListBowlResponse listBowlResponse = response.body();
                    if (listBowlResponse.getMessage().equals("success")) {

                        List<Product> productsFromServer = listBowlResponse.getData().getItems();
                        // Helper.checkStock returns two flags: [0] whether to go on and [1]
                        // whether something is out of stock. Checkout continues only when [0] is
                        // true and [1] is false.
                        boolean[] status = Helper.checkStock(realm, productsFromServer);
                        boolean nextProcess = status[0];
                        boolean isOutOfStocks = status[1];

                        if (nextProcess && !isOutOfStocks) {
                            int minOrder = listBowlResponse.getData().getMinOrder();
                            // The minimum order is checked against the local Realm bowl, not
                            // against the server item list just fetched.
                            List<Product> productsFromRealm = realm.where(Product.class).findAll().sort("name");
                            int totalOrder = countTotal(productsFromRealm);
                            // A total below the server's minimum shows a toast with the formatted
                            // minimum and stays here.
                            if (totalOrder < minOrder) {
                                Toast.makeText(ProductActivity.this, getString(R.string.min_order_warning) + " " + id.co.ixrolia.android.util.Helper.formatPrice(minOrder), Toast.LENGTH_SHORT).show();
                            } else {
                                drawerLayout.closeDrawer(GravityCompat.END);
                                String phoneNumber = StoragePreference.getInstance(context).getString("user_phone_number");
                                // A phone number that is null, empty or a single space sends the
                                // user to the profile screen instead of checkout. Either way this
                                // screen finishes.
                                if (phoneNumber == null || phoneNumber.equals(" ") || phoneNumber.equals("")) {
                                    Toast.makeText(ProductActivity.this, getString(R.string.empty_phone_number_warning), Toast.LENGTH_LONG).show();
                                    startActivity(new Intent(ProductActivity.this, ProfileActivity.class));
                                } else {
                                    startActivity(new Intent(ProductActivity.this, CheckOutActivity.class));
                                }
                                finish();
                            }
                        } else {
                            // When checkout is blocked, the local bowl is redrawn. refreshBowl
                            // also starts the sync service when the user is logged in and no sync
                            // is running; otherwise only the Realm re-query runs. A toast then
                            // says either out of stock or that the bowl is syncing.
                            if (StoragePreference.getInstance(ProductActivity.this).getBoolean("is_login")
                                    && !RunUtil.isServiceRunning(ProductActivity.this, SyncBowlService.class)) {
                                refreshBowl();
                            } else {
                                onCartChanged();
                            }

                            if (isOutOfStocks) {
                                Toast.makeText(ProductActivity.this, getString(R.string.activity_product_toast_out_of_stock), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ProductActivity.this, getString(R.string.activity_product_toast_sync_bowl), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(ProductActivity.this, listBowlResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ProductActivity.this, ErrorUtils.parseResponseError(response).getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ListBowlResponse> call, Throwable t) {
                Toast.makeText(ProductActivity.this, ErrorUtils.parseRetrofitFailure(t), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Starts SyncBowlService only for a logged-in user when no instance is already running, so one
     * sync runs at a time. The Realm view of the bowl is always refreshed.
     */
    private void refreshBowl() {
        if (StoragePreference.getInstance(this).getBoolean("is_login") && !RunUtil.isServiceRunning(ProductActivity.this, SyncBowlService.class)) {
            Intent i = new Intent(this, SyncBowlService.class);
            startService(i);
        }
        onCartChanged();
    }

    /**
     * Redraws everything that depends on the bowl. It needs product and the views bound, because
     * it reads product's id and updates the counter. When the bowl is empty, every ItemStock row
     * is deleted inside a Realm transaction. The badge is the sum of counts, not of rows: two rows
     * with 2 and 3 give "5".
     */
    public void onCartChanged() {
        products = realm.where(Product.class).greaterThan("numRealInBowl", 0).findAll().sort("name");
        if (products.size() == 0) {
            realm.beginTransaction();
            realm.where(ItemStock.class).findAll().deleteAllFromRealm();
            realm.commitTransaction();
        }
        int numBadge = 0;
        for (int i = 0; i < products.size(); i++) {
            numBadge += products.get(i).getNumRealInBowl();
        }
        updateNotificationsBadge(String.valueOf(numBadge));
        tvTotal.setText(getString(R.string.nav_bowl_total, id.co.ixrolia.android.util.Helper.formatPrice(countTotal(products))));

        // This product's own Realm row, found by id, decides what the action area shows.
        RealmResults<Product> result = realm.where(Product.class).equalTo("id", product.getId()).findAll().sort("name");

        // In the bowl, the counter shows the stored count and Notify-me is hidden. Not in the bowl
        // with zero stock, Notify-me replaces both add and counter. Otherwise the add button
        // shows, styled as pre-order (white text on squash) or as normal add-to-cart.
        if (result.size() > 0 && result.get(0).getNumRealInBowl() != 0) {
            btnNotifyMe.setVisibility(View.GONE);
            llCounter.setVisibility(View.VISIBLE);

            if (product.isPreOrder()) {
                llCounter.setBackground(ResourcesUtil.getDrawable(context, R.drawable.background_squash_rad_4));
                tvDecrease.setBackground(ResourcesUtil.getDrawable(context, R.drawable.selectable_button_squash_rad_8));
                tvIncrease.setBackground(ResourcesUtil.getDrawable(context, R.drawable.selectable_button_squash_rad_8));
                tvQty.setBackground(ResourcesUtil.getDrawable(context, R.drawable.selectable_button_squash_rad_8));
            } else {
                llCounter.setBackground(ResourcesUtil.getDrawable(context, R.drawable.background_medium_green_rad_4));
                tvDecrease.setBackground(ResourcesUtil.getDrawable(context, R.drawable.selectable_button_medium_green_rad_8));
                tvIncrease.setBackground(ResourcesUtil.getDrawable(context, R.drawable.selectable_button_medium_green_rad_8));
                tvQty.setBackground(ResourcesUtil.getDrawable(context, R.drawable.selectable_button_medium_green_rad_8));
            }
            tvQty.setText(String.valueOf(result.get(0).getNumRealInBowl()));
        } else {
            if (product.getStocks() == 0) {
                btnNotifyMe.setVisibility(View.VISIBLE);
                tvAddToCart.setVisibility(View.GONE);
                llCounter.setVisibility(View.GONE);
            } else {
                btnNotifyMe.setVisibility(View.GONE);
                llCounter.setVisibility(View.GONE);
                tvAddToCart.setVisibility(View.VISIBLE);

                if (product.isPreOrder()) {
                    tvAddToCart.setTextColor(ResourcesUtil.getColor(context, R.color.white));
                    tvAddToCart.setText(R.string.pre_order);
                    tvAddToCart.setBackgroundColor(ResourcesUtil.getColor(context, R.color.squash));
                } else {
                    tvAddToCart.setTextColor(ResourcesUtil.getColor(context, R.color.charcoal_grey));
                    tvAddToCart.setText(R.string.product_adapter_text_add_to_cart);
                    tvAddToCart.setBackgroundColor(ResourcesUtil.getColor(context, R.color.white_three));
                }
            }
        }

        // Either adapter can still be null: the bowl adapter on the first run from initUI, which
        // calls this before building it, and the recommendation adapter until setDataProduct runs.
        if (itemBowlAdapter != null) itemBowlAdapter.notifyDataSetChanged();
        if (productAdapter != null) productAdapter.notifyDataSetChanged();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onIncreaseDecreaseClicked() {
        refreshBowl();
    }
}
