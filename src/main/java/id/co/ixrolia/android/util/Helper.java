/*
 * Stateless screen helpers. formatPrice builds a fresh formatter on every call, and the field
 * checks look at trimmed text.
 */
package id.co.ixrolia.android.util;

import android.util.Patterns;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Small helpers for screens: prices and form fields. Not the bowl rules of helper.Helper.
 */
public class Helper {

    /**
     * Rupiah with "." grouping and no decimals, for example "Rp. 10.000".
     */
    public static String formatPrice(double price) {
        // Grouping is forced to '.', so the result is the same in every language. The pattern has
        // no fraction digits, so 1234.6 rounds (half-even) to "Rp. 1.235".
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        symbols.setMinusSign('-');
        DecimalFormat decimalFormat = new DecimalFormat("#,##0", symbols);
        return "Rp. " + decimalFormat.format(price);
    }

    /**
     * True when the field holds nothing but blanks.
     */
    public static boolean isEmptyEditor(EditText editText) {
        return editText.getText().toString().trim().isEmpty();
    }

    public static boolean isEmailValid(String email) {
        // Surrounding spaces are trimmed before matching. email must not be null.
        return Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
