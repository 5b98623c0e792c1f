/*
 * Immutable pair of SimpleDateFormat patterns, one for dates and one for date-times. The
 * no-argument constructor hands year-month-day defaults to the two-argument one, the second
 * pattern adding a 24-hour clock time.
 */
package org.lorravio.tools;

/**
 * Date and date-time patterns (SimpleDateFormat) used by the CSV import.
 */
public class DateFormatter {
    private final String date_format;
    private final String dateTime_format;

    public DateFormatter() {
        this("yyyy-MM-dd","yyyy-MM-dd HH:mm:ss");
    }

    public DateFormatter(String date_format, String dateTime_format) {
        this.date_format=date_format;
        this.dateTime_format=dateTime_format;
    }

    public String getDate_format() {
        return date_format;
    }

    public String getDateTime_format() {
        return dateTime_format;
    }
}
