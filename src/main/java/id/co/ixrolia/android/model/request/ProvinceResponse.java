package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

import id.co.ixrolia.android.model.realm.Province;

import java.util.List;

public class ProvinceResponse {

    @SerializedName("data")
    private List<Province> mData;
    @SerializedName("message")
    private String mMessage;

    public List<Province> getData() {
        return mData;
    }

    public String getMessage() {
        return mMessage;
    }
}
