/*
 * Holds an hour and minute in public mutable fields with no range checks, and renders them through
 * the static format helper, which toString reuses.
 */
package de.calbezo.core.base;

import java.util.Locale;

/**
 * Represents a time of day as hour and minute, formatted with the pattern "HH:mm".
 */
public class TimeOfDay {

    //----------------------------------------------------------------------------------
    // CONSTANTS
    //----------------------------------------------------------------------------------

    public static final String ZERO_MINUTES_SUFFIX = ":00";

    //----------------------------------------------------------------------------------
    // PUBLIC FIELDS
    //----------------------------------------------------------------------------------

    public int hour;
    public int minute;

    //----------------------------------------------------------------------------------
    // PUBLIC METHODS
    //----------------------------------------------------------------------------------

    public static String format(final int hour, final int minute) {
        // Each value is zero-padded to two digits, so 7 and 5 give "07:05"; wider or negative
        // values print unpadded, such as 123 or -1.
        return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
    }

    @Override
    public String toString() {
        return format(hour, minute);
    }
}
