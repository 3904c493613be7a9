package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * One delivery time slot of a day.
 */
public class TimeModel {

    @SerializedName("id")
    private int mId;
    @SerializedName("start_time")
    private String mStartTime;
    @SerializedName("end_time")
    private String mEndTime;
    /**
     * The label shown for the slot, set on the device.
     */
    private transient String mTextTime;

    public int getId() {
        return mId;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setTextTime(String textTime) {
        mTextTime = textTime;
    }
}
