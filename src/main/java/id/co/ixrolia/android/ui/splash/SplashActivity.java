/*
 * Decides where the app opens. onCreate reads the launching intent's extras, picks exactly one
 * destination activity, starts it and finishes itself, so the splash never stays on the back
 * stack.
 */
package id.co.ixrolia.android.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.data.StoragePreference;
import id.co.ixrolia.android.ui.intro.IntroActivity;
import id.co.ixrolia.android.ui.main.MainActivity;
import id.co.ixrolia.android.ui.order.DetailOrderActivity;
import id.co.ixrolia.android.ui.product.ProductActivity;
import id.co.ixrolia.android.ui.promotion.DetailPromotionActivity;

/**
 * The launcher activity. A first start (no "first_open" stored by IntroActivity) opens the intro,
 * later starts the main screen. Opened from a push notification, whose "type" is "product",
 * "order" or "promotion", it opens that screen with the notification's "uuid" instead.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        String type = getIntent().getStringExtra("type");
        String uuid = getIntent().getStringExtra("uuid");

        Intent intent;
        // Every notification route needs a uuid. A known type without a uuid, or an unknown type,
        // falls through to the first-open check: type "order" with no uuid opens the main or intro
        // screen.
        if (uuid != null && "product".equals(type)) {
            intent = new Intent(this, ProductActivity.class).putExtra("uuid", uuid);
        } else if (uuid != null && "order".equals(type)) {
            intent = new Intent(this, DetailOrderActivity.class).putExtra("uuid", uuid);
        } else if (uuid != null && "promotion".equals(type)) {
            intent = new Intent(this, DetailPromotionActivity.class).putExtra("uuid", uuid);
        } else if (StoragePreference.getInstance(this).getBoolean("first_open")) {
            // Reached only when no notification route matched. A stored true "first_open" skips
            // the intro.
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, IntroActivity.class);
        }

        startActivity(intent);
        // Finishing after startActivity means Back from the destination leaves the app instead of
        // returning here.
        finish();
    }
}
