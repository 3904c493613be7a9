/*
 * IPayData holds a payment record as Gson reads it: the transaction code, expiry and status as raw
 * strings, a numeric payment method, a nested PaymentForm and a timeout taken from
 * payment_timeout_minutes. Its setters only store values, and nothing here parses the expiry or
 * checks the status.
 */
package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

public class IPayData {

    @SerializedName("transaction_code")
    private String mTransactionCode;
    @SerializedName("expired_at")
    private String mExpiredAt;
    @SerializedName("status")
    private String mStatus;
    /**
     * An int, so an absent payment_method becomes 0.
     */
    @SerializedName("payment_method")
    private int mPaymentMethod;
    @SerializedName("payment_form")
    private PaymentForm paymentForm;
    /**
     * Given in minutes, as the JSON key says, and 0 when the key is absent.
     */
    @SerializedName("payment_timeout_minutes")
    private int timeOut;

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public PaymentForm getPaymentForm() {
        return paymentForm;
    }

    public void setPaymentForm(PaymentForm paymentForm) {
        this.paymentForm = paymentForm;
    }

    public String getExpiredAt() {
        return mExpiredAt;
    }

    public void setExpiredAt(String expiredAt) {
        mExpiredAt = expiredAt;
    }

    public int getPaymentMethod() {
        return mPaymentMethod;
    }

    public void setPaymentMethod(int paymentMethod) {
        mPaymentMethod = paymentMethod;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getTransactionCode() {
        return mTransactionCode;
    }

    public void setTransactionCode(String transactionCode) {
        mTransactionCode = transactionCode;
    }

}
