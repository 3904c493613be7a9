/*
 * Shows a horizontal strip of product categories above a three-column, paged grid of products for
 * the selected category, with sort, keyword search and pull-to-refresh. Creating the view and each
 * resume call initialCategory, and getCategory then replaces the Realm ProductCategory cache with
 * the "Category" section of the home data. invalidateCategory binds the strip, picks the stored or
 * first category id and calls initialProduct, which resets paging and calls getProduct for page 1.
 * Scrolling near the end raises pagePosition and calls getProduct again, gated by isLoading and
 * isLastPage. Only the reply to productCall is applied: page 1 replaces the list and rebuilds the
 * adapter, and later pages append to it.
 */
package id.co.ixrolia.android.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.api.ApiClient;
import id.co.ixrolia.android.api.ApiInterface;
import id.co.ixrolia.android.data.StoragePreference;
import id.co.ixrolia.android.model.realm.Product;
import id.co.ixrolia.android.model.realm.ProductCategory;
import id.co.ixrolia.android.model.request.HomeData;
import id.co.ixrolia.android.model.request.HomeDataResponse;
import id.co.ixrolia.android.model.request.ListProductResponse;
import id.co.ixrolia.android.model.request.SliderCategory;
import id.co.ixrolia.android.service.SyncBowlService;
import id.co.ixrolia.android.ui.home.category.CategoryAdapter;
import id.co.ixrolia.android.ui.home.product.ProductAdapter;
import id.co.ixrolia.android.ui.product.ProductActivity;
import id.co.ixrolia.android.util.ErrorUtils;
import id.co.ixrolia.android.util.LogUtil;
import id.co.ixrolia.android.util.RunUtil;
import id.co.ixrolia.android.util.ViewUtil;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own listener for product taps, category taps and quantity buttons, so both adapters
 * report back into this fragment's paging and cart refresh.
 */
