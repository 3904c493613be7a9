/*
 * Shows the last checkout step. It reads the address, receiver, payment type and schedule that
 * CheckOutActivity holds, and lists the Realm products whose numRealInBowl is above zero. It
 * fetches the shipping cost and delivery tax from the server on every resume, applies a voucher
 * code the user types or pastes, and writes the subtotal, tax, discount and grand total. The money
 * values live in shared fields that both network callbacks write and countTotal() reads.
 * countTaxTotal has to run before countTotal() because it is what fills taxProduct.
 */
package id.co.ixrolia.android.ui.checkout;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.api.ApiClient;
import id.co.ixrolia.android.api.ApiInterface;
import id.co.ixrolia.android.data.StoragePreference;
import id.co.ixrolia.android.model.realm.Product;
import id.co.ixrolia.android.model.request.ShippingCostResponse;
import id.co.ixrolia.android.model.request.TimeModel;
import id.co.ixrolia.android.model.request.ValidateVoucherResponse;
import id.co.ixrolia.android.ui.checkout.order.ItemProductAdapter;
import id.co.ixrolia.android.util.DateUtil;
import id.co.ixrolia.android.util.ErrorUtils;
import id.co.ixrolia.android.util.Helper;
import id.co.ixrolia.android.util.LogUtil;
import id.co.ixrolia.android.util.ResourcesUtil;
import id.co.ixrolia.android.util.ViewUtil;

