package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * One ingredient line of a product's recipe.
 */
public class Recipe {

    @SerializedName("name")
    private String mName;
    /**
     * Grams.
     */
    @SerializedName("weight")
    private int mWeight;
    @SerializedName("qty")
    private double mQty;
    @SerializedName("unit")
    private String mUnit;

    public String getName() {
        return mName;
    }

    public int getWeight() {
        return mWeight;
    }

    public double getQty() {
        return mQty;
    }

    public String getUnit() {
        return mUnit;
    }
}