public class HomeFragment extends Fragment implements
        ProductAdapter.OnProductItemClickListener,
        CategoryAdapter.OnCategoryItemClickListener, ProductAdapter.OnIncreaseDecreaseClickListener {
    private final static String TAG = HomeFragment.class.getSimpleName();

    private RecyclerView listCategory, rvItem;
    public ProductAdapter productAdapter;
    /**
     * Holds the three-column GridLayoutManager built in onCreateView. The scroll listener reads
     * its child count and first visible position to decide when to load the next page.
     */
    private LinearLayoutManager gridLayoutManager;
    private CategoryAdapter categoryAdapter;
    /**
     * Starts as an empty list and is replaced by the Realm query results in getCategory, so the
     * category adapter shows the cached rows.
     */
    private List<ProductCategory> categories;
    /**
     * Page 1 replaces this with the list from the response and hands it to a new adapter. Later
     * pages are appended to it in place, followed by notifyDataSetChanged.
     */
    private List<Product> products;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar pbCategory, pbFooterProduct, pbProduct;
    private Spinner sSortBy;
    private EditText etSearch;
    private LinearLayout llEmpty;
    private TextView tvWarning;
    private ImageView ivClearSearch;
    /**
     * Opened in onCreateView and used by getCategory both to rewrite the category cache and to
     * read it back.
     */
    private Realm realm;

    /**
     * Set at the start of getProduct and cleared only by the callback of the latest request, so
     * scrolling cannot start a second page load while one is pending.
     */
    private boolean isLoading = false;
    /**
     * Set when a page comes back with fewer than 5 items or none, and reset by initialProduct.
     * While true, scrolling requests nothing more.
     */
    private boolean isLastPage = false;

    /**
     * Stays null until invalidateCategory picks a category. Both initialProduct and onScrolled
     * skip product requests while it is null.
     */
    private String selectedIdCategory = null;
    /**
     * Page number sent to the server, starting at 1. getProduct treats page 1 as a fresh list and
     * any higher page as an append.
     */
    private int pagePosition = 1;
    /**
     * The latest product request. A reply to any earlier one is dropped, since the list has been
     * asked for again since.
     */
    private Call<ListProductResponse> productCall;

    /**
     * Builds the fragment with an empty arguments bundle, since nothing is passed in.
     */
    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = gridLayoutManager.getChildCount();
            int totalItemCount = gridLayoutManager.getItemCount();
            int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();

            // Example: with 12 rows attached, the first visible at position 8 and 20 items loaded,
            // 12 + 8 >= 20 triggers the next page. findFirstVisibleItemPosition returns -1 when
            // nothing is visible, and that case is excluded, as is a list of fewer than 4 items.
            if (!isLoading && !isLastPage && selectedIdCategory != null) {
                if ((visibleItemCount + firstVisibleItemPosition >= totalItemCount)
                        && firstVisibleItemPosition >= 0
                        && totalItemCount >= 4){
                    // The page is raised before the request so getProduct reads the new number. A
                    // failed later page lowers it again in the callback.
                    pagePosition++;
                    getProduct();
                }
            }
        }
    };

    private OnCartChangeListener onCartChangeListener;

    /**
     * Optional. When it is null, refreshBowl still runs but notifies no one.
     */
    public void setOnCartChangeListener(OnCartChangeListener onCartChangeListener) {
        this.onCartChangeListener = onCartChangeListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        listCategory = view.findViewById(R.id.listCategory);
        rvItem = view.findViewById(R.id.rv_item);
        pbCategory = view.findViewById(R.id.pbCategory);
        pbFooterProduct = view.findViewById(R.id.pbFooterProduct);
        pbProduct = view.findViewById(R.id.pbProduct);
        sSortBy = view.findViewById(R.id.sSortBy);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        etSearch = view.findViewById(R.id.etSearch);
        llEmpty = view.findViewById(R.id.llEmpty);
        tvWarning = view.findViewById(R.id.tvWarning);
        ivClearSearch = view.findViewById(R.id.ivClearSearch);

        categories = new ArrayList<>();
        products = new ArrayList<>();

        realm = Realm.getDefaultInstance();

        // Starts the category request. Its reply arrives asynchronously, after the rest of this
        // method has set up the grid that invalidateCategory and getProduct use.
        initialCategory();

        // Three columns, vertical. It is stored in a LinearLayoutManager field, which
        // GridLayoutManager extends.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3, LinearLayoutManager.VERTICAL, false);
        gridLayoutManager.setAutoMeasureEnabled(true);

        rvItem.setLayoutManager(gridLayoutManager);
        rvItem.addOnScrollListener(recyclerViewOnScrollListener);

        // Pull-to-refresh restarts the list from page 1. getProduct hides the centre spinner while
        // the refresh indicator is already showing.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initialProduct();
            }
        });

        String[] data = getResources().getStringArray(R.array.filter_arrays);
        SortOptionAdapter adapter = new SortOptionAdapter(getActivity(), data);
        sSortBy.setAdapter(adapter);
        // Choosing a sort option reloads from page 1. The spinner position itself is sent as the
        // "sort" parameter.
        sSortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                initialProduct();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Typing only toggles the clear icon, and it requests nothing. A search runs on the
            // keyboard search action or when the text is cleared.
            @Override
            public void afterTextChanged(Editable s) {
                String query = etSearch.getText().toString().trim();
                if (query.length() > 0) {
                    ivClearSearch.setVisibility(View.VISIBLE);
                } else {
                    ivClearSearch.setVisibility(View.GONE);
                }
            }
        });

        // Clearing the text also fires afterTextChanged, which hides the icon. Page 1 is then
        // reloaded with an empty keyword.
        ivClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
                ViewUtil.hideKeyboard(getActivity());
                initialProduct();
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed; any other action returns false and keeps its
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ViewUtil.hideKeyboard(getActivity());
                    initialProduct();
                    handled = true;
                }
                return handled;
            }
        });

        return view;
    }

    /**
     * Requests one page of products for selectedIdCategory using the current sort and keyword, and
     * updates the progress, grid and empty views.
     */
    private void getProduct(){
        isLoading = true;
        // Page 1 hides the grid and the empty panel and shows the centre spinner, unless the swipe
        // indicator already shows. Later pages keep the grid visible and show the footer spinner.
        if (pagePosition == 1) {
            if (swipeRefresh.isRefreshing()) {
                pbProduct.setVisibility(View.GONE);
            } else {
                pbProduct.setVisibility(View.VISIBLE);
            }
            pbFooterProduct.setVisibility(View.GONE);
            llEmpty.setVisibility(View.GONE);
            rvItem.setVisibility(View.GONE);
        } else {
            pbProduct.setVisibility(View.GONE);
            pbFooterProduct.setVisibility(View.VISIBLE);
            rvItem.setVisibility(View.VISIBLE);
            llEmpty.setVisibility(View.GONE);
        }

        // The reply to the latest request is handled as the page it asks for, whatever
        // pagePosition holds when it arrives.
        final int page = pagePosition;
        // The keyword is trimmed and sent as an empty string when the box is blank. The sort value
        // is the spinner's index.
        HashMap<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("sort", String.valueOf(sSortBy.getSelectedItemPosition()));
        String keyword = etSearch.getText().toString().trim();
        params.put("keyword", keyword);
        params.put("category_id", selectedIdCategory);

        LogUtil.d(TAG, "Params Get Product : " + params.toString());

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // Stored before enqueueing so the callbacks can compare against it. Any later call to
        // getProduct replaces it, which turns this reply into one that is dropped.
        productCall = apiService.getListProduct(params);
        productCall.enqueue(new Callback<ListProductResponse>() {
            @Override
            public void onResponse(Call<ListProductResponse> call, Response<ListProductResponse> response) {
                // A later request is still loading and clears isLoading itself. A reply after the
                // screen was left is dropped too.
                if (call != productCall || !isAdded()) {
                    return;
                }
                if (response.isSuccessful()){
                    ListProductResponse listProductResponse = response.body();
                    // A reply whose category differs, ignoring case, from the currently selected
                    // one changes no view. Only isLoading is cleared below.
                    if (selectedIdCategory.equalsIgnoreCase(listProductResponse.getCategoryId())) {
                        if (listProductResponse.getMessage().equals("success")) {
                            LogUtil.d(TAG, listProductResponse.getMessage());
                            List<Product> productList = listProductResponse.getData();
                            if (productList != null && productList.size() != 0) {
                                // Example: a page of 3 items is still shown but marks the last
                                // page, so scrolling asks for no more.
                                if (productList.size() < 5) {
                                    isLastPage = true;
                                }

                                // A first page gets a new adapter through invalidateProduct, so
                                // the grid starts again from the top. Later pages are appended to
                                // the existing list and the current adapter is notified.
                                if (page == 1) {
                                    swipeRefresh.setRefreshing(false);
                                    pbProduct.setVisibility(View.GONE);
                                    pbFooterProduct.setVisibility(View.GONE);
                                    rvItem.setVisibility(View.VISIBLE);
                                    llEmpty.setVisibility(View.GONE);
                                    products = productList;
                                    invalidateProduct();
                                } else {
                                    swipeRefresh.setRefreshing(false);
                                    pbProduct.setVisibility(View.GONE);
                                    pbFooterProduct.setVisibility(View.GONE);
                                    products.addAll(productList);
                                    rvItem.setVisibility(View.VISIBLE);
                                    llEmpty.setVisibility(View.GONE);
                                    productAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // No items ends paging. On page 1 the empty panel shows the
                                // empty-fruit text; on later pages only the footer spinner is
                                // hidden and the grid keeps what it has.
                                isLastPage = true;
                                pbFooterProduct.setVisibility(View.GONE);
                                if (page == 1) {
                                    swipeRefresh.setRefreshing(false);
                                    pbProduct.setVisibility(View.GONE);
                                    llEmpty.setVisibility(View.VISIBLE);
                                    pbFooterProduct.setVisibility(View.GONE);
                                    rvItem.setVisibility(View.GONE);

                                    tvWarning.setText(getText(R.string.fragment_home_text_empty_fruit));
                                }
                            }

                            // Runs after every "success" reply for the selected category, whether
                            // it held items or not.
                            refreshBowl();
                        } else {
                            // For a reply that is not "success", page 1 shows the server's message
                            // in the empty panel. A later page just hides the spinners and keeps
                            // the grid.
                            if (page == 1) {
                                swipeRefresh.setRefreshing(false);
                                pbProduct.setVisibility(View.GONE);
                                llEmpty.setVisibility(View.VISIBLE);
                                pbFooterProduct.setVisibility(View.GONE);
                                rvItem.setVisibility(View.GONE);

                                tvWarning.setText(listProductResponse.getMessage());
                            } else {
                                swipeRefresh.setRefreshing(false);
                                pbProduct.setVisibility(View.GONE);
                                llEmpty.setVisibility(View.GONE);
                                pbFooterProduct.setVisibility(View.GONE);
                                rvItem.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    // For an HTTP error, page 1 shows the message parsed from the error body.
                    if (page == 1) {
                        swipeRefresh.setRefreshing(false);
                        pbProduct.setVisibility(View.GONE);
                        llEmpty.setVisibility(View.VISIBLE);
                        pbFooterProduct.setVisibility(View.GONE);
                        rvItem.setVisibility(View.GONE);

                        tvWarning.setText(ErrorUtils.parseResponseError(response).getMessage());
                    } else {
                        swipeRefresh.setRefreshing(false);
                        pbProduct.setVisibility(View.GONE);
                        llEmpty.setVisibility(View.GONE);
                        pbFooterProduct.setVisibility(View.GONE);
                        rvItem.setVisibility(View.VISIBLE);
                        // The failed page is asked for again on the next scroll.
                        pagePosition = page - 1;
                    }
                }

                // Cleared on every outcome of the latest request, including a reply for another
                // category, so scrolling can request again.
                isLoading = false;
            }

            @Override
            public void onFailure(Call<ListProductResponse> call, Throwable t) {
                // Network failures are handled like HTTP errors. Example: if page 3 fails,
                // pagePosition goes back to 2, so the next scroll asks for page 3 again.
                if (call != productCall) {
                    return;
                }
                if (page == 1) {
                    swipeRefresh.setRefreshing(false);
                    pbProduct.setVisibility(View.GONE);
                    llEmpty.setVisibility(View.VISIBLE);
                    pbFooterProduct.setVisibility(View.GONE);
                    rvItem.setVisibility(View.GONE);

                    tvWarning.setText(ErrorUtils.parseRetrofitFailure(t));
                } else {
                    swipeRefresh.setRefreshing(false);
                    pbProduct.setVisibility(View.GONE);
                    llEmpty.setVisibility(View.GONE);
                    pbFooterProduct.setVisibility(View.GONE);
                    rvItem.setVisibility(View.VISIBLE);
                    pagePosition = page - 1;
                }

                isLoading = false;
            }
        });
    }

    /**
     * Resets paging and asks for page 1. A request still in flight is superseded, since getProduct
     * replaces productCall.
     */
    private void initialProduct() {
        pagePosition = 1;
        isLastPage = false;

        if (selectedIdCategory != null) {
            getProduct();
        }
    }

    /**
     * Builds a new adapter over the current products list and gives it its own default Realm
     * instance. Clicks are routed back to this fragment.
     */
    private void invalidateProduct() {
        productAdapter = new ProductAdapter(getActivity(), products, Realm.getDefaultInstance());
        productAdapter.setOnProductItemClickListener(this);
        productAdapter.setOnIncreaseDecreaseClickListener(this);
        rvItem.setAdapter(productAdapter);
    }

    @Override
    public void onItemClicked(Product product) {
        Intent i = new Intent(getActivity(), ProductActivity.class);
        i.putExtra("product", product);
        startActivity(i);
    }

    /**
     * Starts SyncBowlService only when the "is_login" preference is true and the service is not
     * already running. The cart listener is notified in every case, logged in or not.
     */
    private void refreshBowl() {
        LogUtil.d(TAG, "Refresh bowl");
        if (StoragePreference.getInstance(getActivity()).getBoolean("is_login")) {
            if (!RunUtil.isServiceRunning(getActivity(), SyncBowlService.class)) {
                LogUtil.d(TAG, "Run service");
                if (getActivity() != null) {
                    Intent i = new Intent(getActivity(), SyncBowlService.class);
                    getActivity().startService(i);
                }
            } else {
                LogUtil.d(TAG, "Service already running");
            }
        } else {
            LogUtil.d(TAG, "Please login");
        }

        if (onCartChangeListener != null) {
            onCartChangeListener.onCartChanged();
        }
    }

    /**
     * Loads the home data and rewrites the category cache from it. refreshBowl runs first, each
     * time the categories are reloaded.
     */
    private void getCategory() {
        refreshBowl();

        HashMap<String, String> params = new HashMap<>();
        params.put("timestamp", "123");
        params.put("token", "");
        params.put("uuid", "");

        LogUtil.d(TAG, "Params Get Category : " + params.toString());

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<HomeDataResponse> call = apiService.getHomeData(params);
        call.enqueue(new Callback<HomeDataResponse>() {
            @Override
            public void onResponse(Call<HomeDataResponse> call, Response<HomeDataResponse> response) {
                if (response.isSuccessful()) {
                    HomeDataResponse homeDataResponse = response.body();
                    if (homeDataResponse.getMessage().equals("success")) {
                        List<HomeData> homeDataList = homeDataResponse.getData();
                        // Only the first section titled exactly "Category" is used, and the loop
                        // stops after it. If no such section exists, the cache is left as it was.
                        for (int i=0, numHomeData=homeDataList.size(); i<numHomeData; i++) {
                            HomeData homeData = homeDataList.get(i);
                            List<SliderCategory> sliderCategoryList = homeDataList.get(i).getItems();
                            if (homeData.getTitle().equals("Category")) {
                                int numSliderData = sliderCategoryList.size();

                                // The old categories are deleted in one transaction and each new
                                // one is written in its own. Any reader in between can see a
                                // partly filled cache.
                                realm.beginTransaction();
                                realm.where(ProductCategory.class).findAll().deleteAllFromRealm();
                                realm.commitTransaction();

                                for (int j = 0; j < numSliderData; j++) {
                                    SliderCategory sliderCategory = sliderCategoryList.get(j);
                                    ProductCategory productCategory = new ProductCategory();
                                    productCategory.setId(sliderCategory.getId());
                                    productCategory.setLabel(sliderCategory.getLabel());
                                    // The picture is a fixed base address followed by the icon
                                    // name from the response.
                                    productCategory.setPicture("http://203.0.113.10/ixrolia/" + sliderCategory.getIcon());

                                    realm.beginTransaction();
                                    // copyToRealmOrUpdate writes by primary key, so an existing
                                    // row with the same key is replaced instead of added again.
                                    realm.copyToRealmOrUpdate(productCategory);
                                    realm.commitTransaction();
                                }
                                break;
                            }
                        }
                    }
                }
                // Both outcomes read the cache. On failure the previously stored categories are
                // still shown. When the cache is empty, the next resume asks again.
                categories = realm.where(ProductCategory.class).findAll();
                // invalidateCategory reads the first category, so it runs only when at least one
                // is cached.
                if (categories.size() > 0) {
                    invalidateCategory();
                }
            }

            @Override
            public void onFailure(Call<HomeDataResponse> call, Throwable t) {
                categories = realm.where(ProductCategory.class).findAll();
                if (categories.size() > 0) {
                    invalidateCategory();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        rvItem.setVisibility(View.GONE);
        initialCategory();
    }

    /**
     * Shows the category spinner until invalidateCategory hides it. If no categories are cached,
     * the spinner stays visible.
     */
    private void initialCategory() {
        pbCategory.setVisibility(View.VISIBLE);
        listCategory.setVisibility(View.GONE);
        getCategory();
    }

    /**
     * Rebinds the category strip with a new adapter, chooses the selected category and reloads
     * products. Callers only reach it with a non-empty categories list.
     */
    private void invalidateCategory() {
        pbCategory.setVisibility(View.GONE);
        listCategory.setVisibility(View.VISIBLE);

        listCategory.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        categoryAdapter = new CategoryAdapter(getActivity(), categories);
        categoryAdapter.setOnCategoryItemClickListener(this);
        listCategory.setAdapter(categoryAdapter);

        // The stored "category_id" wins. Example: with no stored id and categories [A, B], A is
        // selected. A stored id is used as it is, without checking that it is among the loaded
        // categories.
        selectedIdCategory = StoragePreference.getInstance(getContext()).getString("category_id");
        if (selectedIdCategory == null || selectedIdCategory.equalsIgnoreCase("")) {
            selectedIdCategory = categories.get(0).getId();
        }
        categoryAdapter.notifyDataSetChanged();
        initialProduct();
    }

    @Override
    public void onItemClicked(ProductCategory category) {
        selectedIdCategory = category.getId();
        StoragePreference.getInstance(getContext()).storeString("category_id", selectedIdCategory);
        categoryAdapter.notifyDataSetChanged();
        initialProduct();
    }

    @Override
    public void onIncreaseDecreaseClicked() {
        refreshBowl();
    }

    /**
     * Called from refreshBowl: at each category reload, after each "success" product reply and on
     * each quantity click.
     */
    public interface OnCartChangeListener {
        void onCartChanged();
    }
}
