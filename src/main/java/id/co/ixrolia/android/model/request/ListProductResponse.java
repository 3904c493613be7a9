package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

import id.co.ixrolia.android.model.realm.Product;

import java.util.List;

public class ListProductResponse {

    @SerializedName("category_id")
    private String mCategoryId;
    @SerializedName("data")
    private List<Product> mData;
    @SerializedName("message")
    private String mMessage;

    public String getCategoryId() {
        return mCategoryId;
    }

    public List<Product> getData() {
        return mData;
    }

    public String getMessage() {
        return mMessage;
    }
}
