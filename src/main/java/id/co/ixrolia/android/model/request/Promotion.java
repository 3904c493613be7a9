package id.co.ixrolia.android.model.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A promotion (voucher) as the server lists it; passed to the detail screen as a Parcelable.
 * type: 1 percent discount, 2 cashback, 3 free delivery.
 */
public class Promotion implements Parcelable {

    @SerializedName("voucher_code")
    private String mVoucherCode;
    @SerializedName("name")
    private String mName;
    @SerializedName("type")
    private int mType;
    /**
     * The percent or the cashback amount, as a numeric string.
     */
    @SerializedName("discount")
    private String mDiscount;
    @SerializedName("description")
    private String mDescription;
    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    @SerializedName("expired_date")
    private String mExpiredDate;
    @SerializedName("image")
    private String mImage;

    public Promotion() {

    }

    public String getVoucherCode() {
        return mVoucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        mVoucherCode = voucherCode;
    }

    public String getName() {
        return mName;
    }

    public int getType() {
        return mType;
    }

    public String getDiscount() {
        return mDiscount;
    }

    public void setDiscount(String discount) {
        mDiscount = discount;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getExpiredDate() {
        return mExpiredDate;
    }

    public String getImage() {
        return mImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mVoucherCode);
        dest.writeString(this.mName);
        dest.writeInt(this.mType);
        dest.writeString(this.mDiscount);
        dest.writeString(this.mDescription);
        dest.writeString(this.mExpiredDate);
        dest.writeString(this.mImage);
    }

    private Promotion(Parcel in) {
        this.mVoucherCode = in.readString();
        this.mName = in.readString();
        this.mType = in.readInt();
        this.mDiscount = in.readString();
        this.mDescription = in.readString();
        this.mExpiredDate = in.readString();
        this.mImage = in.readString();
    }

    public static final Parcelable.Creator<Promotion> CREATOR = new Parcelable.Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(Parcel source) {
            return new Promotion(source);
        }

        @Override
        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };
}
