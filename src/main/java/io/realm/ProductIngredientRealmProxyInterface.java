/*
 * Links one Item to a double mCount, which allows fractional quantities of that item.
 */
package io.realm;

import id.co.ixrolia.android.model.realm.Item;

public interface ProductIngredientRealmProxyInterface {
    public double realmGet$mCount();
    public Item realmGet$mItem();
    public void realmSet$mCount(double value);
    public void realmSet$mItem(Item value);
}
