/*
 * Declares every server endpoint as a Retrofit call; Retrofit builds the implementation from these
 * annotations, with paths relative to ApiClient's base URL. Each method returns a Call that has
 * not started, which the caller must enqueue or execute, and the response type names the Gson
 * model the body is parsed into. A FieldMap sends each entry as a form field and a QueryMap sends
 * each entry as a query parameter, so the map keys must be the names the server reads.
 */
package id.co.ixrolia.android.api;

import java.util.HashMap;

import id.co.ixrolia.android.model.request.CheckoutResponse;
import id.co.ixrolia.android.model.request.CityResponse;
import id.co.ixrolia.android.model.request.DistrictResponse;
import id.co.ixrolia.android.model.request.HomeDataResponse;
import id.co.ixrolia.android.model.request.ListAddressResponse;
import id.co.ixrolia.android.model.request.ListBowlResponse;
import id.co.ixrolia.android.model.request.ListOrderResponse;
import id.co.ixrolia.android.model.request.ListProductResponse;
import id.co.ixrolia.android.model.request.ListTimeResponse;
import id.co.ixrolia.android.model.request.LoginResponse;
import id.co.ixrolia.android.model.request.OrderResponse;
import id.co.ixrolia.android.model.request.PaymentResponse;
import id.co.ixrolia.android.model.request.PreOrderDayResponse;
import id.co.ixrolia.android.model.request.ProductDetailResponse;
import id.co.ixrolia.android.model.request.PromotionResponse;
import id.co.ixrolia.android.model.request.ProvinceResponse;
import id.co.ixrolia.android.model.request.ShippingCostResponse;
import id.co.ixrolia.android.model.request.StandardResponse;
import id.co.ixrolia.android.model.request.SupportResponse;
import id.co.ixrolia.android.model.request.UpdateProfilePictureResponse;
import id.co.ixrolia.android.model.request.ValidateVoucherResponse;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The app's server calls. Reads are GETs with query parameters, changes are form POSTs; every
 * parameter map holds Strings.
 */
public interface ApiInterface {

    /**
     * For every FieldMap and QueryMap here, a null key or value makes Retrofit fail the call
     * before anything is sent, so callers must put only set values in the map.
     */
    @FormUrlEncoded
    @POST("auth/login")
    Call<LoginResponse> login(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("auth/register")
    Call<StandardResponse> register(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("auth/reset_password")
    Call<StandardResponse> resetPassword(@FieldMap HashMap<String, String> params);

    /**
     * The answer has the same LoginResponse type as login, not the StandardResponse the other user
     * updates get.
     */
    @FormUrlEncoded
    @POST("user/additional_information")
    Call<LoginResponse> additionalInformation(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("user/change_password")
    Call<StandardResponse> changePassword(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("user/update")
    Call<StandardResponse> updateProfile(@FieldMap HashMap<String, String> params);

    /**
     * Each text part is a RequestBody the caller builds. The picture Part carries its own form
     * name and file name, which is why Retrofit requires its annotation to have no name.
     */
    @Multipart
    @POST("user/picture")
    Call<UpdateProfilePictureResponse> updateProfilePicture(@Part("uuid") RequestBody uuid,
                                                            @Part("timestamp") RequestBody timestamp,
                                                            @Part("token") RequestBody token,
                                                            @Part MultipartBody.Part picture);

    /**
     * Sent as a GET, so each map entry becomes a query parameter of the address path.
     */
    @GET("address")
    Call<ListAddressResponse> getAddress(@QueryMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("address/add")
    Call<StandardResponse> addAddress(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("address/edit")
    Call<StandardResponse> editAddress(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("address/remove")
    Call<StandardResponse> removeAddress(@FieldMap HashMap<String, String> params);

    /**
     * Takes no parameters, so every caller gets the same list.
     */
    @GET("province")
    Call<ProvinceResponse> getProvince();

    /**
     * City and district lists are filtered only by what the caller puts in the map; no key is
     * fixed here.
     */
    @GET("city")
    Call<CityResponse> getCity(@QueryMap HashMap<String, String> params);

    @GET("district")
    Call<DistrictResponse> getDistrict(@QueryMap HashMap<String, String> params);

    @GET("home")
    Call<HomeDataResponse> getHomeData(@QueryMap HashMap<String, String> params);

    @GET("product")
    Call<ListProductResponse> getListProduct(@QueryMap HashMap<String, String> params);

    /**
     * Retrofit URL-encodes productId into {id}, and a null productId fails the call. The uuid goes
     * as a query parameter and is left out when null.
     */
    @GET("product/{id}")
    Call<ProductDetailResponse> getDetailProduct(@Path("id") String productId, @Query("uuid") String uuid);

    @FormUrlEncoded
    @POST("product/notify_me")
    Call<StandardResponse> setNotfyMe(@FieldMap HashMap<String, String> params);

    /**
     * The argument is sent under the query name user_id.
     */
    @GET("bowl")
    Call<ListBowlResponse> getListBowl(@Query("user_id") String userUuid);

    @FormUrlEncoded
    @POST("bowl/add")
    Call<StandardResponse> addBowl(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("bowl/remove")
    Call<StandardResponse> removeBowl(@FieldMap HashMap<String, String> params);

    @GET("delivery_time")
    Call<ListTimeResponse> getTime(@QueryMap HashMap<String, String> params);

    /**
     * Pre-order days, payment methods, promotions and support take no parameters.
     */
    @GET("pre_order_day")
    Call<PreOrderDayResponse> preOrderDay();

    @GET("payment_method")
    Call<PaymentResponse> getPaymentMethod();

    @GET("shipping_cost")
    Call<ShippingCostResponse> getShippingCost(@QueryMap HashMap<String, String> params);

    /**
     * The voucher check gets its own ValidateVoucherResponse rather than a StandardResponse.
     */
    @FormUrlEncoded
    @POST("voucher/validate")
    Call<ValidateVoucherResponse> validateVoucher(@FieldMap HashMap<String, String> params);

    @GET("promotion")
    Call<PromotionResponse> getListPromo();

    @GET("order")
    Call<ListOrderResponse> getListOrder(@QueryMap HashMap<String, String> params);

    @GET("order/detail")
    Call<OrderResponse> getDetailOrder(@QueryMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("order/confirm_payment")
    Call<StandardResponse> confirmPayment(@FieldMap HashMap<String, String> params);

    @GET("support")
    Call<SupportResponse> getSupport();

    /**
     * Placing an order is answered with a CheckoutResponse, unlike the other order POSTs.
     */
    @FormUrlEncoded
    @POST("order/add")
    Call<CheckoutResponse> checkout(@FieldMap HashMap<String, String> params);
}
