/*
 * Names five int constants so callers use names instead of numbers; the values run consecutively
 * from 2131034113 to 2131034117.
 */
package de.calbezo.core.api;

public final class FlagResources
{
    public static final int abc_action_bar_embed_tabs = 2131034113;
    public static final int abc_allow_stacked_button_bar = 2131034114;
    public static final int abc_config_actionMenuItemAllCaps = 2131034115;
    public static final int force_portrait_on_phone = 2131034116;
    public static final int is_tablet = 2131034117;

}
