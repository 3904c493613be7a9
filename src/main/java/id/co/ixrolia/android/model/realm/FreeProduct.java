/*
 * Gson fills it from the free_product object of a product's JSON, and Realm stores it keyed by the
 * bonus product's uuid; Product also copies it field by field into and out of a Parcel, because
 * this class is not Parcelable. The counts come as strings, so any arithmetic on them needs
 * parsing first. Because the fields themselves start with get, their getters repeat the prefix, as
 * in getGetAmount.
 */
package id.co.ixrolia.android.model.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.FreeProductRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A "buy buyAmount get getAmount" bonus. realInBowl is the bonus count the bowl holds now (local only).
 */
public class FreeProduct extends RealmObject implements FreeProductRealmProxyInterface {
    /**
     * With this as the primary key, Realm holds at most one FreeProduct per bonus product.
     */
    @SerializedName("product_uuid")
    @PrimaryKey
    private String getProductUUID;

    @SerializedName("product_id")
    private String getProductId;

    @SerializedName("product_name")
    private String getProductName;

    @SerializedName("product_picture")
    private String getProductPicture;

    /**
     * These are Strings, not numbers, so a value such as "2" must be parsed before it is compared
     * or counted.
     */
    @SerializedName("get_amount")
    private String getAmount;

    @SerializedName("buy_amount")
    private String buyAmount;

    /**
     * An int with no getter of its own; it reads 0 when the JSON has no stock and is reached
     * through realmGet$stock.
     */
    @SerializedName("stock")
    private int stock;

    /**
     * With no SerializedName, Gson would only fill it from a key literally named realInBowl;
     * otherwise it stays 0 until setNumRealInBowl.
     */
    private int realInBowl;

    /**
     * It starts as an empty list, so getProductIngredient is not null on an object made by the
     * constructor.
     */
    @SerializedName("ingredients")
    private RealmList<ProductIngredient> productIngredient = new RealmList<>();

    public FreeProduct() {}

    public String getGetProductUUID() {
        return getProductUUID;
    }

    public String getGetProductId() {
        return getProductId;
    }

    public String getGetProductName() {
        return getProductName;
    }

    public String getGetProductPicture() {
        return getProductPicture;
    }

    public String getGetAmount() {
        return getAmount;
    }

    public String getBuyAmount() {
        return buyAmount;
    }

    /**
     * The getter and setter are named after the bowl count, not after the field realInBowl.
     */
    public int getNumRealInBowl() {
        return realInBowl;
    }

    public void setNumRealInBowl(int numRealInBowl) {
        realInBowl = numRealInBowl;
    }

    public RealmList<ProductIngredient> getProductIngredient() {
        return productIngredient;
    }

    // Realm's accessors (FreeProductRealmProxyInterface)
    @Override public String realmGet$getProductUUID() { return getProductUUID; }
    @Override public void realmSet$getProductUUID(String value) { getProductUUID = value; }
    @Override public String realmGet$getProductId() { return getProductId; }
    @Override public void realmSet$getProductId(String value) { getProductId = value; }
    @Override public String realmGet$getProductName() { return getProductName; }
    @Override public void realmSet$getProductName(String value) { getProductName = value; }
    @Override public String realmGet$getProductPicture() { return getProductPicture; }
    @Override public void realmSet$getProductPicture(String value) { getProductPicture = value; }
    @Override public String realmGet$getAmount() { return getAmount; }
    @Override public void realmSet$getAmount(String value) { getAmount = value; }
    @Override public String realmGet$buyAmount() { return buyAmount; }
    @Override public void realmSet$buyAmount(String value) { buyAmount = value; }
    @Override public int realmGet$stock() { return stock; }
    @Override public void realmSet$stock(int value) { stock = value; }
    @Override public int realmGet$realInBowl() { return realInBowl; }
    @Override public void realmSet$realInBowl(int value) { realInBowl = value; }
    @Override public RealmList<ProductIngredient> realmGet$productIngredient() { return productIngredient; }
    @Override public void realmSet$productIngredient(RealmList<ProductIngredient> value) { productIngredient = value; }
}
