/*
 * Accessor pairs for a stock record's string id and its int stock and bowl counts.
 */
package io.realm;

public interface ItemStockRealmProxyInterface {
    public String realmGet$id();
    public int realmGet$stock();
    public int realmGet$bowl();
    public void realmSet$id(String value);
    public void realmSet$stock(int value);
    public void realmSet$bowl(int value);
}
