package id.co.ixrolia.android.model.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.ProductIngredientRealmProxyInterface;
import io.realm.RealmObject;

/**
 * How much of one item a unit of a product takes; the count may be fractional.
 */
public class ProductIngredient extends RealmObject implements ProductIngredientRealmProxyInterface {
    @SerializedName("count")
    private double mCount;

    @SerializedName("item")
    private Item mItem;

    public ProductIngredient() {}

    public double getCount() {
        return mCount;
    }

    public Item getItem() {
        return mItem;
    }

    // Realm's accessors (ProductIngredientRealmProxyInterface)
    @Override public double realmGet$mCount() { return mCount; }
    @Override public void realmSet$mCount(double value) { mCount = value; }
    @Override public Item realmGet$mItem() { return mItem; }
    @Override public void realmSet$mItem(Item value) { mItem = value; }
}
