/*
 * SliderCategory holds one slider entry as Gson reads it: an icon, id, label, picture and type as
 * strings, plus a voucher name and a numeric voucher id. Each accessor stores or returns its field
 * unchanged.
 */
package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

public class SliderCategory {

    @SerializedName("icon")
    private String mIcon;
    /**
     * The id is a String while voucherId is an int, so the two cannot be compared directly.
     */
    @SerializedName("id")
    private String mId;
    @SerializedName("label")
    private String mLabel;
    @SerializedName("picture")
    private String mPicture;
    @SerializedName("type")
    private String mType;
    @SerializedName("voucher_name")
    private String voucherName;
    /**
     * An int, so an absent voucher_id reads as 0 and cannot be told apart from an explicit 0.
     */
    @SerializedName("voucher_id")
    private int voucherId;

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

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public String getPicture() {
        return mPicture;
    }

    public void setPicture(String picture) {
        mPicture = picture;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

}
