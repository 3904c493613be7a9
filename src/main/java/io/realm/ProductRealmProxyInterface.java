/*
 * Accessor pairs for a product record. It holds descriptive strings such as name, unit, label and
 * description, price figures, int weight and stocks, a preorder flag, a double pcs, an ingredient
 * list, one linked FreeProduct and two bowl counts.
 */
package io.realm;

import id.co.ixrolia.android.model.realm.FreeProduct;
import id.co.ixrolia.android.model.realm.ProductIngredient;

public interface ProductRealmProxyInterface {
    public String realmGet$id();
    public String realmGet$thumbnail();
    public String realmGet$sweatness();
    public String realmGet$sour();
    public String realmGet$crispy();
    public String realmGet$color();
    public String realmGet$name();
    public String realmGet$unit();
    public String realmGet$label();
    /**
     * The price fields use boxed Double, so their getters can return null, and unboxing a null
     * into a double throws NullPointerException.
     */
    public Double realmGet$totalPrice();
    public Double realmGet$price();
    public Double realmGet$tax();
    public Double realmGet$price_100gr();
    public Double realmGet$discount();
    public String realmGet$life_time();
    public String realmGet$benefit();
    public String realmGet$nutrion();
    public String realmGet$guidelines();
    public String realmGet$description();
    /**
     * weight and stocks are int and pcs is a double, so none of them can hold null.
     */
    public int realmGet$weight();
    public int realmGet$stocks();
    public boolean realmGet$isPreOrder();
    public double realmGet$pcs();
    /**
     * productIngredient holds a RealmList of ProductIngredient entries, each pairing an Item with
     * a double count.
     */
    public RealmList<ProductIngredient> realmGet$productIngredient();
    /**
     * freeProduct links to at most one FreeProduct record, and as an object reference it may be
     * null.
     */
    public FreeProduct realmGet$freeProduct();
    /**
     * Two separate int bowl counts are kept, numServerInBowl and numRealInBowl.
     */
    public int realmGet$numServerInBowl();
    public int realmGet$numRealInBowl();
    public void realmSet$id(String value);
    public void realmSet$thumbnail(String value);
    public void realmSet$sweatness(String value);
    public void realmSet$sour(String value);
    public void realmSet$crispy(String value);
    public void realmSet$color(String value);
    public void realmSet$name(String value);
    public void realmSet$unit(String value);
    public void realmSet$label(String value);
    public void realmSet$totalPrice(Double value);
    public void realmSet$price(Double value);
    public void realmSet$tax(Double value);
    public void realmSet$price_100gr(Double value);
    public void realmSet$discount(Double value);
    public void realmSet$life_time(String value);
    public void realmSet$benefit(String value);
    public void realmSet$nutrion(String value);
    public void realmSet$guidelines(String value);
    public void realmSet$description(String value);
    public void realmSet$weight(int value);
    public void realmSet$stocks(int value);
    public void realmSet$isPreOrder(boolean value);
    public void realmSet$pcs(double value);
    public void realmSet$productIngredient(RealmList<ProductIngredient> value);
    public void realmSet$freeProduct(FreeProduct value);
    public void realmSet$numServerInBowl(int value);
    public void realmSet$numRealInBowl(int value);
}
