/*
 * Builds random passwords from settings. generate reads the length and character classes from
 * preferences, and randomString picks each character with one random byte. By default a password
 * is 8 characters of digits and letters.
 */
package com.obdavan.android.password.util;

import android.content.Context;

import com.obdavan.android.password.PreferencesHelper;

import java.security.SecureRandom;

public class RandomPasswordGenerator {

    public static String generate(Context context) {
        String charset = buildCharset(context);
        int length = getLength(context);
        return randomString(length, charset);
    }

    public static String randomString(int length, String charset) {
        int charsetLength = charset.length();
        // Draws one SecureRandom.getSeed byte per character; a length of 0 gives an empty string.
        byte[] seed = SecureRandom.getSeed(length);
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Math.abs maps a byte to 0..128. For example, byte -5 with only the 10 digits gives
            // index 5, which is '5'. An empty charset with a positive length throws
            // ArithmeticException here.
            int index = Math.abs(seed[i]) % charsetLength;
            buffer.append(charset.charAt(index));
        }
        return buffer.toString();
    }

    private static String buildCharset(Context context) {
        boolean useAlpha = PreferencesHelper.getBoolean(context, "random_password_include_alpha", true);
        boolean useNumbers = PreferencesHelper.getBoolean(context, "random_password_include_numbers", true);
        boolean useSymbols = PreferencesHelper.getBoolean(context, "random_password_include_symbols", false);

        // Nothing selected: fall back to letters and numbers
        if (!useAlpha && !useNumbers && !useSymbols) {
            useAlpha = true;
            useNumbers = true;
        }
        StringBuilder buffer = new StringBuilder();
        // The order is digits, letters, symbols, which fixes the character each index maps to.
        if (useNumbers) {
            buffer.append("0123456789");
        }
        if (useAlpha) {
            buffer.append("abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNOPQRSTUVWXYZ");
        }
        if (useSymbols) {
            buffer.append("!#$&()+,-./:;<=>@[]^_{}");
        }
        return buffer.toString();
    }

    private static int getLength(Context context) {
        // Returns 8 when the preference is absent.
        return PreferencesHelper.getInt(context, "random_password_length", 8);
    }
}
