/*
 * PaymentFormData holds the fields of a payment form as Gson reads them from capitalised JSON keys
 * such as Amount and RefNo. Each field is stored and returned unchanged. No setter validates,
 * trims or formats its input, and no field is computed from another, so every value is used
 * exactly as it was received or set.
 */
package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

public class PaymentFormData {

    /**
     * A boxed Long, so a missing Amount stays null instead of 0, and callers must handle null
     * before unboxing.
     */
    @SerializedName("Amount")
    private Long mAmount;
    /**
     * BackendUrl here and ResponseUrl below are kept as plain strings and are not parsed as URLs.
     */
    @SerializedName("BackendUrl")
    private String mBackendUrl;
    @SerializedName("Country")
    private String mCountry;
    @SerializedName("Currency")
    private String mCurrency;
    @SerializedName("Lang")
    private String mLang;
    @SerializedName("MerchantCode")
    private String mMerchantCode;
    @SerializedName("MerchantKey")
    private String mMerchantKey;
    @SerializedName("PaymentId")
    private String mPaymentId;
    @SerializedName("ProdDesc")
    private String mProdDesc;
    /**
     * Kept as a String rather than a number, so leading zeros or letters survive.
     */
    @SerializedName("RefNo")
    private String mRefNo;
    @SerializedName("Remark")
    private String mRemark;
    @SerializedName("ResponseUrl")
    private String mResponseUrl;
    /**
     * Held as an opaque string, and nothing in this class computes it or checks it against the
     * other fields.
     */
    @SerializedName("Signature")
    private String mSignature;
    /**
     * The contact, email and username are stored as given, with no format check.
     */
    @SerializedName("UserContact")
    private String mUserContact;
    @SerializedName("UserEmail")
    private String mUserEmail;
    @SerializedName("Username")
    private String mUsername;

    /**
     * Returns the boxed value, which may be null.
     */
    public Long getAmount() {
        return mAmount;
    }

    /**
     * Setter parameters are capitalised to match the JSON keys, and each setter only replaces its
     * own field.
     */
    public void setAmount(Long Amount) {
        mAmount = Amount;
    }

    public String getBackendUrl() {
        return mBackendUrl;
    }

    public void setBackendUrl(String BackendUrl) {
        mBackendUrl = BackendUrl;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String Country) {
        mCountry = Country;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String Currency) {
        mCurrency = Currency;
    }

    public String getLang() {
        return mLang;
    }

    public void setLang(String Lang) {
        mLang = Lang;
    }

    public String getMerchantCode() {
        return mMerchantCode;
    }

    public void setMerchantCode(String MerchantCode) {
        mMerchantCode = MerchantCode;
    }

    public String getMerchantKey() {
        return mMerchantKey;
    }

    public void setMerchantKey(String MerchantKey) {
        mMerchantKey = MerchantKey;
    }

    public String getPaymentId() {
        return mPaymentId;
    }

    public void setPaymentId(String PaymentId) {
        mPaymentId = PaymentId;
    }

    public String getProdDesc() {
        return mProdDesc;
    }

    public void setProdDesc(String ProdDesc) {
        mProdDesc = ProdDesc;
    }

    public String getRefNo() {
        return mRefNo;
    }

    public void setRefNo(String RefNo) {
        mRefNo = RefNo;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String Remark) {
        mRemark = Remark;
    }

    public String getResponseUrl() {
        return mResponseUrl;
    }

    public void setResponseUrl(String ResponseUrl) {
        mResponseUrl = ResponseUrl;
    }

    public String getSignature() {
        return mSignature;
    }

    public void setSignature(String Signature) {
        mSignature = Signature;
    }

    public String getUserContact() {
        return mUserContact;
    }

    public void setUserContact(String UserContact) {
        mUserContact = UserContact;
    }

    public String getUserEmail() {
        return mUserEmail;
    }

    public void setUserEmail(String UserEmail) {
        mUserEmail = UserEmail;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String Username) {
        mUsername = Username;
    }

}
