/*
 * BowlData holds what Gson reads from JSON: a checked-out flag, a list of Product items and a
 * minimum order amount taken from cart_min_price.
 */
package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

import id.co.ixrolia.android.model.realm.Product;

import java.util.List;

public class BowlData  {

    /**
     * A boxed Boolean, so it stays null when is_checked_out is absent, unlike the int field below.
     */
    @SerializedName("is_checked_out")
    private Boolean mIsCheckedOut;
    @SerializedName("items")
    private List<Product> mItems;
    /**
     * An int, so a missing cart_min_price reads as 0.
     */
    @SerializedName("cart_min_price")
    private int minOrder;


    public Boolean getIsCheckedOut() {
        return mIsCheckedOut;
    }

    public void setIsCheckedOut(Boolean isCheckedOut) {
        mIsCheckedOut = isCheckedOut;
    }

    public List<Product> getItems() {
        return mItems;
    }

    public void setItems(List<Product> items) {
        mItems = items;
    }

    public int getMinOrder() {
        return minOrder;
    }

    public void setMinOrder(int minOrder) {
        this.minOrder = minOrder;
    }
}
