/*
 * Gson fills an item's id and stock from the JSON, and Product rebuilds Items from a Parcel
 * through the realmSet accessors. There is no primary key, so Realm can hold several Items with
 * the same id.
 */
package id.co.ixrolia.android.model.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.ItemRealmProxyInterface;
import io.realm.RealmObject;

/**
 * A raw item that goes into products, with the server's stock of it.
 */
public class Item extends RealmObject implements ItemRealmProxyInterface {
    @SerializedName("id")
    private String mId;

    /**
     * Defaults to 0 when the JSON has no stock.
     */
    @SerializedName("stock")
    private int mStock;

    /**
     * Realm needs this public no-argument constructor.
     */
    public Item() {}

    public String getId() {
        return mId;
    }

    public int getStock() {
        return mStock;
    }

    // Realm's accessors (ItemRealmProxyInterface)
    @Override public String realmGet$mId() { return mId; }
    @Override public void realmSet$mId(String value) { mId = value; }
    @Override public int realmGet$mStock() { return mStock; }
    @Override public void realmSet$mStock(int value) { mStock = value; }
}
