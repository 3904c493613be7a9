/*
 * StandardResponse carries a server message. When Gson finds no message key, the preset fallback
 * text from the field initializer remains.
 */
package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

public class StandardResponse {

    @SerializedName("message")
    private String mMessage = "Something went wrong, Please try again";


    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }
}
