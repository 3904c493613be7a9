// Stand-in for the iPay88 payment SDK. The real SDK is a card billing service that shows its own
// payment screen and charges the card; none of that can run here. checkout() hands back an Intent
// for IpayActivity, which charges nothing: it answers the delegate "failed" (the payment stays
// unpaid). Only a test's own call to answerPaid(true) makes it answer "succeeded".
package com.ipay;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

public class Ipay {
    private static final Ipay INSTANCE = new Ipay();
    private static boolean paid;

    public static Ipay getInstance() {
        return INSTANCE;
    }

    /** For tests only: makes the stand-in's next payments answer paid (true) or unpaid (false). */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    static boolean isPaid() {
        return paid;
    }

    public Intent checkout(IpayPayment payment, Activity activity, IpayResultDelegate delegate) {
        Intent intent = new Intent(activity, IpayActivity.class);
        intent.putExtra("payment", payment);
        intent.putExtra("delegate", (Serializable) delegate);
        return intent;
    }
}
