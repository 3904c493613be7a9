package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

import id.co.ixrolia.android.model.realm.Support;

/**
 * The support contact reply: {"message": ..., "data": {cs_telephone, cs_email, cs_operational}}.
 */
public class SupportResponse {

    @SerializedName("message")
    private String mMessage;

    @SerializedName("data")
    private Support mData;

    public String getMessage() {
        return mMessage;
    }

    public Support getData() {
        return mData;
    }
}
