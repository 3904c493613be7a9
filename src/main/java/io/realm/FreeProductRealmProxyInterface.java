/*
 * Accessor pairs for a free-product record. It holds string identity, name, picture and amount
 * fields, int stock and realInBowl counts, and a list of ProductIngredient links.
 */
package io.realm;

import id.co.ixrolia.android.model.realm.ProductIngredient;

public interface FreeProductRealmProxyInterface {
    public String realmGet$getProductUUID();
    public String realmGet$getProductId();
    public String realmGet$getProductName();
    public String realmGet$getProductPicture();
    /**
     * getAmount and buyAmount are held as String, so any arithmetic on them needs parsing first.
     */
    public String realmGet$getAmount();
    public String realmGet$buyAmount();
    public int realmGet$stock();
    public int realmGet$realInBowl();
    /**
     * Each ProductIngredient entry pairs an Item with a double count.
     */
    public RealmList<ProductIngredient> realmGet$productIngredient();
    public void realmSet$getProductUUID(String value);
    public void realmSet$getProductId(String value);
    public void realmSet$getProductName(String value);
    public void realmSet$getProductPicture(String value);
    public void realmSet$getAmount(String value);
    public void realmSet$buyAmount(String value);
    public void realmSet$stock(int value);
    public void realmSet$realInBowl(int value);
    public void realmSet$productIngredient(RealmList<ProductIngredient> value);
}
