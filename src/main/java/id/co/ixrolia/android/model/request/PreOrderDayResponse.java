package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

public class PreOrderDayResponse {

    @SerializedName("data")
    private PreOrderDay mData;
    @SerializedName("message")
    private String mMessage;

    public PreOrderDay getData() {
        return mData;
    }

    public String getMessage() {
        return mMessage;
    }
}
