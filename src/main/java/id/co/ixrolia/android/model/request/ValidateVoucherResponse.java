package id.co.ixrolia.android.model.request;

import com.google.gson.annotations.SerializedName;

public class ValidateVoucherResponse {

    @SerializedName("data")
    private ValidateVoucher mData;
    @SerializedName("message")
    private String mMessage;

    public ValidateVoucher getData() {
        return mData;
    }

    public String getMessage() {
        return mMessage;
    }
}
