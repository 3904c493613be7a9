package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

import id.co.ixrolia.android.model.realm.Product;

public class ProductDetailResponse {

    @SerializedName("data")
    private Product mData;
    @SerializedName("message")
    private String mMessage;

    public Product getData() {
        return mData;
    }

    public String getMessage() {
        return mMessage;
    }
}
