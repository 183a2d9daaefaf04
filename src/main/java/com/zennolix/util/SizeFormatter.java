/*
 * Divides by 1024 until the value is under 1024 or the unit is GB, then prints one decimal: 1536
 * bytes gives 1.5 KB.
 */
package com.zennolix.util;

import java.util.Locale;

/**
 * Byte counts as "12.5 MB"-style text.
 */
public class SizeFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    /**
     * Returns null when the size is unknown (zero or less).
     */
    public static String format(long bytes) {
        if (bytes <= 0) {
            return null;
        }
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal point a dot whatever the device locale.
        return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
    }
}
