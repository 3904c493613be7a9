/*
 * Debug and error logging hooks; both bodies are empty, so calls output nothing.
 */
package id.co.ixrolia.android.util;

public class LogUtil {

    public static void d(String TAG, String message) {
    }

    public static void e(String TAG, String message) {
    }
}
