/*
 * Wraps one private SharedPreferences file behind typed store and get calls; storeUser writes a
 * whole profile at once under fixed keys. Every write uses apply, so it reaches memory at once and
 * disk later, and a read straight after a store already sees the new value.
 */
package id.co.ixrolia.android.data;

import android.content.Context;
import android.content.SharedPreferences;

import id.co.ixrolia.android.model.request.User;

/**
 * The app's key-value store (SharedPreferences): sign-in state, the signed-in user, the chosen
 * language and small screen state. One instance over the application context.
 */
public class StoragePreference {

    private static final String PREFERENCE_NAME = "ixrolia_preference";

    /**
     * Shared by every caller; it is rebuilt only by getInstance.
     */
    private static StoragePreference instance;

    private final Context context;
    private final SharedPreferences sharedPreferences;

    private StoragePreference(Context context) {
        this.context = context;
        // MODE_PRIVATE limits the file to this app.
        sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The instance is made anew only when the application itself is new.
     */
    public static synchronized StoragePreference getInstance(Context context) {
        // Only the application context is kept, so an activity passed in is never held after it
        // ends; the instance is rebuilt when that context differs.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new StoragePreference(context.getApplicationContext());
        }
        return instance;
    }

    public void storeBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * False when the key was never stored.
     */
    public boolean getBoolean(String key) {
        // Because the default is false, a flag that was never stored reads the same as one stored
        // as false.
        return sharedPreferences.getBoolean(key, false);
    }

    public void storeString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * An empty string, never null, when the key was never stored.
     */
    public String getString(String key) {
        return sharedPreferences.getString(key, "");
    }

    /**
     * The language code stored under key by storeString, or defaultValue when none is stored.
     */
    public String getLanguage(String key, String defaultValue) {
        // Unlike getString, the caller chooses the fallback, so a missing language can default to
        // something other than an empty string.
        return sharedPreferences.getString(key, defaultValue);
    }

    /**
     * Signs the user in: stores the session (uuid and token) and the profile shown by the drawer
     * and the profile screens.
     */
    public void storeUser(User user) {
        // One editor carries every key, so the whole profile lands in a single write. A null field
        // removes its key, and getString then returns an empty string for it.
        sharedPreferences.edit()
                .putBoolean("is_login", true)
                .putString("user_uuid", user.getUuid())
                .putString("user_token", user.getVerifyToken())
                .putString("user_name", user.getFirstName())
                .putString("user_last_name", user.getLastName())
                .putString("user_email", user.getEmail())
                .putString("user_phone_number", user.getPhone())
                .putString("user_picture", user.getPicture())
                .apply();
    }
}
