/*
 * Accessor pairs for a district record's string fields mId, mName and mRegencyId.
 */
package io.realm;

public interface DistrictRealmProxyInterface {
    public String realmGet$mId();
    public String realmGet$mName();
    public String realmGet$mRegencyId();
    public void realmSet$mId(String value);
    public void realmSet$mName(String value);
    public void realmSet$mRegencyId(String value);
}
