package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListTimeResponse {

    @SerializedName("data")
    private List<TimeModel> mData;
    @SerializedName("message")
    private String mMessage;

    public List<TimeModel> getData() {
        return mData;
    }

    public String getMessage() {
        return mMessage;
    }
}
