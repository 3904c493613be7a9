/*
 * Province is a record stored in Realm under its id, which Gson fills from the id and name JSON
 * keys. It can pass between Android components as a Parcel, which carries the id first and then
 * the name.
 */
package id.co.ixrolia.android.model.realm;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Province extends RealmObject implements Parcelable {
    /**
     * As the Realm primary key, each id value identifies at most one stored Province.
     */
    @SerializedName("id")
    @PrimaryKey
    private String mId;

    @SerializedName("name")
    private String mName;

    /**
     * Realm and Gson both create instances through this public no-arg constructor.
     */
    public Province() {}

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mName);
    }

    /**
     * Reads the fields in the order the writer used, id then name. Because it is built with new,
     * the copy is not attached to any Realm.
     */
    protected Province(Parcel in) {
        this.mId = in.readString();
        this.mName = in.readString();
    }

    public static final Parcelable.Creator<Province> CREATOR = new Parcelable.Creator<Province>() {
        @Override
        public Province createFromParcel(Parcel source) {
            return new Province(source);
        }

        @Override
        public Province[] newArray(int size) {
            return new Province[size];
        }
    };
}
