/*
 * Holds date pattern constants and converts date strings between SimpleDateFormat patterns, using
 * the default locale and time zone.
 */
package com.priroria.framework.helpers;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {

    // Date format with dots
    public static final String DATE_DOTTED = "dd.MM.yyyy";
    // Time format hours:minutes
    public static final String TIME_HHMM = "HH:mm";
    // Full datetime format
    public static final String DATE_TIME_FULL = "yyyy-MM-dd HH:mm:ss";

    public static String formatDate(String dateStr, String inputFormat, String outputFormat) {

        SimpleDateFormat inputFormater = new SimpleDateFormat(inputFormat);
        SimpleDateFormat outputFormater = new SimpleDateFormat(outputFormat);

        try {
            // If parsing fails, the exception is only printed and the original input string is
            // returned unchanged.
            dateStr = outputFormater.format(inputFormater.parse(dateStr));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateStr;
    }

    public static String getDateTime() {

        // Uses the same pattern as DATE_TIME_FULL and gives the current local time.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return s.format(new Date());
    }


}
