/*
 * Holds named int constants so callers can refer to each value by name rather than by number; the
 * eleven values are distinct and ascend in declaration order, with gaps between some, such as
 * 2131427329 to 2131427331.
 */
package de.calbezo.core.api;

public final class DurationResources
{
    public static final int abc_config_activityDefaultDur = 2131427328;
    public static final int abc_config_activityShortDur = 2131427329;
    public static final int app_ordinal = 2131427331;
    public static final int cancel_button_image_alpha = 2131427333;
    public static final int config_tooltipAnimTime = 2131427334;
    public static final int google_play_services_version = 2131427338;
    public static final int max_days_without_rating_after_dismissal = 2131427345;
    public static final int max_days_without_rating_initial = 2131427346;
    public static final int max_top_deals = 2131427347;
    public static final int status_bar_notification_info_maxnum = 2131427353;
    public static final int tracking_dispatch_period = 2131427354;

}
