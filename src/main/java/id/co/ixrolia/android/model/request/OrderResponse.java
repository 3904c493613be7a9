/*
 * OrderResponse wraps one Order under the data key, together with a message string. getData and
 * setData read and replace the order field.
 */
package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

public class OrderResponse {

    @SerializedName("data")
    private Order order;
    @SerializedName("message")
    private String mMessage;

    public Order getData() {
        return order;
    }

    public void setData(Order data) {
        this.order = data;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

}
