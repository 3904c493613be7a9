/*
 * Hashes text with SHA-1 and returns the digest as lowercase hex, which is 40 characters for the
 * 20-byte digest.
 */
package id.co.ixrolia.android.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SimpleSHA1 {

    private SimpleSHA1() {
    }

    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();

        for (byte b : data) {
            // The loop body runs twice per byte, high nibble first and then low, so 0xA3 becomes
            // "a3".
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }

        return buf.toString();
    }

    public static String encryptSHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 encodes one byte per character, so text.length() equals the byte count passed
        // as the length.
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        byte[] sha1hash;
        sha1hash = md.digest();
        return convertToHex(sha1hash);
    }
}
