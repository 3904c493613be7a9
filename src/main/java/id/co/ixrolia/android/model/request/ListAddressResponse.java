package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

import id.co.ixrolia.android.model.realm.AddressModel;

import java.util.List;

public class ListAddressResponse {

    @SerializedName("data")
    private List<AddressModel> mData;
    @SerializedName("message")
    private String mMessage;

    public List<AddressModel> getData() {
        return mData;
    }

    public String getMessage() {
        return mMessage;
    }
}
