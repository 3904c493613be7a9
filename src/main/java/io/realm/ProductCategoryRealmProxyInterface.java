/*
 * Accessor pairs for a product category's string id, label and picture fields.
 */
package io.realm;

public interface ProductCategoryRealmProxyInterface {
    public String realmGet$id();
    public String realmGet$label();
    public String realmGet$picture();
    public void realmSet$id(String value);
    public void realmSet$label(String value);
    public void realmSet$picture(String value);
}
