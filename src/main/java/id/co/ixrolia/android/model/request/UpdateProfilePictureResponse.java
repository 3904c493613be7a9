package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

public class UpdateProfilePictureResponse {

    @SerializedName("data")
    private String mData;
    @SerializedName("message")
    private String mMessage;

    public String getData() {
        return mData;
    }

    public String getMessage() {
        return mMessage;
    }
}
