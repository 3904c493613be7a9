package id.co.ixrolia.android.model.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.ProductCategoryRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A product category of the home screen, cached in Realm.
 */
public class ProductCategory extends RealmObject implements ProductCategoryRealmProxyInterface {
    @SerializedName("id")
    @PrimaryKey
    private String id;

    @SerializedName("label")
    private String label;

    @SerializedName("picture")
    private String picture;

    public ProductCategory() {}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    // Realm's accessors (ProductCategoryRealmProxyInterface)
    @Override public String realmGet$id() { return id; }
    @Override public void realmSet$id(String value) { id = value; }
    @Override public String realmGet$label() { return label; }
    @Override public void realmSet$label(String value) { label = value; }
    @Override public String realmGet$picture() { return picture; }
    @Override public void realmSet$picture(String value) { picture = value; }
}
