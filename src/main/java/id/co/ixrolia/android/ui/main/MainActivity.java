/*
 * Runs the main screen: a home fragment in a container, a start-side navigation drawer, an
 * end-side bowl drawer and an auto-scrolling banner pager. The bowl is the set of Realm Product
 * rows whose numRealInBowl is above zero; onCartChanged re-queries them, then updates the total
 * text, the toolbar badge (through invalidateOptionsMenu and onCreateOptionsMenu) and both product
 * adapters. Banner data comes from a Retrofit call, is cached as ImageBanner rows, and is then
 * shown by invalidateBanner, which starts the timer that onResume and onPause restart and stop.
 * Checkout fetches the server bowl and checks stock, minimum order and phone number before opening
 * CheckOutActivity. The stored "is_login" flag decides whether the sync service is started and
 * which drawer entries are visible.
 */
package id.co.ixrolia.android.ui.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.api.ApiClient;
import id.co.ixrolia.android.api.ApiInterface;
import id.co.ixrolia.android.data.StoragePreference;
import id.co.ixrolia.android.model.realm.ImageBanner;
import id.co.ixrolia.android.model.realm.ItemStock;
import id.co.ixrolia.android.model.realm.Product;
import id.co.ixrolia.android.model.request.HomeData;
import id.co.ixrolia.android.model.request.HomeDataResponse;
import id.co.ixrolia.android.model.request.ListBowlResponse;
import id.co.ixrolia.android.model.request.Order;
import id.co.ixrolia.android.model.request.SliderCategory;
import id.co.ixrolia.android.service.SyncBowlService;
import id.co.ixrolia.android.ui.authentication.AuthenticationActivity;
import id.co.ixrolia.android.ui.checkout.CheckOutActivity;
import id.co.ixrolia.android.ui.home.HomeFragment;
import id.co.ixrolia.android.ui.language.ChangeLanguageActivity;
import id.co.ixrolia.android.ui.main.banner.BannerAdapter;
import id.co.ixrolia.android.ui.order.DetailOrderActivity;
import id.co.ixrolia.android.ui.order.ListOrderActivity;
import id.co.ixrolia.android.ui.product.ProductActivity;
import id.co.ixrolia.android.ui.product.itembowl.ItemBowlAdapter;
import id.co.ixrolia.android.ui.profile.ProfileActivity;
import id.co.ixrolia.android.ui.promotion.ListPromotionActivity;
import id.co.ixrolia.android.ui.support.SupportActivity;
import id.co.ixrolia.android.ui.webview.WebViewActivity;
import id.co.ixrolia.android.util.ErrorUtils;
import id.co.ixrolia.android.util.Helper;
import id.co.ixrolia.android.util.LogUtil;
import id.co.ixrolia.android.util.ResourcesUtil;
import id.co.ixrolia.android.util.RunUtil;
import id.co.ixrolia.android.util.ViewUtil;
import id.co.ixrolia.android.view.ClickableViewPager;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity is the click listener for every drawer view registered in initializeUI, and the
 * callback target for the bowl adapter and for HomeFragment cart changes, so all cart updates flow
 * back into onCartChanged.
 */
