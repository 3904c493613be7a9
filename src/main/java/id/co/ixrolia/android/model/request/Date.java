package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * A point in time as the server sends it: an object whose "date" reads "yyyy-MM-dd HH:mm:ss".
 * Not java.util.Date.
 */
public class Date {

    @SerializedName("date")
    private String mDate;

    public String getDate() {
        return mDate;
    }
}
