/*
 * One static method changes both the process default locale and the given context's resource
 * configuration in place, then returns that same context.
 */
package id.co.ixrolia.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies a language to a context's resources.
 */
public class LocaleHelper {

    /**
     * Applies language ("in" or "en") as given to the resources of context, and makes it the
     * default locale so that day and month names follow it.
     */
    public static Context onCreate(Context context, String language) {
        // Any code is accepted. A language with no matching resources falls back to the default
        // resource folder.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // updateConfiguration changes the context's Resources object, so strings loaded afterwards
        // use the new language. Views already inflated keep their text until they are recreated.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
