package it.fennozo.util;

import android.os.Parcel;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Utility methods for dates and times.
 */
public class Dates {

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which still fits in int arithmetic before widening to
     * long.
     */
    public static final long DAY_IN_MILLIS = 24 * 60 * 60 * 1000;

    private static final String TAG = Dates.class.getName();

    /**
     * Constructor made private to prevent instantiation.
     */
    private Dates() {
        throw new UnsupportedOperationException("Utility class should not be instantiated.");
    }

    /**
     * Converts a date into a string with the given pattern.
     *
     * @param date Date to be converted to string.
     * @param pattern Pattern for date conversion.
     * @return Date string for the input date and pattern.
     */
    public static String format(Date date, String pattern) {
        String result = null;
        if (date != null) {
            // A new formatter is built on each call because SimpleDateFormat is not thread-safe. A
            // null date returns null.
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);
            result = formatter.format(date);
        }
        return result;
    }

    /**
     * Parses the date from the string.
     * @param date Date string to be parsed.
     * @param pattern Expected date pattern.
     * @return Parsed date.
     */
    public static Date parse(String date, String pattern) {
        Date result = null;
        if (Strings.isNotEmpty(date)) {
            try {
                // Returns null for an empty or unparseable string. Trailing text after a matching
                // prefix may still parse.
                SimpleDateFormat formatter = new SimpleDateFormat(pattern);
                result = formatter.parse(date);
            } catch (ParseException e) {
                // Parsing failed
                Log.d(TAG, "Failed to parse date string: '" + date + "'");
            }
        }
        return result;
    }

    /**
     * Reads a date from a parcel.
     * @param in Parcel to read the date from.
     * @return Date, or <code>null</code> if it was not available.
     */
    public static Date read(Parcel in) {
        final long time = in.readLong();
        // Any negative value reads back as null, so times before the epoch do not round-trip.
        return time >= 0 ? new Date(time) : null;
    }

    /**
     * Writes a date to a parcel.
     * @param date Date to be written into the parcel.
     * @param out Parcel to write the date to.
     */
    public static void write(Date date, Parcel out) {
        // A null date is written as -1.
        out.writeLong(date != null ? date.getTime() : -1);
    }

    /**
     * Calculate time difference in units of the given Calendar field.
     * @param from Time from.
     * @param until Time until.
     * @param field The Calendar field to use as unit. @see Calendar
     * @return The difference based on the given field.
     */
    public static long diffIn(Date from, Date until, int field) {

        // If either date is null, return max value
        if (from == null || until == null) {
            return Long.MAX_VALUE;
        }

        // If both dates are the same, return 0
        else if (from.equals(until)) {
            return 0;
        }

        long diff = 0;
        Calendar fromCal = Calendar.getInstance();
        Calendar untilCal = Calendar.getInstance();

        // If "from" is before "until"
        if (from.before(until)) {
            fromCal.setTime(from);
            untilCal.setTime(until);
        }

        // If "from" was (incorrectly) after "until"
        else if (until.before(from)) {
            fromCal.setTime(until);
            untilCal.setTime(from);
        }

        // Common fields will be resetted, in order to perform a correct comparison between the dates
        switch (field) {
            case Calendar.YEAR:
                // Month
                fromCal.set(Calendar.MONTH, 0);
                untilCal.set(Calendar.MONTH, 0);

            case Calendar.MONTH:
                // Day in month
                fromCal.set(Calendar.DAY_OF_MONTH, 1);
                untilCal.set(Calendar.DAY_OF_MONTH, 1);

            case Calendar.DAY_OF_MONTH:
                // Hour during day
                fromCal.set(Calendar.HOUR_OF_DAY, 0);
                untilCal.set(Calendar.HOUR_OF_DAY, 0);

            // NOTE: Fall through
            case Calendar.HOUR:
            case Calendar.HOUR_OF_DAY:
                // Minute
                fromCal.set(Calendar.MINUTE, 0);
                untilCal.set(Calendar.MINUTE, 0);

            case Calendar.MINUTE:
                // Second
                fromCal.set(Calendar.SECOND, 0);
                untilCal.set(Calendar.SECOND, 0);

            case Calendar.SECOND:
                // Milliseconds
                fromCal.set(Calendar.MILLISECOND, 0);
                untilCal.set(Calendar.MILLISECOND, 0);

            // Fields not listed are not truncated, so a partial unit still counts as one step.
            default:
                // Other fields: nothing to reset
                break;
        }

        // Move to next slot, count, and quit when final date reached
        while (fromCal.before(untilCal)) {
            fromCal.add(field, 1);
            diff++;
        }

        return diff;
    }

    /**
     * Dates comparator.
     */
    public static class Comparator implements java.util.Comparator<Date> {

        private boolean asc;

        public Comparator() {
            this(true);
        }

        public Comparator(boolean asc) {
            this.asc = asc;
        }

        @Override
        public int compare(Date lhs, Date rhs) {
            // Null dates sort first in ascending order and last in descending order. Two nulls
            // compare as 0.
            int sign = asc ? 1 : -1;
            if (lhs == null) {
                sign = rhs == null ? 0 : -sign;
            } else if (rhs != null) {
                sign *= lhs.compareTo(rhs);
            }
            return sign;
        }
    }
}
