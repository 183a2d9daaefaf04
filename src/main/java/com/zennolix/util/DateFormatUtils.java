/*
 * Formats epoch milliseconds as text in a given SimpleDateFormat pattern.
 */
package com.zennolix.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text in a SimpleDateFormat pattern.
 */
public class DateFormatUtils {

    public static String format(long millis, String pattern) {
        // A new formatter on each call, with Locale.US fixing the digits and month names.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}
