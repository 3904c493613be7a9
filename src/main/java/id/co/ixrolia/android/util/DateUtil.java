/*
 * The three public converters share convert, which parses with a US-locale pattern and formats
 * with the default locale. The name lookups index the default locale's DateFormatSymbols arrays.
 * Output wording therefore follows whatever LocaleHelper last set, while parsing does not.
 */
package id.co.ixrolia.android.util;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Conversions of the server's date and time strings ("yyyy-MM-dd", "HH:mm:ss") for display, and
 * day and month names in the app's language (the default locale LocaleHelper sets).
 */
public class DateUtil {

    /**
     * "14:30:00" (trailing fractions allowed) to "02:30 PM". The text is returned as it is when it
     * is not a time.
     */
    public static String format24to12Full(String time) {
        return convert(time, "HH:mm", "hh:mm a");
    }

    /**
     * "2018-01-31" to "31/01/2018".
     */
    public static String dateFormatColomToSlash(String date) {
        return convert(date, "yyyy-MM-dd", "dd/MM/yyyy");
    }

    /**
     * "2018-01-31" or "2018-01-31 23:59:59" to "31 Jan 2018".
     */
    public static String dateFormatColomToSpace(String date) {
        return convert(date, "yyyy-MM-dd", "dd MMM yyyy");
    }

    /**
     * Short day name; day counts from Sunday = 0.
     */
    public static String getNameDay(int day) {
        // The short-weekday array has Sunday at index 1, hence day + 1. Day 0 reads index 1
        // (Sunday) and day 6 reads index 7 (Saturday). A day outside 0..6 throws
        // ArrayIndexOutOfBoundsException.
        return DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays()[day + 1];
    }

    /**
     * Full day name; day is Calendar's DAY_OF_WEEK (Sunday = 1).
     */
    public static String getFullNameDay(int day) {
        // No shift here: valid days are 1..7, and 8 or more is past the array's end.
        return DateFormatSymbols.getInstance(Locale.getDefault()).getWeekdays()[day];
    }

    /**
     * Full month name; month is Calendar's MONTH (January = 0).
     */
    public static String getNameMonth(int month) {
        // getMonths has 13 entries, so 0..11 are the twelve months.
        return DateFormatSymbols.getInstance(Locale.getDefault()).getMonths()[month];
    }

    /**
     * Parses the start of text with one pattern and formats it with another.
     */
    private static String convert(String text, String from, String to) {
        // Null gives an empty string rather than an exception, so views can be filled straight
        // from possibly missing fields.
        if (text == null) {
            return "";
        }
        try {
            // Locale.US keeps digit parsing the same in any app language. The default locale makes
            // "MMM" and "a" come out in the current language, e.g. "2018-01-31" with "dd MMM yyyy"
            // gives "31 Jan 2018" in English. parse(String) reads only the leading part the
            // pattern needs, so anything after it is ignored.
            return new SimpleDateFormat(to, Locale.getDefault())
                    .format(new SimpleDateFormat(from, Locale.US).parse(text));
        } catch (ParseException e) {
            // Text that does not start with a date or time comes back unchanged, so a screen shows
            // the raw value instead of failing.
            return text;
        }
    }
}
