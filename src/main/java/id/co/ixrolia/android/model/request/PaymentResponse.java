/*
 * PaymentResponse wraps a list of Payment objects under the data key, together with a message. The
 * list is null when data is absent, and getData returns it without copying.
 */
package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentResponse {

    @SerializedName("data")
    private List<Payment> payment;
    @SerializedName("message")
    private String mMessage;

    public List<Payment> getData() {
        return payment;
    }

    public void setData(List<Payment> data) {
        this.payment = data;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

}
