/*
 * ShippingCostResponse pairs one ShippingCost from the data key with a message string. Either
 * stays null when its key is missing from the JSON.
 */
package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

public class ShippingCostResponse {
    @SerializedName("data")
    private ShippingCost data;
    @SerializedName("message")
    private String mMessage;

    public void setData(ShippingCost data) {
        this.data = data;
    }

    public ShippingCost getData() {
        return data;
    }


    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }
}
