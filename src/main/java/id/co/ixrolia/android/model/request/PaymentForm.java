package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * The card payment form of a placed order: the fields the payment gateway takes.
 */
public class PaymentForm {

    @SerializedName("data")
    private PaymentFormData mData;

    public PaymentFormData getData() {
        return mData;
    }
}
