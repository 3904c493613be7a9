/*
 * Gson fills a banner from the server's JSON and Realm stores it keyed by id. Unlike most of the
 * cached models, every field has a setter, so code can also build or change a banner by hand. The
 * voucher fields tie a banner to a voucher, and type is a free string whose values are not fixed
 * here.
 */
package id.co.ixrolia.android.model.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.ImageBannerRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A banner of the main screen's slider, cached in Realm.
 */
public class ImageBanner extends RealmObject implements ImageBannerRealmProxyInterface {
    @SerializedName("picture")
    private String picture;

    @SerializedName("type")
    private String type;

    /**
     * As the primary key, id allows only one stored banner per value.
     */
    @SerializedName("id")
    @PrimaryKey
    private String id;

    @SerializedName("voucher_name")
    private String voucherName;

    /**
     * An int, so a banner whose JSON has no voucher_id reads 0, not null.
     */
    @SerializedName("voucher_id")
    private int voucherId;

    /**
     * Realm needs this public no-argument constructor.
     */
    public ImageBanner() {}

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVoucherName() {
        return voucherName;
    }

    public void setVoucherName(String voucherName) {
        this.voucherName = voucherName;
    }

    public int getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(int voucherId) {
        this.voucherId = voucherId;
    }

    // Realm's accessors (ImageBannerRealmProxyInterface)
    @Override public String realmGet$picture() { return picture; }
    @Override public void realmSet$picture(String value) { picture = value; }
    @Override public String realmGet$type() { return type; }
    @Override public void realmSet$type(String value) { type = value; }
    @Override public String realmGet$id() { return id; }
    @Override public void realmSet$id(String value) { id = value; }
    @Override public String realmGet$voucherName() { return voucherName; }
    @Override public void realmSet$voucherName(String value) { voucherName = value; }
    @Override public int realmGet$voucherId() { return voucherId; }
    @Override public void realmSet$voucherId(int value) { voucherId = value; }
}
