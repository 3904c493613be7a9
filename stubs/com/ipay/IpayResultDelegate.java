// Stand-in for the iPay88 payment SDK (a billing service that can't run here): the callback the
// SDK's payment screen makes when it ends. See Ipay.java.
package com.ipay;

public interface IpayResultDelegate {
    void onPaymentSucceeded(String transId, String refNo, String amount, String remark, String authCode);

    void onPaymentFailed(String transId, String refNo, String amount, String remark, String errDesc);

    void onPaymentCanceled(String transId, String refNo, String amount, String remark, String errDesc);

    void onRequeryResult(String merchantCode, String refNo, String amount, String result);
}
