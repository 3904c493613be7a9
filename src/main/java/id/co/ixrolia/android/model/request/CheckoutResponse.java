package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to placing an order: the new order's code, status and, for a card payment, its form.
 */
public class CheckoutResponse {

    @SerializedName("data")
    private IPayData mData;
    @SerializedName("message")
    private String mMessage;

    public IPayData getData() {
        return mData;
    }

    public String getMessage() {
        return mMessage;
    }
}
