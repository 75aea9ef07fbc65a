/*
 * Turns a Date into a short relative phrase, such as some minutes, hours, days or weeks ago or
 * ahead, and falls back to an absolute date pattern when no phrase fits. differenceFrom takes a
 * snapshot of the difference between now and the date in local-time units. formatRelative picks a
 * resource phrase from those differences and the requested Format. Format wraps locale-aware
 * SimpleDateFormat patterns. The static includeTime flag, set by enableTimeSuffix, is shared by
 * all Formats and only changes DATE_TIME output.
 */
package de.calbezo.core.base;

import android.os.Build;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class DateFormatter {

    /**
     * Process-wide switch read by Format.format; nothing in this class clears it once it is set.
     */
    private static boolean includeTime;
    /**
     * The target date; each diff below is now minus this date, so positive values mean the past
     * and negative values mean the future.
     */
    private Date date;
    private int dayDiff;
    private int hourDiff;
    private int minuteDiff;
    private int weekDiff;

    private DateFormatter() {
    }

    /**
     * Counts whole days since the epoch on the local wall clock, so the difference between two
     * results steps at local midnight rather than at UTC midnight.
     */
    public static int localDays(Date date) {
        return (int) TimeUnit.MILLISECONDS.toDays(localMillis(date));
    }

    public static int localHours(Date date) {
        return (int) TimeUnit.MILLISECONDS.toHours(localMillis(date));
    }

    public static int localMinutes(Date date) {
        return (int) TimeUnit.MILLISECONDS.toMinutes(localMillis(date));
    }

    /**
     * Shifts the UTC instant by the default zone's offset at that instant, daylight saving
     * included, so truncating to days, hours or minutes lines up with local boundaries.
     */
    public static long localMillis(Date date) {
        return date.getTime() + (long) TimeZone.getDefault().getOffset(date.getTime());
    }

    public static int localWeeks(Date date) {
        // Integer division of the epoch day count, so week boundaries fall on every seventh epoch
        // day rather than on a locale's first weekday.
        return localDays(date) / 7;
    }

    public static String formatRelativeDefault(Date date, Format timeFormat) {
        return formatRelative(date, timeFormat, true);
    }

    public static void enableTimeSuffix() {
        includeTime = true;
    }

    /**
     * The sign of minuteDiff picks future, now or past, and the later checks narrow the unit.
     * Example: a date three days ahead with DATE gives minuteDiff -4320 and hourDiff -72, which
     * fails the 24-hour test; dayDiff -3 is not a multiple of 7, so the result is the in-3-days
     * phrase.
     */
    public static String formatRelative(Date date, Format dateFormat, boolean first) {
        DateFormatter formatter = differenceFrom(date);
        if (formatter == null) {
            return null;
        }
        if (formatter.minuteDiff < 0) {
            if (Math.abs(formatter.minuteDiff) < 60) {
                return capitalizeFirst(AppInfo.getResources().getQuantityString(TimeResources.time_smart_in_minute, Math.abs(formatter.minuteDiff), new Object[]{Integer.valueOf(Math.abs(formatter.minuteDiff))}), first);
            } else if (Math.abs(formatter.hourDiff) < 24 && (dateFormat == Format.DATE || dateFormat == Format.WEEK_DATE)) {
                return capitalizeFirst(AppInfo.getResources().getQuantityString(TimeResources.time_smart_in_hour, Math.abs(formatter.hourDiff), new Object[]{Integer.valueOf(Math.abs(formatter.hourDiff))}), first);
            } else if (formatter.dayDiff == 0 && dateFormat == Format.DATE_TIME) {
                return dateFormat.format(formatter.date, first);
            } else if (Math.abs(formatter.dayDiff) == 1 && dateFormat == Format.DATE_TIME) {
                return capitalizeFirst(AppInfo.getResources().getString(StringResources.tomorrow_at, Format.TIME.format(formatter.date)), first);
            } else if (Math.abs(formatter.dayDiff) % 7 == 0 && dateFormat != Format.DATE_TIME) {
                return capitalizeFirst(AppInfo.getResources().getQuantityString(TimeResources.time_smart_in_week, Math.abs(formatter.weekDiff), new Object[]{Integer.valueOf(Math.abs(formatter.weekDiff))}), first);
            } else {
                return capitalizeFirst(AppInfo.getResources().getQuantityString(TimeResources.time_smart_in_day, Math.abs(formatter.dayDiff), new Object[]{Integer.valueOf(Math.abs(formatter.dayDiff))}), first);
            }
        } else if (formatter.minuteDiff == 0) {
            return capitalizeFirst(AppInfo.getResources().getString(StringResources.time_smart_ago_minute_zero), first);
        } else {
            if (formatter.minuteDiff < 60) {
                return capitalizeFirst(AppInfo.getResources().getQuantityString(TimeResources.time_smart_ago_minute, formatter.minuteDiff, new Object[]{Integer.valueOf(formatter.minuteDiff)}), first);
            } else if (formatter.hourDiff < 24 && (dateFormat == Format.DATE || dateFormat == Format.WEEK_DATE)) {
                return capitalizeFirst(AppInfo.getResources().getQuantityString(TimeResources.time_smart_ago_hour, formatter.hourDiff, new Object[]{Integer.valueOf(formatter.hourDiff)}), first);
            } else if (formatter.dayDiff == 1 && dateFormat == Format.DATE_TIME) {
                return capitalizeFirst(AppInfo.getResources().getString(StringResources.yesterday_at, Format.TIME.format(formatter.date)), first);
            } else if (formatter.dayDiff < 7 && dateFormat != Format.DATE_TIME) {
                return capitalizeFirst(AppInfo.getResources().getQuantityString(TimeResources.time_smart_ago_day, formatter.dayDiff, new Object[]{Integer.valueOf(formatter.dayDiff)}), first);
            } else if (formatter.dayDiff == 7 && dateFormat != Format.DATE_TIME) {
                return capitalizeFirst(AppInfo.getResources().getString(StringResources.one_week_ago), first);
            } else {
                return dateFormat.format(formatter.date, first);
            }
        }
    }

    /**
     * Returns null for null input, which formatRelative passes on as its result. Each unit is
     * truncated on its own, so a date at 23:50 seen at 00:05 the next day gives minuteDiff 15 but
     * dayDiff 1.
     */
    public static DateFormatter differenceFrom(Date date) {
        if (date == null) {
            return null;
        }
        DateFormatter formatter = new DateFormatter();
        Date now = new Date();
        formatter.date = date;
        formatter.weekDiff = localWeeks(now) - localWeeks(date);
        formatter.dayDiff = localDays(now) - localDays(date);
        formatter.hourDiff = localHours(now) - localHours(date);
        formatter.minuteDiff = localMinutes(now) - localMinutes(date);
        return formatter;
    }

    /**
     * Needs a non-empty input, since substring(0, 1) throws on an empty string; the case change
     * uses the default locale.
     */
    static String capitalizeFirst(String input, boolean first) {
        return first ? input.substring(0, 1).toUpperCase() + input.substring(1) : input.substring(0, 1).toLowerCase() + input.substring(1);
    }

    public enum Format {
        TIME("HH:mm"),
        MONTH("MMM yyyy"),
        MONTH_LONG("MMMM yyyy"),
        DATE("dd.MM.yyyy"),
        WEEK_DATE("EEEE, dd.MM.yyyy"),
        DATE_TIME("dd.MM.yyyy, HH:mm");

        private final DateFormat dateFormat;

        /**
         * From API 18 on, the fixed pattern acts as a skeleton that is reordered for AppInfo's
         * locale, so the order of the shown fields can differ from the literal pattern. The locale
         * is read once, when the enum constants are built.
         */
        Format(String pattern) {
            if (Build.VERSION.SDK_INT >= 18) {
                pattern = android.text.format.DateFormat.getBestDateTimePattern(AppInfo.getLocale(), pattern);
            }
            this.dateFormat = new SimpleDateFormat(pattern, AppInfo.getLocale());
        }

        public String format(Date date) {
            return format(date, true);
        }

        /**
         * The capitalize flag only affects WEEK_DATE, whose weekday name may start in lowercase.
         * DATE_TIME with includeTime set gets the time suffix and is never recapitalized.
         */
        public String format(Date date, boolean capitalize) {
            if (date == null) {
                return null;
            }
            String result = dateFormat.format(date);
            if (this == DATE_TIME && includeTime) {
                result = result + " " + AppInfo.getResources().getString(StringResources.time);
            } else if (this == WEEK_DATE && capitalize) {
                result = capitalizeFirst(result, true);
            }
            return result;
        }

    }
}
