package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

import id.co.ixrolia.android.model.realm.City;

import java.util.List;

public class CityResponse {

    @SerializedName("data")
    private List<City> mData;
    @SerializedName("message")
    private String mMessage;

    public List<City> getData() {
        return mData;
    }

    public String getMessage() {
        return mMessage;
    }
}
