package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListOrderResponse {

    @SerializedName("data")
    private List<Order> mData;
    @SerializedName("message")
    private String mMessage;

    public List<Order> getData() {
        return mData;
    }

    public String getMessage() {
        return mMessage;
    }
}
