/*
 * Accessor pairs for an item's string mId and int mStock.
 */
package io.realm;

public interface ItemRealmProxyInterface {
    public String realmGet$mId();
    public int realmGet$mStock();
    public void realmSet$mId(String value);
    public void realmSet$mStock(int value);
}
