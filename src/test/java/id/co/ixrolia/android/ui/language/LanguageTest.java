/*
 * Checks that the drawer's language entry restarts the main screen in the chosen language. The
 * texts helper joins a drawer label, the language entry and the search hint with "|" so one
 * assertion covers all three. choose clicks the entry, picks a language row and returns the new
 * MainActivity. The test switches from Indonesian to English and back.
 */
package id.co.ixrolia.android.ui.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.ScreenTestBase;
import id.co.ixrolia.android.ui.main.MainActivity;

import org.junit.Test;

/**
 * Job 7: the drawer's language entry switches the app's texts between Indonesian and English.
 */
public class LanguageTest extends ScreenTestBase {

    private static String texts(Activity main) {
        return text(main.findViewById(R.id.nav_home), R.id.nav_text) + "|" + text(main, R.id.nav_language)
                + "|" + ((EditText) main.findViewById(R.id.etSearch)).getHint();
    }

    /**
     * The language entry finishes the current main screen. The recreated MainActivity is the one
     * returned, and only it shows the new texts.
     */
    private static MainActivity choose(MainActivity main, int language) {
        click(main, R.id.nav_language);
        assertTrue(main.isFinishing());
        ChangeLanguageActivity change = follow(ChangeLanguageActivity.class);
        click(change, language);
        return follow(MainActivity.class);
    }

    @Test
    public void languageSwitchesTheTexts() {
        MainActivity main = launch(MainActivity.class);
        // The first check needs the search field bound before its hint is read.
        waitUntil("home", () -> main.findViewById(R.id.etSearch) != null);
        assertEquals("Beranda|Bahasa|Cari buah", texts(main));

        MainActivity english = choose(main, R.id.rlEnglish);
        waitUntil("home", () -> english.findViewById(R.id.etSearch) != null);
        assertEquals("Home|Language|Search fruit", texts(english));

        MainActivity indonesian = choose(english, R.id.rlIndonesia);
        waitUntil("home", () -> indonesian.findViewById(R.id.etSearch) != null);
        assertEquals("Beranda|Bahasa|Cari buah", texts(indonesian));
    }
}