public class MainActivity extends AppCompatActivity implements
        View.OnClickListener,
        ItemBowlAdapter.OnBowlIncreaseDecreaseClickListener,
        ItemBowlAdapter.OnBowlProductItemClickListener,
        HomeFragment.OnCartChangeListener {
    /**
     * Full class name used as the LogUtil tag.
     */
    private final String TAG = getClass().getName();

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private FrameLayout container;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private LinearLayout navHome, navPromotions, navMyOrder, navSupport;
    private RelativeLayout relativeLayoutBanner, emptyLayout, drawerHeader;
    private TextView navLanguage, navFaq, navTos, navToa, navSignIn, navSignOut, tvName, tvEmail, tvPhoneNumber;
    private Button navCheckOut;
    private TextView tvTotal, tvMessage;
    private ProgressBar progressCheckOut, pbSlider;
    private TextView textClose;
    private RecyclerView rvBowl;
    private CollapsingToolbarLayout toolbarLayout;

    /**
     * The highlighted drawer entry; switchNavigation deactivates it before activating the next
     * one, so at most one entry looks active.
     */
    private NavigationItem currentNavigation;
    private NavigationItem itemHome, itemPromotions, itemMyOrder, itemSupport;
    /**
     * Fragment currently in the container. It is compared by reference with homeFragment to decide
     * whether the home product list must be redrawn.
     */
    private Fragment activeFragment;
    /**
     * Set to this in onCreate and used by the network callbacks and by finish().
     */
    private Context context;

    private HomeFragment homeFragment;
    private ListOrderActivity listOrderActivity;
    private ListPromotionActivity listPromotionActivity;

    /**
     * Single default Realm opened in onCreate and shared by the bowl queries, the bowl adapter and
     * the network callbacks.
     */
    private Realm realm;
    /**
     * Live bowl query, reassigned by onCartChanged, onResume and initializeBowl. The swipe
     * callback indexes into whatever query this field holds at swipe time.
     */
    private RealmResults<Product> products;
    private ItemBowlAdapter itemBowlAdapter;
    /**
     * Created only in invalidateBanner, so it stays null until banners are shown and onResume and
     * onPause skip the timer before then.
     */
    private Handler handler;
    private ClickableViewPager pager;
    private CircleIndicator indicator;
    private BannerAdapter bannerAdapter;
    /**
     * Starts as an empty list and is replaced by the cached ImageBanner results once the banner
     * request completes.
     */
    private List<ImageBanner> imageBannerList;

    /**
     * Advances the banner pager every 4000 ms. It first adopts the item the user swiped to, then
     * steps one ahead, wrapping to 0 after the last page. Example with 3 banners: page goes 1, 2,
     * then 0.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (pager.getCurrentItem() != page) {
                page = pager.getCurrentItem();
            }
            page++;
            if (page >= bannerAdapter.getCount()) {
                page = 0;
            }

            pager.setCurrentItem(page, true);
            handler.postDelayed(this, 4000);
        }
    };

    /**
     * Index the banner runnable last moved the pager to.
     */
    private int page = 0;
    /**
     * Badge text read by onCreateOptionsMenu; it is "0" until updateNotificationsBadge sets the
     * first count.
     */
    private String mNotificationsCount = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The sync service is started only for a signed-in user and only when it is not already
        // running, so re-creating this screen does not start it twice.
        if (StoragePreference.getInstance(this).getBoolean("is_login")) {
            if (!RunUtil.isServiceRunning(this, SyncBowlService.class)) {
                Intent i = new Intent(this, SyncBowlService.class);
                startService(i);
            }
        }

        context = this;

        // Runs before setContentView, so the layout is inflated after the stored language,
        // defaulting to "in", has been applied.
        ResourcesUtil.changeLanguage(context,
                StoragePreference.getInstance(context).getLanguage(
                        "language", "in"));
        setContentView(R.layout.activity_main);
        // Set before initializeUI, which starts the banner request.
        imageBannerList = new ArrayList<>();
        // Opened before initializeUI because initializeBowl queries it and hands it to the bowl
        // adapter.
        realm = Realm.getDefaultInstance();
        initializeUI();
        // Must follow initializeUI, since each NavigationItem wraps a drawer view found there.
        initializeMenu();

        // Nothing sets activeFragment before this point, so a fresh HomeFragment is installed on
        // every creation.
        if (activeFragment == null) {
            initializeHomeFragment();
        }

        // The same extra is put when a signed-out user taps checkout; launching this screen with
        // it set to true runs the checkout check at once.
        if (getIntent().getBooleanExtra("checkout", false)) {
            getDataBowl();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The bowl icon is a layer list; the ic_badge layer is redrawn with mNotificationsCount
        // each time invalidateOptionsMenu causes this method to run again.
        final MenuItem item = menu.findItem(R.id.action_bowl);
        LayerDrawable icon = (LayerDrawable) item.getIcon();

        // Update Badge Notification
        ViewUtil.setBadgeCount(this, icon, mNotificationsCount, R.id.ic_badge);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // The bowl icon opens the end-side drawer; any other item falls through to the superclass.
        switch (item.getItemId()) {
            case R.id.action_bowl:
                drawerLayout.openDrawer(Gravity.END);
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the clicked view; each id here belongs to a view registered in
        // initializeUI.
        switch (view.getId()) {
            case R.id.drawer_header:
                startActivity(new Intent(MainActivity.this, ProfileActivity.class));
                break;
            // Checkout needs a signed-in user; otherwise the user is sent to sign in with the
            // checkout flag and this screen is finished.
            case R.id.navCheckOut:
                if (StoragePreference.getInstance(MainActivity.this).getBoolean("is_login")) {
                    getDataBowl();
                } else {
                    Toast.makeText(MainActivity.this, "Please login", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(context, AuthenticationActivity.class);
                    intent.putExtra("checkout", true);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.nav_faq:
                startActivity(new Intent(MainActivity.this, WebViewActivity.class)
                        .putExtra("title", getString(R.string.nav_faq))
                        .putExtra("url", "http://203.0.113.10/ixrolia/page/faq"));
                break;
            // Each tap builds a new HomeFragment instance, and initializeHomeFragment also closes
            // the drawer.
            case R.id.nav_home:
                switchNavigation(itemHome);
                initializeHomeFragment();
                break;
            // This screen finishes so it is not left beneath the language screen.
            case R.id.nav_language:
                startActivity(new Intent(MainActivity.this, ChangeLanguageActivity.class));
                finish();
                break;
            case R.id.nav_my_order:
                startActivity(new Intent(context, ListOrderActivity.class));
                closeDrawer();
                break;
            case R.id.nav_promotions:
                startActivity(new Intent(context, ListPromotionActivity.class));
                closeDrawer();
                break;
            case R.id.nav_signin:
                startActivity(new Intent(MainActivity.this, AuthenticationActivity.class));
                finish();
                break;
            // The flag is cleared first, then the sync service is stopped, then local bowl data is
            // wiped.
            case R.id.nav_signout:
                StoragePreference.getInstance(MainActivity.this).storeBoolean("is_login", false);

                if (RunUtil.isServiceRunning(this, SyncBowlService.class)) {
                    Intent i = new Intent(this, SyncBowlService.class);
                    stopService(i);
                }

                // One transaction deletes every Product and ItemStock row, not only those in the
                // bowl.
                realm.beginTransaction();
                realm.where(Product.class).findAll().deleteAllFromRealm();
                realm.where(ItemStock.class).findAll().deleteAllFromRealm();
                realm.commitTransaction();

                // Relaunches so the drawer is rebuilt for the signed-out state. getIntent() reuses
                // the original extras, less a "checkout" flag from the first launch.
                getIntent().removeExtra("checkout");
                startActivity(getIntent());
                finish();
                break;
            case R.id.nav_support:
                startActivity(new Intent(context, SupportActivity.class));
                closeDrawer();
                break;
            case R.id.nav_toa:
                startActivity(new Intent(MainActivity.this, WebViewActivity.class)
                        .putExtra("title", getString(R.string.nav_toa))
                        .putExtra("url", "http://203.0.113.10/ixrolia/page/terms_of_agreement"));
                break;
            case R.id.nav_tos:
                startActivity(new Intent(MainActivity.this, WebViewActivity.class)
                        .putExtra("title", getString(R.string.nav_tos))
                        .putExtra("url", "http://203.0.113.10/ixrolia/page/terms_of_service"));
                break;
            case R.id.textClose:
                drawerLayout.closeDrawer(Gravity.END);
                break;

            default:
                break;
        }
    }

    /**
     * Shows the banner area, creates the home fragment and registers this activity for its cart
     * changes, then swaps it into the container, highlights Home and closes the drawers.
     */
    private void initializeHomeFragment() {
        relativeLayoutBanner.setVisibility(View.VISIBLE);

        homeFragment = HomeFragment.newInstance();
        homeFragment.setOnCartChangeListener(this);
        activeFragment = homeFragment;
        switchToActiveFragment();
        switchNavigation(itemHome);
        closeDrawer();
    }

    @Override
    public void onBowlItemClicked(Product item) {
        drawerLayout.closeDrawer(Gravity.END);

        Intent i = new Intent(this, ProductActivity.class);
        i.putExtra("product", item);
        startActivity(i);
    }

    @Override
    public void onBowlIncreaseDecreaseClicked() {
        refreshBowl();

        if (activeFragment == homeFragment) {
            if (homeFragment.productAdapter != null) {
                homeFragment.productAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCartChanged() {
        products = realm
                .where(Product.class)
                .greaterThan("numRealInBowl", 0)
                .findAll()
                .sort("name");

        // With an empty bowl, any stored ItemStock rows are removed as well.
        if (products.size() == 0) {
            realm.beginTransaction();
            realm.where(ItemStock.class).findAll().deleteAllFromRealm();
            realm.commitTransaction();
        }

        // The badge counts units, not products: 2 of one product and 3 of another give "5".
        int numBadge = 0;
        for (int i = 0; i < products.size(); i++) {
            numBadge += products.get(i).getNumRealInBowl();
        }

        // Total comes from countTotal over the bowl rows and is formatted by Helper.formatPrice.
        tvTotal.setText(getString(R.string.nav_bowl_total,
                Helper.formatPrice(countTotal(products))));
        updateNotificationsBadge(String.valueOf(numBadge));
        itemBowlAdapter.notifyDataSetChanged();

        if (homeFragment != null) {
            if (homeFragment.productAdapter != null) {
                homeFragment.productAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Makes sure the sync service runs for a signed-in user, then always refreshes the local bowl
     * views whether or not the user is signed in.
     */
    private void refreshBowl() {
        LogUtil.d(TAG, "Refresh bowl");

        if (StoragePreference.getInstance(this).getBoolean("is_login")) {
            if (!RunUtil.isServiceRunning(this, SyncBowlService.class)) {
                LogUtil.d(TAG, "Run service");
                Intent i = new Intent(this, SyncBowlService.class);
                startService(i);
            } else {
                LogUtil.d(TAG, "Service already running");
            }
        } else {
            LogUtil.d(TAG, "Please login");
        }

        onCartChanged();
    }

    /**
     * Finds every view, sizes the banner pager, fills the profile header, sets up the toolbar and
     * drawer toggle, hides entries by login state, builds the bowl list, registers click listeners
     * and finally starts the banner request.
     */
    private void initializeUI() {
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navHome = (LinearLayout) findViewById(R.id.nav_home);
        navPromotions = (LinearLayout) findViewById(R.id.nav_promotions);
        navMyOrder = (LinearLayout) findViewById(R.id.nav_my_order);
        navSupport = (LinearLayout) findViewById(R.id.nav_support);
        navLanguage = (TextView) findViewById(R.id.nav_language);
        navFaq = (TextView) findViewById(R.id.nav_faq);
        toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        relativeLayoutBanner = (RelativeLayout) findViewById(R.id.relativeLayoutBanner);
        navTos = (TextView) findViewById(R.id.nav_tos);
        navToa = (TextView) findViewById(R.id.nav_toa);
        navSignIn = (TextView) findViewById(R.id.nav_signin);
        navSignOut = (TextView) findViewById(R.id.nav_signout);
        container = (FrameLayout) findViewById(R.id.container);
        tvMessage = (TextView) findViewById(R.id.tv_message);

        drawerHeader = (RelativeLayout) findViewById(R.id.drawer_header);
        pager = (ClickableViewPager) findViewById(R.id.pager);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        pbSlider = (ProgressBar) findViewById(R.id.pbSlider);
        rvBowl = (RecyclerView) findViewById(R.id.rvBowl);
        textClose = (TextView) findViewById(R.id.textClose);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        navCheckOut = (Button) findViewById(R.id.navCheckOut);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvEmail = (TextView) findViewById(R.id.tv_email);
        progressCheckOut = (ProgressBar) findViewById(R.id.progressCheckOut);
        tvPhoneNumber = (TextView) findViewById(R.id.tv_phone_number);

        //Responsive
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The pager height keeps a fixed proportion to screen width, using integer math: width
        // 1080 gives 1080 * 405 / 1083 = 403 pixels.
        int width = displayMetrics.widthPixels;
        pager.requestLayout();
        pager.getLayoutParams().height = ((width) * 405) / 1083;

        initialProfile();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setSupportActionBar(toolbar);
        // The toggle ties the drawer to the toolbar's navigation icon; syncState aligns the icon
        // with the drawer's current open or closed state.
        mDrawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        drawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        // Signed in hides Sign In; signed out hides the profile header, Sign Out and My Orders.
        if (StoragePreference.getInstance(this).getBoolean("is_login")) {
            navSignIn.setVisibility(View.GONE);
        } else {
            drawerHeader.setVisibility(View.GONE);

            navSignOut.setVisibility(View.GONE);
            navMyOrder.setVisibility(View.GONE);
        }

        initializeBowl();

        textClose.setOnClickListener(this);
        navHome.setOnClickListener(this);
        navPromotions.setOnClickListener(this);
        navMyOrder.setOnClickListener(this);
        navSupport.setOnClickListener(this);
        navLanguage.setOnClickListener(this);
        navFaq.setOnClickListener(this);
        navTos.setOnClickListener(this);
        navToa.setOnClickListener(this);
        navSignIn.setOnClickListener(this);
        navSignOut.setOnClickListener(this);
        navCheckOut.setOnClickListener(this);
        drawerHeader.setOnClickListener(this);

        getSlider();
    }

    /**
     * Fills the drawer header from stored user fields; the first and last names are formatted
     * together by the full_name string.
     */
    private void initialProfile() {
        tvName.setText(getString(R.string.full_name,
                StoragePreference.getInstance(this).getString("user_name"),
                StoragePreference.getInstance(this).getString("user_last_name")
                ));
        tvEmail.setText(StoragePreference.getInstance(this).getString("user_email"));
        tvPhoneNumber.setText(StoragePreference.getInstance(this).getString("user_phone_number"));
    }

    /**
     * Each NavigationItem pairs a drawer view with its label and icon and gets this activity as
     * context; Home starts highlighted.
     */
    private void initializeMenu() {
        itemHome = new NavigationItem(navHome, getString(R.string.nav_home), R.mipmap.ic_home, this);
        itemMyOrder = new NavigationItem(navMyOrder, getString(R.string.nav_orders), R.mipmap.ic_orders, this);
        itemPromotions = new NavigationItem(navPromotions, getString(R.string.nav_promotions), R.mipmap.ic_promotions, this);
        itemSupport = new NavigationItem(navSupport, getString(R.string.nav_support), R.mipmap.ic_support, this);
        switchNavigation(itemHome);
    }

    @Override
    protected void onResume() {
        super.onResume();

        products = realm
                .where(Product.class)
                .greaterThan("numRealInBowl", 0)
                .findAll()
                .sort("name");

        if (products.size() == 0) {
            realm.beginTransaction();
            realm.where(ItemStock.class).findAll().deleteAllFromRealm();
            realm.commitTransaction();
        }

        onCartChanged();

        // Restarts the banner timer stopped in onPause, once banners exist.
        if (handler != null) {
            handler.postDelayed(runnable, 4000);
        }

        // While a non-empty id_transaction is stored, every resume opens the order detail screen
        // with an Order holding only that code, flagged as a bank transfer.
        if (!StoragePreference.getInstance(context).getString("id_transaction").equals("")) {
            Intent i = new Intent(context, DetailOrderActivity.class);
            Order order = new Order();
            order.setTransactionCode(StoragePreference.getInstance(context).getString("id_transaction"));
            i.putExtra("order", order);
            i.putExtra("isBankTransfer", true);
            startActivity(i);
        }
    }

    @Override
    protected void onPause() {
        // Stops the banner timer while the screen is hidden; onResume posts it again.
        super.onPause();

        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Builds the bowl list: a vertical RecyclerView backed by the live bowl query and the shared
     * Realm, with this activity as both adapter listener. The badge starts at the number of
     * distinct products, and onResume later replaces it with the unit count from onCartChanged.
     */
    public void initializeBowl() {
        LogUtil.d(TAG, "Initial Bowl");

        products = realm
                .where(Product.class)
                .greaterThan("numRealInBowl", 0)
                .findAll()
                .sort("name");

        updateNotificationsBadge(String.valueOf(products.size()));

        tvTotal.setText(getString(R.string.nav_bowl_total,
                Helper.formatPrice(countTotal(products))));
        rvBowl.setLayoutManager(new LinearLayoutManager(this));
        itemBowlAdapter = new ItemBowlAdapter(this, products, realm);
        itemBowlAdapter.setOnBowlIncreaseDecreaseClickListener(this);
        itemBowlAdapter.setOnBowlProductItemClickListener(this);
        rvBowl.setAdapter(itemBowlAdapter);
        // Adds a divider decoration; initializeUI is the only caller here, so it is added once.
        rvBowl.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        // Swiping a bowl item to the left removes the product from the bowl
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The swiped row's adapter position is looked up in the products field.
                Product product = products.get(viewHolder.getAdapterPosition());

                // Passing the negative of the current count brings it to zero, e.g. 3 units gives
                // a change of -3. The full name is needed because the util Helper is imported
                // under the same simple name.
                id.co.ixrolia.android.helper.Helper.updateNumInBowl(product, -product.getNumRealInBowl());

                if (activeFragment == homeFragment && homeFragment.productAdapter != null) {
                    homeFragment.productAdapter.notifyDataSetChanged();
                }

                itemBowlAdapter.notifyDataSetChanged();

                // refreshBowl re-queries the bowl, so the zeroed product drops out of the list and
                // the total and badge update.
                refreshBowl();
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Rows cannot be reordered.
                return false;
            }
        };

        // Attach ItemTouchHelper to the RecyclerView
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(rvBowl);
    }

    /**
     * Sums price times units for each product, taking a percentage discount when it is set and
     * non-zero. Example: price 20000, discount 10, 3 units gives (20000 - 2000) * 3 = 54000.
     * Because += narrows the double result to int, each product's fraction is dropped: price 999,
     * discount 15, 1 unit adds 849, not 849.15.
     */
    private int countTotal(List<Product> productList) {
        int total = 0;
        for (int i = 0, num = productList.size(); i < num; i++) {
            Product product = productList.get(i);

            if (product.getDiscount() != null && product.getDiscount() != 0) {
                total += (product.getPrice() - (product.getPrice() * (product.getDiscount() / 100.0))) *
                        product.getNumRealInBowl();
            } else {
                total += product.getPrice() * product.getNumRealInBowl();
            }
        }

        return total;
    }

    /**
     * Keeps exactly one entry highlighted once the first item has been set.
     */
    private void switchNavigation(NavigationItem navItem) {
        if (currentNavigation != null) {
            currentNavigation.setInactive();
        }

        currentNavigation = navItem;
        currentNavigation.setActive();
    }

    /**
     * Replaces the container's fragment; any exception from the transaction, such as
     * IllegalStateException when committing after state is saved, is printed and the previous
     * fragment stays.
     */
    private void switchToActiveFragment() {
        try {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, activeFragment)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the new badge text and invalidates the menu so onCreateOptionsMenu runs again and
     * redraws the badge.
     */
    private void updateNotificationsBadge(String count) {
        mNotificationsCount = count;

        // force the ActionBar to relayout its MenuItems.
        // onCreateOptionsMenu(Menu) will be called again.
        invalidateOptionsMenu();
    }

    /**
     * Swaps the progress bar for the pager and indicator, binds a new BannerAdapter and starts the
     * timer.
     */
    private void invalidateBanner() {
        if (imageBannerList != null) {
            pbSlider.setVisibility(View.GONE);

            pager.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);

            bannerAdapter = new BannerAdapter(getSupportFragmentManager(), imageBannerList);
            pager.setAdapter(bannerAdapter);
            indicator.setViewPager(pager);

            /*After setting the adapter use the timer */
            handler = new Handler();
            // Running the runnable directly advances one page at once (page 0 becomes 1, or stays
            // 0 with one banner) and schedules the next step 4000 ms later.
            runnable.run();
        } else {
            disableCollapseLayout();
        }
    }

    private void disableCollapseLayout() {
        // Shrinks the app bar to the toolbar height so the banner area takes no space.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        lp.height = (int) getResources().getDimension(R.dimen.toolbar_height);
    }

    private void closeDrawer() {
        // Closes both the navigation and the bowl drawer.
        drawerLayout.closeDrawers();
    }

    /**
     * Shows the banner progress bar, then asynchronously requests home data. On a "success" reply
     * the first entry titled "Slider" replaces the cached ImageBanner rows; on any outcome the
     * cached rows are then read, and the banner is shown only when there is at least one.
     */
    private void getSlider() {
        pbSlider.setVisibility(View.VISIBLE);

        pager.setVisibility(View.GONE);
        indicator.setVisibility(View.GONE);

        HashMap<String, String> params = new HashMap<>();
        params.put("timestamp", "123");
        params.put("token", "");
        params.put("uuid", "");
        LogUtil.d(TAG, "Params Get Slider : " + params.toString());

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<HomeDataResponse> call = apiService.getHomeData(params);
        call.enqueue(new Callback<HomeDataResponse>() {
            @Override
            public void onResponse(Call<HomeDataResponse> call, Response<HomeDataResponse> response) {
                if (response.isSuccessful()) {
                    HomeDataResponse homeDataResponse = response.body();

                    // Any other message leaves the cached banners untouched.
                    if (homeDataResponse.getMessage().equals("success")) {
                        List<HomeData> homeDataList = homeDataResponse.getData();

                        for (int i = 0, numHomeData = homeDataList.size(); i < numHomeData; i++) {
                            HomeData homeData = homeDataList.get(i);
                            List<SliderCategory> sliderCategoryList = homeDataList.get(i).getItems();

                            // Only the first entry titled "Slider" is used; the break skips any
                            // later entries.
                            if (homeData.getTitle().equals("Slider")) {
                                int numSliderData = sliderCategoryList.size();

                                // Old banners are deleted first so that slides dropped by the
                                // server do not remain in the cache.
                                realm.beginTransaction();
                                realm.where(ImageBanner.class).findAll().deleteAllFromRealm();
                                realm.commitTransaction();

                                for (int j = 0; j < numSliderData; j++) {
                                    SliderCategory sliderCategory = sliderCategoryList.get(j);

                                    ImageBanner imageBanner = new ImageBanner();
                                    imageBanner.setId(sliderCategory.getId());
                                    imageBanner.setPicture(sliderCategory.getPicture());
                                    imageBanner.setType(sliderCategory.getType());
                                    imageBanner.setVoucherId(sliderCategory.getVoucherId());
                                    imageBanner.setVoucherName(sliderCategory.getVoucherName());

                                    realm.beginTransaction();
                                    // Each banner is upserted by primary key in its own
                                    // transaction, so a repeated id keeps the last item's values.
                                    realm.copyToRealmOrUpdate(imageBanner);
                                    realm.commitTransaction();
                                }

                                break;
                            }
                        }
                    }
                }

                // Read whether or not the reply succeeded, so cached banners from an earlier run
                // are still shown.
                imageBannerList = realm
                        .where(ImageBanner.class)
                        .findAll();

                // With no cached banners the banner area waits for the next start; asking again at
                // once would only repeat the same answer.
                if (imageBannerList.size() > 0) {
                    invalidateBanner();
                }
            }

            @Override
            public void onFailure(Call<HomeDataResponse> call, Throwable t) {
                // On a network failure the banners cached from an earlier successful request are
                // used.
                imageBannerList = realm
                        .where(ImageBanner.class)
                        .findAll();

                if (imageBannerList.size() > 0) {
                    invalidateBanner();
                }
            }
        });
    }

    /**
     * Swaps the checkout button for a progress bar and fetches the server bowl for the stored
     * user_uuid. checkStock yields two flags: the first must be true and the second (out of stock)
     * false to continue. Then the local bowl must be non-empty, the total must reach the server's
     * minimum order, and a phone number must be stored before CheckOutActivity opens.
     */
    private void getDataBowl() {
        navCheckOut.setVisibility(View.GONE);
        progressCheckOut.setVisibility(View.VISIBLE);

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<ListBowlResponse> call = apiService.getListBowl(StoragePreference.getInstance(
                getApplicationContext()).getString("user_uuid"));
        call.enqueue(new Callback<ListBowlResponse>() {
            @Override
            public void onResponse(Call<ListBowlResponse> call, Response<ListBowlResponse> response) {
                if (response.isSuccessful()) {
                    ListBowlResponse listBowlResponse = response.body();

                    if (listBowlResponse.getMessage().equals("success")) {
                        List<Product> productsFromServer = listBowlResponse.getData().getItems();
                        boolean[] status =
                                id.co.ixrolia.android.helper.Helper.checkStock(realm, productsFromServer);
                        boolean nextProcess = status[0];
                        boolean isOutOfStocks = status[1];

                        if (nextProcess && !isOutOfStocks) {
                            // The emptiness test counts the stored Products with units in the bowl.
                            if (realm.where(Product.class).greaterThan("numRealInBowl", 0)
                                    .findAll().size() > 0) {
                                int minOrder = listBowlResponse.getData().getMinOrder();
                                // All Products are summed, but rows with zero units add nothing,
                                // so the total matches the bowl.
                                List<Product> productsFromRealm =
                                        realm.where(Product.class)
                                                .findAll()
                                                .sort("name");
                                int totalOrder = countTotal(productsFromRealm);

                                // Example: a minimum of 50000 with a total of 45000 shows the
                                // warning followed by the formatted 50000.
                                if (totalOrder < minOrder) {
                                    Toast.makeText(MainActivity.this,
                                            getString(R.string.min_order_warning) + " " + Helper.formatPrice(minOrder),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    drawerLayout.closeDrawer(Gravity.END);

                                    String phoneNumber =
                                            StoragePreference.getInstance(context).getString("user_phone_number");
                                    // A null, empty or single-space phone number sends the user to
                                    // the profile screen instead of checkout.
                                    if (phoneNumber != null && !phoneNumber.equals(" ")
                                            && !phoneNumber.equals("")) {
                                        startActivity(new Intent(MainActivity.this, CheckOutActivity.class));
                                    } else {
                                        Toast.makeText(MainActivity.this,
                                                getString(R.string.empty_phone_number_warning), Toast.LENGTH_LONG).show();
                                        startActivity(new Intent(MainActivity.this, ProfileActivity.class));
                                    }
                                }
                            } else {
                                Toast.makeText(MainActivity.this,
                                        "Your bowl is empty.",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // When stock checks fail, the bowl is resynced if the user is signed
                            // in and no sync is running; otherwise only the local views are
                            // refreshed. A toast then gives the reason.
                            if (StoragePreference.getInstance(MainActivity.this).getBoolean("is_login")
                                    && !RunUtil.isServiceRunning(MainActivity.this, SyncBowlService.class)) {
                                refreshBowl();
                            } else {
                                onCartChanged();
                            }

                            if (isOutOfStocks) {
                                Toast.makeText(MainActivity.this,
                                        getString(R.string.activity_product_toast_out_of_stock),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MainActivity.this,
                                        getString(R.string.activity_product_toast_sync_bowl),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(MainActivity.this, listBowlResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, ErrorUtils.parseResponseError(response).getMessage(), Toast.LENGTH_SHORT).show();
                }

                // Every response path restores the checkout button and hides the progress bar.
                navCheckOut.setVisibility(View.VISIBLE);
                progressCheckOut.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ListBowlResponse> call, Throwable t) {
                // Failure also restores the button so checkout can be retried.
                Toast.makeText(context, ErrorUtils.parseRetrofitFailure(t), Toast.LENGTH_SHORT).show();
                navCheckOut.setVisibility(View.VISIBLE);
                progressCheckOut.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so inflated text views get the configured custom
        // fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void finish() {
        super.finish();

        // Clears the stored category_id each time this screen finishes, including the relaunches
        // after sign-in, sign-out and language changes.
        StoragePreference.getInstance(context).storeString("category_id", "");
    }
}
