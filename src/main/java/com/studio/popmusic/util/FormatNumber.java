/*
 * Counts below 1000 are shown as they are, including negative numbers. Larger counts are cut, not
 * rounded, to one decimal place.
 */
package com.studio.popmusic.util;

import java.util.Locale;

public class FormatNumber {
    /**
     * Shortens a count for display: 950 stays "950", 1500 gives "1.5K", 2000000 gives "2M".
     */
    public static String format(int number) {
        if (number < 1000) return String.valueOf(number);
        if (number < 1000000) return shorten(number / 1000.0) + "K";
        return shorten(number / 1000000.0) + "M";
    }

    private static String shorten(double value) {
        // Example: 1999 gives 1.999, floor(19.99) / 10 = 1.9, so the result is "1.9K". Locale.US
        // keeps the dot, so the ".0" check works.
        String text = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }
}
