package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user as the login calls return it.
 */
public class User {

    @SerializedName("uuid")
    private String mUuid;
    /**
     * The session token that every later call sends as "token".
     */
    @SerializedName("verify_token")
    private String mVerifyToken;
    @SerializedName("first_name")
    private String mFirstName;
    @SerializedName("last_name")
    private String mLastName;
    @SerializedName("email")
    private String mEmail;
    @SerializedName("phone")
    private String mPhone;
    @SerializedName("picture")
    private String mPicture;

    public String getUuid() {
        return mUuid;
    }

    public String getVerifyToken() {
        return mVerifyToken;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getPicture() {
        return mPicture;
    }
}
