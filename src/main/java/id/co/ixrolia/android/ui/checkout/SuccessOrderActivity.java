/*
 * Confirmation screen after an order is placed. It shows a thank-you text with the order's
 * transaction code and empties the local cart by deleting every Product and ItemStock from Realm
 * in one transaction. Its button opens DetailOrderActivity with the order and a bank-transfer
 * flag, then closes this screen. Back is ignored, so leaving happens only through the button.
 */
package id.co.ixrolia.android.ui.checkout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.model.realm.ItemStock;
import id.co.ixrolia.android.model.realm.Product;
import id.co.ixrolia.android.model.request.Order;
import id.co.ixrolia.android.ui.order.DetailOrderActivity;

import io.realm.Realm;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SuccessOrderActivity extends AppCompatActivity{
    private Context context;
    TextView ftThanks;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_order);

        context = this;

        Realm realm = Realm.getDefaultInstance();

        ftThanks = (TextView) findViewById(R.id.ftThanks);
        Button buttonTrackMyOrder = (Button) findViewById(R.id.buttonTrackMyOrder);

        // Reads the order passed under the "order" extra; the intent must carry extras.
        final Order order = getIntent().getExtras().getParcelable("order");

        if (order != null && order.getTransactionCode() != null) {
            ftThanks.setText(getString(R.string.activity_success_order_text_thank_you, order.getTransactionCode()));
        }

        // The order has been placed, so the cart contents are cleared
        realm.beginTransaction();
        realm.where(Product.class).findAll().deleteAllFromRealm();
        realm.where(ItemStock.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();

        buttonTrackMyOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SuccessOrderActivity.this, DetailOrderActivity.class);
                i.putExtra("order", order);

                // Payment method 2 sends isBankTransfer as true, and any other value sends false.
                if (order.getmPaymentMethod() == 2) {
                    i.putExtra("isBankTransfer", true);
                } else {
                    i.putExtra("isBankTransfer", false);
                }
                startActivity(i);
                // Finishing here keeps the confirmation screen off the back stack.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
