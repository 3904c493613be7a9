package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {

    @SerializedName("data")
    private User mData;
    @SerializedName("message")
    private String mMessage;

    public User getData() {
        return mData;
    }

    public String getMessage() {
        return mMessage;
    }
}