import io.realm.Realm;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class ReviewFragment extends Fragment {

    /**
     * Set in onAttach and used for toasts and strings inside the network callbacks.
     * getDeliveryCost casts it to CheckOutActivity, so the host activity must be of that type.
     */
    private Context context;
    private EditText etVoucherCode;
    private ImageView imageRedeem;
    private TextView textDelivery, textPromotion, textTotal, tvPromotion,tvRemoveVoucher,tvPriceTax;
    private Button buttonRedeem;
    private RecyclerView rvListOrder;
    private Realm realm;
    private final String TAG = getClass().getName();
    /**
     * Money state shared by the callbacks and countTotal(); all start at zero until the server
     * replies. shippingCost and taxDelivery come from the delivery-cost reply, taxProduct from
     * countTaxTotal, and voucherCost from the voucher reply.
     */
    private Double shippingCost = 0.0, voucherCost = 0.0, taxProduct = 0.0,taxDelivery = 0.0;
    /**
     * Set only by a type 3 voucher and cleared only by the remove link; it switches countTotal()
     * to the branch without shipping, delivery tax or voucherCost.
     */
    private boolean isFreeOngkir = false;
    /**
     * Shown in place of the redeem button while a voucher request is in flight.
     */
    private ProgressBar progressRedeem;

    public ReviewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        // Keeping the context here, before onCreateView and onResume, lets getDeliveryCost cast it
        // to the activity.
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_review, container, false);

        imageRedeem = (ImageView) v.findViewById(R.id.imageRedeem);
        tvPriceTax = (TextView) v.findViewById(R.id.tvPriceTax);
        imageRedeem.setColorFilter(ResourcesUtil.getColor(getActivity(), R.color.medium_green));
        etVoucherCode = (EditText) v.findViewById(R.id.etVoucherCode);

        textDelivery = (TextView) v.findViewById(R.id.textDelivery);
        textPromotion = (TextView) v.findViewById(R.id.textPromotion);
        TextView textAddress = (TextView) v.findViewById(R.id.textAddress), textPhoneNumber = (TextView) v.findViewById(R.id.textPhoneNumber),
                textReceiverName = (TextView) v.findViewById(R.id.textReceiverName), textPaymentMethod = (TextView) v.findViewById(R.id.textPaymentMethod),
                textDate = (TextView) v.findViewById(R.id.textDate), textTime = (TextView) v.findViewById(R.id.textTime);
        tvRemoveVoucher = (TextView) v.findViewById(R.id.tvRemoveVoucher);
        textTotal = (TextView) v.findViewById(R.id.textTotal);
        tvPromotion = (TextView) v.findViewById(R.id.tvPromotion);
        buttonRedeem = (Button) v.findViewById(R.id.buttonRedeem);
        progressRedeem = (ProgressBar) v.findViewById(R.id.progressRedeem);
        final TextView textSubtotal = (TextView) v.findViewById(R.id.textSubtotal);
        ImageView ivStepPaymentMethod = (ImageView) v.findViewById(R.id.ivStepPaymentMethod),
                ivStepAddress = (ImageView) v.findViewById(R.id.ivStepAddress),
                ivStepSchdule = (ImageView) v.findViewById(R.id.ivStepSchdule),
                ivStepInformation = (ImageView) v.findViewById(R.id.ivStepInformation);
        rvListOrder = (RecyclerView) v.findViewById(R.id.rvListOrder);

        // This Realm instance backs every product query in the fragment, including the lists that
        // countTotal and countTaxTotal sum.
        realm = Realm.getDefaultInstance();
        // Each step icon sends the checkout back to one step: address 0, information 1, schedule
        // 2, payment method 3.
        ivStepAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CheckOutActivity) getActivity()).moveStep(0, true);
            }
        });
        ivStepInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CheckOutActivity) getActivity()).moveStep(1, true);
            }
        });
        ivStepSchdule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CheckOutActivity) getActivity()).moveStep(2, true);
            }
        });
        ivStepPaymentMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CheckOutActivity) getActivity()).moveStep(3, true);
            }
        });
        buttonRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button does two jobs. With a non-blank code it validates the trimmed text;
                // with a blank field it pastes from the clipboard.
                if(etVoucherCode.getText().toString().trim().length()>0){
                    validateVoucher(etVoucherCode.getText().toString().trim());

                }else{
                    // empty field: paste the voucher code from the clipboard
                    String data="";
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

                // Only a plain-text primary clip is read. Otherwise data stays empty and the field
                // is set to empty.
                if(clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)){
                    // Only the first item of a clip with several items is used.
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);

                     data = item.getText().toString();

                }
                    // The text watcher below switches the button label to OK once the field is
                    // non-empty, so the next press validates the pasted code.
                    etVoucherCode.setText(data);
                }
            }
        });

        // Only the address is null-checked here; receiverModel and scheduleModel must already be
        // set by earlier steps or these lines throw.
        if (((CheckOutActivity) getActivity()).addressModel != null)
            textAddress.setText(((CheckOutActivity) getActivity()).addressModel.getAddress());
        textPhoneNumber.setText(((CheckOutActivity) getActivity()).receiverModel.getPhoneNumber());
        textReceiverName.setText(((CheckOutActivity) getActivity()).receiverModel.getName());
        // paymentType is 1-based against the payment_method array: type 1 reads index 0, type 2
        // reads index 1.
        textPaymentMethod.setText(getContext().getResources().getStringArray(R.array.payment_method)[((CheckOutActivity) getActivity()).paymentType - 1]);
        Calendar calendar = Calendar.getInstance();
        // The schedule date counts days from today starting at 1. Date 1 adds 0 days, so it means
        // today; date 3 adds 2 days. Calendar.add rolls over month and year ends.
        calendar.add(Calendar.DAY_OF_MONTH, ((CheckOutActivity) getActivity()).scheduleModel.getDate() - 1);
        // DateUtil gets Calendar's raw values: DAY_OF_WEEK runs 1 to 7 and MONTH starts at 0.
        textDate.setText(DateUtil.getFullNameDay(calendar.get(Calendar.DAY_OF_WEEK)) + ", " + calendar.get(Calendar.DAY_OF_MONTH) + " " + DateUtil.getNameMonth(calendar.get(Calendar.MONTH)) + " " + calendar.get(Calendar.YEAR));
        TimeModel timeModel = ((CheckOutActivity) getActivity()).scheduleModel.getTime();
        String startTime = timeModel.getStartTime(), endTime = timeModel.getEndTime();
        textTime.setText(startTime + " - " + endTime);
        // The subtotal uses the discounted product prices only, with no tax, shipping or voucher.
        textSubtotal.setText(Helper.formatPrice(countTotal(realm.where(Product.class).greaterThan("numRealInBowl", 0).findAll()).doubleValue()));
        realm = Realm.getDefaultInstance();
        initialListOrder();


        // Undoing a voucher resets every value it set: no discount, no free delivery and no code
        // on the activity. The total and the tax label then include the full delivery cost again.
        tvRemoveVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvRemoveVoucher.setVisibility(View.GONE);
                isFreeOngkir=false;
                voucherCost=0.0;
                tvPromotion.setText(getString(R.string.fragment_review_text_promotion));
                ((CheckOutActivity) getActivity()).voucherCode="";
                textPromotion.setText(getString(R.string.minus) + " " + Helper.formatPrice(voucherCost));
                textTotal.setText(Helper.formatPrice(countTotal().doubleValue()));
                imageRedeem.setVisibility(View.GONE);
                buttonRedeem.setVisibility(View.VISIBLE);
                tvPriceTax.setText(Helper.formatPrice(taxDelivery+taxProduct));

                // These three calls undo the lock placed on the field after a voucher is accepted,
                // so a new code can be typed.
                etVoucherCode.setFocusable(true);
                etVoucherCode.setFocusableInTouchMode(true);
                etVoucherCode.setClickable(true);
            }
        });
        // InputFilter also runs on setText, so typed and pasted codes are both uppercased before
        // validateVoucher reads them.
        etVoucherCode.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

        etVoucherCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The empty check keeps the button label in step with what a press will do: paste
                // for an empty field, OK for validation.
                if(etVoucherCode.getText().toString().equals("")){

                    buttonRedeem.setText(getString(R.string.fragment_review_text_paste));

                }else{
                    buttonRedeem.setText(getString(R.string.ok));

                }
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shipping cost is fetched again on every resume, so a change of address in an earlier
        // step is priced here.
        getDeliveryCost();
        // A code still in the field is sent again on resume so its discount is worked out against
        // the current basket. This request and the delivery request run independently, and their
        // replies may arrive in either order.
        if(!etVoucherCode.getText().toString().trim().equals("")){
            validateVoucher(etVoucherCode.getText().toString().trim());
        }
    }

    /**
     * This resets taxProduct and then sums getTax() across the given products, counting null as 0.
     * Each product's tax is added once, whatever its numRealInBowl. The sum is both stored in the
     * field and returned.
     */
    private Double countTaxTotal(List<Product> productList){
        taxProduct = 0.0;
        int num = productList.size();
        for (int i = 0; i < num; i++) {
            Product product = productList.get(i);

            if(product.getTax() == null){
                LogUtil.d(TAG, "Product id " + product.getId() + " tax : " + String.valueOf(0));
                taxProduct += 0.0 ;
            }else{
                LogUtil.d(TAG, "Product id " + product.getId() + " tax : " + String.valueOf(product.getTax()));
                taxProduct += product.getTax() ;
            }
        }
        return taxProduct;
    }

    /**
     * Sums price times numRealInBowl, after removing the percentage discount when it is present
     * and non-zero. For example, price 10000, discount 20 and quantity 3 give (10000 - 2000) * 3 =
     * 24000. Without a discount the same item adds 30000. An empty list returns 0.0.
     */
    private Double countTotal(List<Product> productList) {
        Double total = 0.0;
        int num = productList.size();
        for (int i = 0; i < num; i++) {
            Product product = productList.get(i);
            if (product.getDiscount() != null && product.getDiscount() != 0.0) {
                total += ((product.getPrice() - (product.getPrice() * (product.getDiscount() / 100))) * product.getNumRealInBowl());
            } else {
                total += (product.getPrice() * product.getNumRealInBowl());
            }
        }
        return total;
    }

    private void getDeliveryCost() {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        HashMap<String, String> params = new HashMap<>();
        // The request sends the stored user id plus the city and district of the chosen address.
        // addressModel is read without a null check here.
        params.put("user_id", StoragePreference.getInstance(context).getString("user_uuid"));
        params.put("city", ((CheckOutActivity) context).addressModel.getCity());
        params.put("district", ((CheckOutActivity) context).addressModel.getDistrict());
        LogUtil.d(TAG, "Params get delivery cost : " + params.toString());
        Call<ShippingCostResponse> call = apiService.getShippingCost(params);
        call.enqueue(new Callback<ShippingCostResponse>() {
            @Override
            public void onResponse(Call<ShippingCostResponse> call, Response<ShippingCostResponse> response) {
                if (response.isSuccessful()) {
                    ShippingCostResponse shippingCostResponse = response.body();
                    // The reply body is read directly, and only the exact message "success" is
                    // treated as a usable result.
                    if (shippingCostResponse.getMessage().equals("success")) {

                        // A missing shipping cost counts as free delivery, so the total can still
                        // be computed.
                        if(shippingCostResponse.getData().getShippingCost()==null){
                            shippingCost=0.0;
                        }else{
                            shippingCost = shippingCostResponse.getData().getShippingCost();
                        }
                        textDelivery.setText(Helper.formatPrice(shippingCost));

                        // The same rule applies to the delivery tax: null counts as 0.0.
                        if(shippingCostResponse.getData().getTax()==null){
                            taxDelivery=0.0;
                        }else{
                            taxDelivery = shippingCostResponse.getData().getTax();
                        }
                        // Product tax is recounted here and added to the delivery tax, which free
                        // delivery leaves out, as the total does. This must come before the total
                        // below, which reads taxProduct.
                        tvPriceTax.setText(Helper.formatPrice(countTaxTotal(realm.where(Product.class).greaterThan("numRealInBowl", 0).findAll())+(isFreeOngkir ? 0 : taxDelivery)));
                        LogUtil.d(TAG, "Delvery tax : " + String.valueOf(taxDelivery));

                        // The total is refreshed only after shippingCost, taxDelivery and
                        // taxProduct all hold this reply's values.
                        textTotal.setText(Helper.formatPrice(countTotal().doubleValue()));

                    } else {
                        // Any non-success message, HTTP error or network failure shows a toast; the
                        // next resume asks again.
                        Toast.makeText(context, shippingCostResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // For an HTTP error, the message is taken from the parsed error body.
                    Toast.makeText(context, ErrorUtils.parseResponseError(response).getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ShippingCostResponse> call, Throwable t) {
                // A transport failure leaves the earlier cost values and labels as they were.
                Toast.makeText(context, ErrorUtils.parseRetrofitFailure(t), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Grand total; with free delivery the shipping cost and delivery tax are left out
    private Double countTotal(){

        // With free delivery, subtotal 24000 and taxProduct 2400 give 26400. Otherwise shipping
        // 9000 + subtotal 24000 + taxProduct 2400 + taxDelivery 900 - voucher 5000 give 31300.
        Double total;
        if(isFreeOngkir){
            total = countTotal(realm.where(Product.class).greaterThan("numRealInBowl", 0).findAll())+taxProduct;

        }else{
            double subtotal = countTotal(realm.where(Product.class).greaterThan("numRealInBowl", 0).findAll());
            // The discount is capped at the subtotal, so shipping and taxes are always paid. A
            // 30000 voucher on a 24000 subtotal is lowered to 24000. The field itself is
            // overwritten and its label updated, so the cap lasts until the next voucher reply or
            // removal.
            if (subtotal < voucherCost){
                voucherCost = subtotal;
                textPromotion.setText(context.getString(R.string.minus) + " " + Helper.formatPrice(voucherCost));
            }
            total = shippingCost + subtotal + taxProduct + taxDelivery - voucherCost;
        }
        return total;
    }

    private void validateVoucher(String voucherCode){
        // The keyboard is hidden and the button is swapped for the spinner, so the code cannot be
        // sent twice while the request runs.
        ViewUtil.hideKeyboard(getActivity());
        buttonRedeem.setVisibility(View.GONE);
        progressRedeem.setVisibility(View.VISIBLE);

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", StoragePreference.getInstance(context).getString("user_uuid"));
        params.put("token", StoragePreference.getInstance(context).getString("user_token"));
        params.put("timestamp", "123");
        params.put("voucher_code", voucherCode);
        // The logged copy leaves out the token, while the request itself still carries it.
        HashMap<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        LogUtil.d(TAG, "Params get delivery cost : " + logParams.toString());
        Call<ValidateVoucherResponse> call = apiService.validateVoucher(params);
        call.enqueue(new Callback<ValidateVoucherResponse>() {
            @Override
            public void onResponse(Call<ValidateVoucherResponse> call, Response<ValidateVoucherResponse> response) {
                // A reply that comes after the review was left applies nothing.
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    ValidateVoucherResponse validateVoucherResponse = response.body();
                    if (validateVoucherResponse.getMessage().equals("success")) {

                        // voucherCost is cleared before the type switch. An unrecognised type
                        // therefore gives no discount, but the field is still locked and the
                        // remove link shown.
                        voucherCost = 0.0;
                        tvRemoveVoucher.setVisibility(View.VISIBLE);
                        // 1: percentage discount, 2: cashback, 3: free delivery
                        if (validateVoucherResponse.getData().getType() == 1) {
                            tvPromotion.setText(getString(R.string.review_order_fragment_text_promotion, validateVoucherResponse.getData().getValue()+"% OFF"));
                            // A percentage voucher applies only to the discounted product
                            // subtotal, not to shipping or tax.
                            voucherCost = countTotal(realm.where(Product.class).greaterThan("numRealInBowl", 0).findAll()) * (validateVoucherResponse.getData().getValue() / 100);
                            textPromotion.setText(getString(R.string.minus) + " " + Helper.formatPrice(voucherCost));

                        } else if (validateVoucherResponse.getData().getType() == 2) {
                            tvPromotion.setText(getString(R.string.review_order_fragment_text_promotion,"CASHBACK "+Helper.formatPrice(validateVoucherResponse.getData().getValue())));
                            // Cashback is a fixed amount. countTotal() below may lower it to the
                            // subtotal and update the label.
                            voucherCost = validateVoucherResponse.getData().getValue();
                            textPromotion.setText(getString(R.string.minus) + " " + Helper.formatPrice(voucherCost));


                        } else if(validateVoucherResponse.getData().getType()==3){
                            // For free delivery, the tax label shows only product tax. voucherCost
                            // takes whatever shippingCost the last delivery reply left, which is
                            // 0.0 if none has arrived, and it only feeds the minus label because
                            // the free branch of countTotal() ignores it.
                            isFreeOngkir=true;
                            tvPromotion.setText(getString(R.string.review_order_fragment_text_promotion,"FREE ONGKIR"));
                            tvPriceTax.setText(Helper.formatPrice(taxProduct));
                             voucherCost = shippingCost;
                            textPromotion.setText(getString(R.string.minus) + " " + Helper.formatPrice(voucherCost));

                        }
                        // The total is recomputed after voucherCost and isFreeOngkir are settled;
                        // the remove link reverses all of this.
                        textTotal.setText(Helper.formatPrice(countTotal().doubleValue()));

                        // The field is locked while a voucher is applied, so the code on the
                        // activity matches what is shown.
                        etVoucherCode.setFocusable(false);
                        etVoucherCode.setFocusableInTouchMode(false);
                        etVoucherCode.setClickable(false);

                        ((CheckOutActivity) getActivity()).voucherCode=voucherCode;

                        buttonRedeem.setVisibility(View.GONE);
                        progressRedeem.setVisibility(View.GONE);
                        imageRedeem.setVisibility(View.VISIBLE);

                    } else {

                        // A rejected code leaves voucherCost, isFreeOngkir and the totals as they
                        // were before this request. Only the button, spinner and icon are reset.
                        Toast.makeText(context, validateVoucherResponse.getMessage(), Toast.LENGTH_LONG).show();
                        buttonRedeem.setVisibility(View.VISIBLE);
                        progressRedeem.setVisibility(View.GONE);
                        imageRedeem.setVisibility(View.GONE);
                    }
                } else {

                    Toast.makeText(context, ErrorUtils.parseResponseError(response).getMessage(), Toast.LENGTH_SHORT).show();
                    // After an HTTP error, the delivery cost is fetched again, and that reply
                    // recomputes the total with the current voucher state.
                    getDeliveryCost();
                    buttonRedeem.setVisibility(View.VISIBLE);
                    progressRedeem.setVisibility(View.GONE);
                    imageRedeem.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ValidateVoucherResponse> call, Throwable t) {
                Log.i("IxroLia", "on failure: " + ErrorUtils.parseRetrofitFailure(t));
                Toast.makeText(context, ErrorUtils.parseRetrofitFailure(t), Toast.LENGTH_SHORT).show();
                // The same refetch runs after a transport failure.
                getDeliveryCost();
                buttonRedeem.setVisibility(View.VISIBLE);
                progressRedeem.setVisibility(View.GONE);
                imageRedeem.setVisibility(View.GONE);
            }
        });
    }

    private void initialListOrder() {
        // The list uses the same numRealInBowl filter as the totals, so the rows shown match the
        // items being priced.
        List<Product> products = realm.where(Product.class).greaterThan("numRealInBowl", 0).findAll();
        rvListOrder.setLayoutManager(new LinearLayoutManager(context));
        ItemProductAdapter itemProductAdapter = new ItemProductAdapter(context, products);
        rvListOrder.setAdapter(itemProductAdapter);
    }
}
