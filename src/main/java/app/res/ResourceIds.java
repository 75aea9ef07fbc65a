/*
 * Holds six int constants numbered 0x7f050001 to 0x7f050006 in name order, and no field uses
 * 0x7f050000.
 */
package app.res;

public final class ResourceIds {
    public static final int abc_action_bar_embed_tabs = 0x7f050001;

    public static final int abc_allow_stacked_button_bar = 0x7f050002;

    public static final int abc_config_actionMenuItemAllCaps = 0x7f050003;

    public static final int force_portrait_on_phone = 0x7f050004;

    public static final int is_tablet = 0x7f050005;

    public static final int mtrl_btn_textappearance_all_caps = 0x7f050006;
}
