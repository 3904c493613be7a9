/*
 * Gson fills it from the server's JSON through the SerializedName keys, Realm stores it with id as
 * the primary key, and the Parcel methods carry a copy between screens. The Parcel constructor
 * must read the fields in exactly the order writeToParcel writes them. The realmGet and realmSet
 * pairs give Realm an accessor for each stored field.
 */
package id.co.ixrolia.android.model.realm;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.realm.AddressModelRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A delivery address of the user, cached in Realm and passed between screens as a Parcelable.
 */
public class AddressModel extends RealmObject implements Parcelable, AddressModelRealmProxyInterface {
    /**
     * Sent as a number; it reads 0 when the JSON has no address_type, and no meaning for its
     * values is fixed here.
     */
    @SerializedName("address_type")
    private int addressType;

    /**
     * As the primary key, it lets Realm hold only one stored address per id.
     */
    @SerializedName("id")
    @PrimaryKey
    private String id;

    @SerializedName("address")
    private String address;

    @SerializedName("city")
    private String city;

    @SerializedName("district")
    private String district;

    @SerializedName("province")
    private String province;

    @SerializedName("postal_code")
    private String postalCode;

    /**
     * Latitude and longitude are kept as the text the server sends, so a caller needing numbers
     * must parse them and handle a null.
     */
    @SerializedName("lat")
    private String lat;

    @SerializedName("lon")
    private String lon;

    /**
     * Realm needs a public no-argument constructor to create instances.
     */
    public AddressModel() {}

    public int getAddressType() {
        return addressType;
    }

    public String getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getProvince() {
        return province;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field is written in a fixed order. A new field must be added at the same place here
        // and in the Parcel constructor, or every later value is read into the wrong field.
        dest.writeInt(this.addressType);
        dest.writeString(this.id);
        dest.writeString(this.address);
        dest.writeString(this.city);
        dest.writeString(this.district);
        dest.writeString(this.province);
        dest.writeString(this.postalCode);
        dest.writeString(this.lat);
        dest.writeString(this.lon);
    }

    /**
     * Reads back in writeToParcel's order: one int, then eight strings, any of which may be null.
     */
    protected AddressModel(Parcel in) {
        this.addressType = in.readInt();
        this.id = in.readString();
        this.address = in.readString();
        this.city = in.readString();
        this.district = in.readString();
        this.province = in.readString();
        this.postalCode = in.readString();
        this.lat = in.readString();
        this.lon = in.readString();
    }

    /**
     * CREATOR is what Intent extras and Bundles call to rebuild an AddressModel from a Parcel.
     */
    public static final Parcelable.Creator<AddressModel> CREATOR = new Parcelable.Creator<AddressModel>() {
        @Override
        public AddressModel createFromParcel(Parcel source) {
            return new AddressModel(source);
        }

        @Override
        public AddressModel[] newArray(int size) {
            return new AddressModel[size];
        }
    };

    // Realm's accessors (AddressModelRealmProxyInterface)
    @Override public int realmGet$addressType() { return addressType; }
    @Override public void realmSet$addressType(int value) { addressType = value; }
    @Override public String realmGet$id() { return id; }
    @Override public void realmSet$id(String value) { id = value; }
    @Override public String realmGet$address() { return address; }
    @Override public void realmSet$address(String value) { address = value; }
    @Override public String realmGet$city() { return city; }
    @Override public void realmSet$city(String value) { city = value; }
    @Override public String realmGet$district() { return district; }
    @Override public void realmSet$district(String value) { district = value; }
    @Override public String realmGet$province() { return province; }
    @Override public void realmSet$province(String value) { province = value; }
    @Override public String realmGet$postalCode() { return postalCode; }
    @Override public void realmSet$postalCode(String value) { postalCode = value; }
    @Override public String realmGet$lat() { return lat; }
    @Override public void realmSet$lat(String value) { lat = value; }
    @Override public String realmGet$lon() { return lon; }
    @Override public void realmSet$lon(String value) { lon = value; }
}
