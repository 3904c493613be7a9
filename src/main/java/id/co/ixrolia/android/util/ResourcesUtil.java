/*
 * Wraps Android resource and locale calls that changed across API levels, choosing the newer call
 * by SDK_INT and falling back to the older one on earlier devices.
 */
package id.co.ixrolia.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;

import java.util.Locale;

public class ResourcesUtil {

    public static int getColor(@NonNull Context context, @ColorRes int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the drawable is loaded against the context's theme, so theme
            // attribute references inside it resolve.
            return context.getResources().getDrawable(id, context.getTheme());
        } else {
            return context.getResources().getDrawable(id);
        }
    }

    public static Spanned getTextFromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Compact mode separates block elements with single line breaks instead of the legacy
            // double breaks.
            return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(html);
        }
    }

    public static void changeLanguage(@NonNull Context context, @NonNull String language) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LocaleHelper.onCreate(context, language);
        } else {
            Resources res = context.getResources();
            // Change locale settings in the app.
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            // The shared Configuration is changed in place and pushed back with
            // updateConfiguration, so later lookups through these Resources use the new locale.
            // The language is a bare code such as "en".
            conf.locale = new Locale(language);
            res.updateConfiguration(conf, dm);
        }
    }
}
