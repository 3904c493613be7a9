package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One section of the home data: its title ("Slider" or "Category") tells what its items are.
 */
public class HomeData {

    @SerializedName("title")
    private String mTitle;
    @SerializedName("items")
    private List<SliderCategory> mItems;

    public String getTitle() {
        return mTitle;
    }

    public List<SliderCategory> getItems() {
        return mItems;
    }
}
