/*
 * Gson fills the three fields from the server's city JSON, and Realm stores them with id as the
 * primary key. Only id and name have plain getters, so mProvinceId is read through
 * realmGet$mProvinceId.
 */
package id.co.ixrolia.android.model.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.CityRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm stores a city, linked to its province by mProvinceId.
 */
public class City extends RealmObject implements CityRealmProxyInterface {
    /**
     * Realm keeps at most one stored City per id.
     */
    @SerializedName("id")
    @PrimaryKey
    private String mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("province_id")
    private String mProvinceId;

    /**
     * Realm needs this public no-argument constructor.
     */
    public City() {}

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    // Realm's accessors (CityRealmProxyInterface)
    @Override public String realmGet$mId() { return mId; }
    @Override public void realmSet$mId(String value) { mId = value; }
    @Override public String realmGet$mName() { return mName; }
    @Override public void realmSet$mName(String value) { mName = value; }
    @Override public String realmGet$mProvinceId() { return mProvinceId; }
    @Override public void realmSet$mProvinceId(String value) { mProvinceId = value; }
}
