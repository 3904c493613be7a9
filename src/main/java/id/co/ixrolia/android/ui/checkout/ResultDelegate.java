/*
 * Receives the iPay payment outcome callbacks and records the reference number plus a fixed status
 * message in CheckOutActivity's static fields. Every callback overwrites both fields, so the last
 * one received wins.
 */
package id.co.ixrolia.android.ui.checkout;

import com.ipay.IpayResultDelegate;

import java.io.Serializable;

public class ResultDelegate implements IpayResultDelegate, Serializable{

    /**
     * A fixed serialVersionUID keeps the serialized form compatible without relying on a computed
     * value.
     */
    private static final long serialVersionUID = 10001L;


    @Override
    public void onPaymentSucceeded(String TransId, String RefNo, String Amount, String Remark, String AuthCode){
        // Only RefNo is kept; the transaction id, amount, remark and auth code are ignored.
        CheckOutActivity.CC_TRANSACTION_CODE = RefNo;
        CheckOutActivity.CC_MESSAGE = "Payment Succeed\nPlease kindly wait our courier arrived";
    }


    @Override
    public void onPaymentFailed(String TransId, String RefNo, String Amount, String Remark, String ErrDesc){
        CheckOutActivity.CC_TRANSACTION_CODE = RefNo;
        CheckOutActivity.CC_MESSAGE = "Payment Failed\n";
    }


    @Override
    public void onPaymentCanceled(String TransId, String RefNo, String Amount, String Remark, String ErrDesc){
        CheckOutActivity.CC_TRANSACTION_CODE = RefNo;
        CheckOutActivity.CC_MESSAGE = "Payment Canceled\n";
    }


    @Override
    public void onRequeryResult(String MerchantCode,String RefNo,String Amount,String Result){
        CheckOutActivity.CC_TRANSACTION_CODE = RefNo;
        // The Result argument is not inspected, so every requery produces the same message.
        CheckOutActivity.CC_MESSAGE = "Requery";

    }


}
