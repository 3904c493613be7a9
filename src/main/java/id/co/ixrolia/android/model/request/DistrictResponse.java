package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

import id.co.ixrolia.android.model.realm.District;

import java.util.List;

public class DistrictResponse {

    @SerializedName("data")
    private List<District> mData;
    @SerializedName("message")
    private String mMessage;

    public List<District> getData() {
        return mData;
    }

    public String getMessage() {
        return mMessage;
    }
}
