/*
 * PromotionResponse wraps the list of Promotion items found under the results key, and getResults
 * returns that list itself.
 */
package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PromotionResponse {

    @SerializedName("results")
    private List<Promotion> mResults;

    public List<Promotion> getResults() {
        return mResults;
    }

    public void setResults(List<Promotion> results) {
        mResults = results;
    }

}
