/*
 * Holds one voucher as Gson reads it from JSON or writes it back, with each field bound to a
 * snake_case key by its @SerializedName annotation and exposed through plain getters and setters.
 */
package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

public class ValidateVoucher {

    @SerializedName("code")
    private String mCode;
    @SerializedName("expired_at")
    private String mExpiredAt;
    @SerializedName("id")
    private String mId;
    @SerializedName("is_public")
    private Boolean mIsPublic;
    /**
     * This is a primitive int, so JSON without "type" leaves 0 here, while the boxed fields stay
     * null when their keys are missing.
     */
    @SerializedName("type")
    private int mType;
    @SerializedName("value")
    private Double mValue;

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public String getExpiredAt() {
        return mExpiredAt;
    }

    public void setExpiredAt(String expiredAt) {
        mExpiredAt = expiredAt;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public Boolean getIsPublic() {
        return mIsPublic;
    }

    public void setIsPublic(Boolean isPublic) {
        mIsPublic = isPublic;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public Double getValue() {
        return mValue;
    }

    public void setValue(Double value) {
        mValue = value;
    }
}
