/*
 * Accessor pairs for the support record's csEmail, csTelephone and csOperational fields, all held
 * as strings.
 */
package io.realm;

public interface SupportRealmProxyInterface {
    public String realmGet$csEmail();
    public String realmGet$csTelephone();
    public String realmGet$csOperational();
    public void realmSet$csEmail(String value);
    public void realmSet$csTelephone(String value);
    public void realmSet$csOperational(String value);
}
