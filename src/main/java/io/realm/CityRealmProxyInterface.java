/*
 * Accessor pairs for a city record's string fields mId, mName and mProvinceId.
 */
package io.realm;

public interface CityRealmProxyInterface {
    public String realmGet$mId();
    public String realmGet$mName();
    public String realmGet$mProvinceId();
    public void realmSet$mId(String value);
    public void realmSet$mName(String value);
    public void realmSet$mProvinceId(String value);
}
