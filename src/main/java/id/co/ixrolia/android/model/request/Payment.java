package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * One payment method the server offers. The description is HTML.
 */
public class Payment {

    @SerializedName("title")
    private String mTitle;
    @SerializedName("description")
    private String mDescription;

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
