/*
 * Accessor pairs for a banner record's picture, type, id and voucherName strings and its int
 * voucherId; no linked object is held.
 */
package io.realm;

public interface ImageBannerRealmProxyInterface {
    public String realmGet$picture();
    public String realmGet$type();
    public String realmGet$id();
    public String realmGet$voucherName();
    public int realmGet$voucherId();
    public void realmSet$picture(String value);
    public void realmSet$type(String value);
    public void realmSet$id(String value);
    public void realmSet$voucherName(String value);
    public void realmSet$voucherId(int value);
}
