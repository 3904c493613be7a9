/*
 * Accessor pairs for a province record's string mId and mName.
 */
package io.realm;

public interface ProvinceRealmProxyInterface {
    public String realmGet$mId();
    public String realmGet$mName();
    public void realmSet$mId(String value);
    public void realmSet$mName(String value);
}
