package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

public class ListBowlResponse {

    @SerializedName("data")
    private BowlData mData;
    @SerializedName("message")
    private String mMessage;

    public BowlData getData() {
        return mData;
    }

    public String getMessage() {
        return mMessage;
    }
}
