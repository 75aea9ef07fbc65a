/*
 * Names nine int constants for callers to use instead of raw numbers; values run consecutively
 * from 2131755010 to 2131755018 in declaration order, so each is distinct.
 */
package de.calbezo.core.api;

public final class TimeTextResources
{
    public static final int new_deals = 2131755010;
    public static final int new_messages = 2131755011;
    public static final int time_smart_ago_day = 2131755012;
    public static final int time_smart_ago_hour = 2131755013;
    public static final int time_smart_ago_minute = 2131755014;
    public static final int time_smart_in_day = 2131755015;
    public static final int time_smart_in_hour = 2131755016;
    public static final int time_smart_in_minute = 2131755017;
    public static final int time_smart_in_week = 2131755018;

}
