/*
 * Gson fills the three fields from the server's district JSON, and Realm stores them with id as
 * the primary key. Only id and name have plain getters, so mRegencyId is read through
 * realmGet$mRegencyId.
 */
package id.co.ixrolia.android.model.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.DistrictRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm stores a district, linked to its city (regency) by mRegencyId.
 */
public class District extends RealmObject implements DistrictRealmProxyInterface {
    /**
     * Realm keeps at most one stored District per id.
     */
    @SerializedName("id")
    @PrimaryKey
    private String mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("regency_id")
    private String mRegencyId;

    /**
     * Realm needs this public no-argument constructor.
     */
    public District() {}

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    // Realm's accessors (DistrictRealmProxyInterface)
    @Override public String realmGet$mId() { return mId; }
    @Override public void realmSet$mId(String value) { mId = value; }
    @Override public String realmGet$mName() { return mName; }
    @Override public void realmSet$mName(String value) { mName = value; }
    @Override public String realmGet$mRegencyId() { return mRegencyId; }
    @Override public void realmSet$mRegencyId(String value) { mRegencyId = value; }
}
