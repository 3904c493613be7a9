/*
 * No field has a SerializedName, so these records come from the app, not from JSON. The
 * two-argument constructor sets id and stock and leaves the bowl count at 0, and Realm keeps one
 * record per item id.
 */
package id.co.ixrolia.android.model.realm;

import io.realm.ItemStockRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Local only: an item's stock and how much of it the bowl has reserved (bowl).
 */
public class ItemStock extends RealmObject implements ItemStockRealmProxyInterface {
    @PrimaryKey
    private String id;

    private int stock;

    /**
     * Reached through getStockInBowl and setStockInBowl; Realm's accessors use the field name,
     * realmGet$bowl.
     */
    private int bowl;

    /**
     * Realm needs the public no-argument constructor.
     */
    public ItemStock() {}

    public ItemStock(String id, int stock) {
        this.id = id;
        this.stock = stock;
    }

    public String getId() {
        return id;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getStockInBowl() {
        return bowl;
    }

    public void setStockInBowl(int stockInBowl) {
        bowl = stockInBowl;
    }

    // Realm's accessors (ItemStockRealmProxyInterface)
    @Override public String realmGet$id() { return id; }
    @Override public void realmSet$id(String value) { id = value; }
    @Override public int realmGet$stock() { return stock; }
    @Override public void realmSet$stock(int value) { stock = value; }
    @Override public int realmGet$bowl() { return bowl; }
    @Override public void realmSet$bowl(int value) { bowl = value; }
}
