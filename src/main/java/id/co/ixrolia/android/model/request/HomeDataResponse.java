package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeDataResponse {

    @SerializedName("data")
    private List<HomeData> mData;
    @SerializedName("message")
    private String mMessage;

    public List<HomeData> getData() {
        return mData;
    }

    public String getMessage() {
        return mMessage;
    }
}
