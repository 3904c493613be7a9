package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

public class ShippingCost {

    /**
     * Boxed: null when the key is absent.
     */
    @SerializedName("shipping_cost")
    private Double mShippingCost;
    @SerializedName("tax")
    private Double mTax;

    public Double getShippingCost() {
        return mShippingCost;
    }

    public Double getTax() {
        return mTax;
    }
}
