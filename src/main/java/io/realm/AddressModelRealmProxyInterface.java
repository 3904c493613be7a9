/*
 * Declares paired realmGet$ and realmSet$ accessors for each stored address field: an int
 * addressType plus string id, address, city, district, province and postalCode.
 */
package io.realm;

public interface AddressModelRealmProxyInterface {
    public int realmGet$addressType();
    public String realmGet$id();
    public String realmGet$address();
    public String realmGet$city();
    public String realmGet$district();
    public String realmGet$province();
    public String realmGet$postalCode();
    /**
     * lat and lon are held as String, not numeric types.
     */
    public String realmGet$lat();
    public String realmGet$lon();
    public void realmSet$addressType(int value);
    public void realmSet$id(String value);
    public void realmSet$address(String value);
    public void realmSet$city(String value);
    public void realmSet$district(String value);
    public void realmSet$province(String value);
    public void realmSet$postalCode(String value);
    public void realmSet$lat(String value);
    public void realmSet$lon(String value);
}
