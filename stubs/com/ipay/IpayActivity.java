// Stand-in for the iPay88 payment SDK's payment screen (see Ipay.java): it charges nothing and
// answers the delegate at once, "failed" unless a test called Ipay.answerPaid(true), then closes.
package com.ipay;

import android.app.Activity;
import android.os.Bundle;

public class IpayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IpayPayment payment = (IpayPayment) getIntent().getSerializableExtra("payment");
        IpayResultDelegate delegate = (IpayResultDelegate) getIntent().getSerializableExtra("delegate");
        if (Ipay.isPaid()) {
            delegate.onPaymentSucceeded("", payment.getRefNo(), payment.getAmount(), payment.getRemark(), "");
        } else {
            delegate.onPaymentFailed("", payment.getRefNo(), payment.getAmount(), payment.getRemark(), "Not paid");
        }
        setResult(RESULT_OK);
        finish();
    }
}
