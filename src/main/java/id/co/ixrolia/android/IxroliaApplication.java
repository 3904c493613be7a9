/*
 * Runs once per process, on the main thread, before any activity is created, so later screens can
 * use both libraries without setting them up.
 */
package id.co.ixrolia.android;

import android.app.Application;

import io.realm.Realm;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Sets up Realm's default instance and Calligraphy's default font before any screen starts.
 */
public class IxroliaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Realm.init must run before any Realm instance is opened anywhere in the app.
        Realm.init(this);
        // The path is relative to the app's assets folder; the fontPath attribute lets one view
        // name its own font instead.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Avenir-Book.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }
}
