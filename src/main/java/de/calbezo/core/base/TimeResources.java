/*
 * Groups fixed integer constants whose names pair "ago" with day, hour and minute, and "in" with
 * those units plus week.
 */
package de.calbezo.core.base;

public final class TimeResources {
    public static final int time_smart_ago_day = 2131755012;
    public static final int time_smart_ago_hour = 2131755013;
    public static final int time_smart_ago_minute = 2131755014;
    public static final int time_smart_in_day = 2131755015;
    public static final int time_smart_in_hour = 2131755016;
    public static final int time_smart_in_minute = 2131755017;
    public static final int time_smart_in_week = 2131755018;
}
