/*
 * PreOrderDay holds a day limit from pre_order_limit_days and a list of integers from
 * pre_order_days. When their keys are absent, the int limit is 0 and the list is null.
 */
package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PreOrderDay {

    @SerializedName("pre_order_limit_days")
    private int preOrderLimitDays;
    @SerializedName("pre_order_days")
    private List<Integer> preOrderDays;

    public List<Integer> getPreOrderDays() {
        return preOrderDays;
    }

    public int getPreOrderLimitDays() {
        return preOrderLimitDays;
    }

    public void setPreOrderDays(List<Integer> preOrderDays) {
        this.preOrderDays = preOrderDays;
    }

    public void setPreOrderLimitDays(int preOrderLimitDays) {
        this.preOrderLimitDays = preOrderLimitDays;
    }

}
