/*
 * Maps each name to one fixed int constant and does nothing else: there are no methods, no
 * instance fields and no logic, so every use is a direct read such as ColorResources.accent. All
 * values share the upper half 0x7f06, and the lower half rises in the same order as the field
 * names sorted by character code. The lower half has gaps, so a value cannot be derived from a
 * neighbor's by adding one. Each value must be looked up by its own field name.
 */
package app.res;

/**
 * Final, so no subclass can exist, and every member is static, so callers never need an instance
 * to read a value.
 */
public final class ColorResources {
    /**
     * Each field is a compile-time constant, a static final int set from a literal, so Java copies
     * its value into every class that reads it. A changed value therefore reaches callers only
     * after they are recompiled, and any field here can serve as a case label in a switch.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 0x7f060000;

    /**
     * Names ending in _dark and _light usually sit on consecutive values, dark first, because "_d"
     * sorts before "_l": this pair is 0x7f060000 and 0x7f060001.
     */
    public static final int abc_background_cache_hint_selector_material_light = 0x7f060001;

    public static final int abc_btn_colored_borderless_text_material = 0x7f060002;

    public static final int abc_btn_colored_text_material = 0x7f060003;

    public static final int abc_color_highlight_material = 0x7f060004;

    public static final int abc_hint_foreground_material_dark = 0x7f060005;

    public static final int abc_hint_foreground_material_light = 0x7f060006;

    public static final int abc_input_method_navigation_guard = 0x7f060007;

    public static final int abc_primary_text_disable_only_material_dark = 0x7f060008;

    public static final int abc_primary_text_disable_only_material_light = 0x7f060009;

    public static final int abc_primary_text_material_dark = 0x7f06000a;

    public static final int abc_primary_text_material_light = 0x7f06000b;

    public static final int abc_search_url_text = 0x7f06000c;

    public static final int abc_search_url_text_normal = 0x7f06000d;

    public static final int abc_search_url_text_pressed = 0x7f06000e;

    public static final int abc_search_url_text_selected = 0x7f06000f;

    public static final int abc_secondary_text_material_dark = 0x7f060010;

    public static final int abc_secondary_text_material_light = 0x7f060011;

    public static final int abc_tint_btn_checkable = 0x7f060012;

    public static final int abc_tint_default = 0x7f060013;

    public static final int abc_tint_edittext = 0x7f060014;

    public static final int abc_tint_seek_thumb = 0x7f060015;

    public static final int abc_tint_spinner = 0x7f060016;

    public static final int abc_tint_switch_track = 0x7f060017;

    /**
     * A name that is a prefix of another sorts first, so accent (0x7f060018) comes just before
     * accent_material_dark (0x7f060019).
     */
    public static final int accent = 0x7f060018;

    public static final int accent_material_dark = 0x7f060019;

    public static final int accent_material_light = 0x7f06001a;

    public static final int background_floating_material_dark = 0x7f06001b;

    public static final int background_floating_material_light = 0x7f06001c;

    public static final int background_material_dark = 0x7f06001d;

    public static final int background_material_light = 0x7f06001e;

    public static final int badge_background_color = 0x7f06001f;

    public static final int black = 0x7f060020;

    public static final int bright_foreground_disabled_material_dark = 0x7f060021;

    public static final int bright_foreground_disabled_material_light = 0x7f060022;

    public static final int bright_foreground_inverse_material_dark = 0x7f060023;

    public static final int bright_foreground_inverse_material_light = 0x7f060024;

    public static final int bright_foreground_material_dark = 0x7f060025;

    public static final int bright_foreground_material_light = 0x7f060026;

    public static final int browser_actions_bg_grey = 0x7f060027;

    public static final int browser_actions_divider_color = 0x7f060028;

    public static final int browser_actions_text_color = 0x7f060029;

    public static final int browser_actions_title_color = 0x7f06002a;

    public static final int button_material_dark = 0x7f06002b;

    public static final int button_material_light = 0x7f06002c;

    public static final int cardview_dark_background = 0x7f06002d;

    public static final int cardview_light_background = 0x7f06002e;

    public static final int cardview_shadow_end_color = 0x7f06002f;

    public static final int cardview_shadow_start_color = 0x7f060030;

    public static final int chromeToolbar = 0x7f060031;

    public static final int colorBottomNavigationAccent = 0x7f060032;

    public static final int colorBottomNavigationActiveColored = 0x7f060033;

    public static final int colorBottomNavigationInactive = 0x7f060034;

    public static final int colorBottomNavigationInactiveColored = 0x7f060035;

    public static final int colorBottomNavigationNotification = 0x7f060036;

    public static final int colorBottomNavigationPrimary = 0x7f060037;

    public static final int colorBottomNavigationPrimaryDark = 0x7f060038;

    /**
     * The dark and light pair is not always adjacent: common_google_signin_btn_text_dark is
     * 0x7f060039 but common_google_signin_btn_text_light is 0x7f06003e, because the five longer
     * _dark_ names sort between them.
     */
    public static final int common_google_signin_btn_text_dark = 0x7f060039;

    public static final int common_google_signin_btn_text_dark_default = 0x7f06003a;

    public static final int common_google_signin_btn_text_dark_disabled = 0x7f06003b;

    public static final int common_google_signin_btn_text_dark_focused = 0x7f06003c;

    public static final int common_google_signin_btn_text_dark_pressed = 0x7f06003d;

    public static final int common_google_signin_btn_text_light = 0x7f06003e;

    public static final int common_google_signin_btn_text_light_default = 0x7f06003f;

    public static final int common_google_signin_btn_text_light_disabled = 0x7f060040;

    public static final int common_google_signin_btn_text_light_focused = 0x7f060041;

    public static final int common_google_signin_btn_text_light_pressed = 0x7f060042;

    public static final int common_google_signin_btn_tint = 0x7f060043;

    public static final int dark_gray = 0x7f060044;

    public static final int darker_gray = 0x7f060045;

    public static final int design_bottom_navigation_shadow_color = 0x7f060046;

    public static final int design_default_color_primary = 0x7f060047;

    public static final int design_default_color_primary_dark = 0x7f060048;

    public static final int design_error = 0x7f060049;

    public static final int design_fab_shadow_end_color = 0x7f06004a;

    public static final int design_fab_shadow_mid_color = 0x7f06004b;

    public static final int design_fab_shadow_start_color = 0x7f06004c;

    public static final int design_fab_stroke_end_inner_color = 0x7f06004d;

    public static final int design_fab_stroke_end_outer_color = 0x7f06004e;

    public static final int design_fab_stroke_top_inner_color = 0x7f06004f;

    public static final int design_fab_stroke_top_outer_color = 0x7f060050;

    public static final int design_snackbar_background_color = 0x7f060051;

    public static final int design_tint_password_toggle = 0x7f060052;

    public static final int dialogActionTextColor = 0x7f060053;

    public static final int dim_foreground_disabled_material_dark = 0x7f060054;

    public static final int dim_foreground_disabled_material_light = 0x7f060055;

    public static final int dim_foreground_material_dark = 0x7f060056;

    public static final int dim_foreground_material_light = 0x7f060057;

    /**
     * Sorting is by character code, not alphabetical ignoring case: drawerHeader (0x7f060058)
     * precedes drawer_icon (0x7f060059) because uppercase "H" (72) comes before "_" (95).
     */
    public static final int drawerHeader = 0x7f060058;

    public static final int drawer_icon = 0x7f060059;

    public static final int drawer_text = 0x7f06005a;

    /**
     * No field holds 0x7f06005b, since the value jumps from drawer_text's 0x7f06005a to 0x7f06005c
     * here. Similar skips follow at 0x5e to 0x5f, 0x64, 0x67, 0x6d and 0x6f.
     */
    public static final int error_color_material_dark = 0x7f06005c;

    public static final int error_color_material_light = 0x7f06005d;

    public static final int foreground_material_dark = 0x7f060060;

    public static final int foreground_material_light = 0x7f060061;

    public static final int gray = 0x7f060062;

    public static final int grayish_black = 0x7f060063;

    public static final int highlighted_text_material_dark = 0x7f060065;

    public static final int highlighted_text_material_light = 0x7f060066;

    public static final int inputBackground = 0x7f060068;

    public static final int inputForeground = 0x7f060069;

    public static final int inputHint = 0x7f06006a;

    public static final int inputText = 0x7f06006b;

    public static final int led = 0x7f06006c;

    public static final int light_gray = 0x7f06006e;

    public static final int listBackground = 0x7f060070;

    public static final int material_blue_grey_800 = 0x7f060071;

    public static final int material_blue_grey_900 = 0x7f060072;

    public static final int material_blue_grey_950 = 0x7f060073;

    public static final int material_deep_teal_200 = 0x7f060074;

    public static final int material_deep_teal_500 = 0x7f060075;

    public static final int material_grey_100 = 0x7f060076;

    public static final int material_grey_300 = 0x7f060077;

    /**
     * Digits in names sort as text, not as numbers: material_grey_50 (0x7f060078) follows
     * material_grey_300 (0x7f060077) and precedes material_grey_600, because "5" falls between "3"
     * and "6".
     */
    public static final int material_grey_50 = 0x7f060078;

    public static final int material_grey_600 = 0x7f060079;

    public static final int material_grey_800 = 0x7f06007a;

    public static final int material_grey_850 = 0x7f06007b;

    public static final int material_grey_900 = 0x7f06007c;

    /**
     * At the ninth character "_" (95) precedes "c" (99), so all of material_grey_ ends at
     * 0x7f06007c before this double-underscore group starts at 0x7f06007d.
     */
    public static final int materialcolorpicker__black = 0x7f06007d;

    public static final int materialcolorpicker__blue = 0x7f06007e;

    public static final int materialcolorpicker__dialogcolor = 0x7f06007f;

    public static final int materialcolorpicker__dribble = 0x7f060080;

    public static final int materialcolorpicker__dribbledark = 0x7f060081;

    public static final int materialcolorpicker__green = 0x7f060082;

    public static final int materialcolorpicker__grey = 0x7f060083;

    public static final int materialcolorpicker__lightgrey = 0x7f060084;

    public static final int materialcolorpicker__red = 0x7f060085;

    public static final int materialcolorpicker__white = 0x7f060086;

    public static final int mtrl_bottom_nav_colored_item_tint = 0x7f060087;

    public static final int mtrl_bottom_nav_item_tint = 0x7f060088;

    public static final int mtrl_btn_bg_color_disabled = 0x7f060089;

    public static final int mtrl_btn_bg_color_selector = 0x7f06008a;

    public static final int mtrl_btn_ripple_color = 0x7f06008b;

    public static final int mtrl_btn_stroke_color_selector = 0x7f06008c;

    public static final int mtrl_btn_text_btn_ripple_color = 0x7f06008d;

    public static final int mtrl_btn_text_color_disabled = 0x7f06008e;

    public static final int mtrl_btn_text_color_selector = 0x7f06008f;

    public static final int mtrl_btn_transparent_bg_color = 0x7f060090;

    public static final int mtrl_chip_background_color = 0x7f060091;

    public static final int mtrl_chip_close_icon_tint = 0x7f060092;

    public static final int mtrl_chip_ripple_color = 0x7f060093;

    public static final int mtrl_chip_text_color = 0x7f060094;

    public static final int mtrl_fab_ripple_color = 0x7f060095;

    public static final int mtrl_scrim_color = 0x7f060096;

    public static final int mtrl_tabs_colored_ripple_color = 0x7f060097;

    public static final int mtrl_tabs_icon_color_selector = 0x7f060098;

    public static final int mtrl_tabs_icon_color_selector_colored = 0x7f060099;

    public static final int mtrl_tabs_legacy_text_color_selector = 0x7f06009a;

    public static final int mtrl_tabs_ripple_color = 0x7f06009b;

    public static final int mtrl_text_btn_text_color_selector = 0x7f06009c;

    public static final int mtrl_textinput_default_box_stroke_color = 0x7f06009d;

    public static final int mtrl_textinput_disabled_color = 0x7f06009e;

    public static final int mtrl_textinput_filled_box_default_background_color = 0x7f06009f;

    public static final int mtrl_textinput_hovered_box_stroke_color = 0x7f0600a0;

    /**
     * Two values, 0x7f0600a1 and 0x7f0600a2, lie unused between
     * mtrl_textinput_hovered_box_stroke_color and this field.
     */
    public static final int notification_action_color_filter = 0x7f0600a3;

    public static final int notification_icon_bg_color = 0x7f0600a4;

    public static final int notification_material_background_media_default_color = 0x7f0600a5;

    public static final int onboardingIndicatorActive = 0x7f0600a6;

    public static final int onboardingIndicatorInactive = 0x7f0600a7;

    /**
     * primary, primaryDark, primaryDarkShadow and primaryForeground take 0x7f0600a8 to 0x7f0600ab,
     * ahead of primary_dark_material_dark at 0x7f0600ac, because "D" and "F" sort before "_".
     */
    public static final int primary = 0x7f0600a8;

    public static final int primaryDark = 0x7f0600a9;

    public static final int primaryDarkShadow = 0x7f0600aa;

    public static final int primaryForeground = 0x7f0600ab;

    public static final int primary_dark_material_dark = 0x7f0600ac;

    public static final int primary_dark_material_light = 0x7f0600ad;

    public static final int primary_material_dark = 0x7f0600ae;

    public static final int primary_material_light = 0x7f0600af;

    public static final int primary_text_default_material_dark = 0x7f0600b0;

    public static final int primary_text_default_material_light = 0x7f0600b1;

    public static final int primary_text_disabled_material_dark = 0x7f0600b2;

    public static final int primary_text_disabled_material_light = 0x7f0600b3;

    public static final int ratingDialog = 0x7f0600b4;

    /**
     * ratingDialog is 0x7f0600b4, so eleven values, 0xb5 through 0xbf, belong to no field. 0xc3
     * and 0xc4 are likewise skipped before rating_right.
     */
    public static final int rating_background = 0x7f0600c0;

    public static final int rating_center = 0x7f0600c1;

    public static final int rating_left = 0x7f0600c2;

    public static final int rating_right = 0x7f0600c5;

    /**
     * refresh_1 to refresh_4 happen to hold the consecutive values 0x7f0600c6 to 0x7f0600c9.
     * Nothing here keeps them adjacent, so code that steps through them should name each field
     * rather than add an offset.
     */
    public static final int refresh_1 = 0x7f0600c6;

    public static final int refresh_2 = 0x7f0600c7;

    public static final int refresh_3 = 0x7f0600c8;

    public static final int refresh_4 = 0x7f0600c9;

    public static final int ripple_material_dark = 0x7f0600ca;

    public static final int ripple_material_light = 0x7f0600cb;

    public static final int secondary_text_default_material_dark = 0x7f0600cc;

    public static final int secondary_text_default_material_light = 0x7f0600cd;

    public static final int secondary_text_disabled_material_dark = 0x7f0600ce;

    public static final int secondary_text_disabled_material_light = 0x7f0600cf;

    public static final int sectionBackgroundColor = 0x7f0600d0;

    public static final int sectionHeaderTitle = 0x7f0600d1;

    public static final int sectionTextColor = 0x7f0600d2;

    public static final int shadow = 0x7f0600d3;

    public static final int slight_gray = 0x7f0600d4;

    /**
     * slight_gray, slight_gray_85transparent, slight_gray_transparent and slighter_gray run
     * 0x7f0600d4 to 0x7f0600d7, because "8" sorts before "t" and "_" (95) before "e" (101).
     */
    public static final int slight_gray_85transparent = 0x7f0600d5;

    public static final int slight_gray_transparent = 0x7f0600d6;

    public static final int slighter_gray = 0x7f0600d7;

    public static final int switch_thumb_disabled_material_dark = 0x7f0600d8;

    public static final int switch_thumb_disabled_material_light = 0x7f0600d9;

    public static final int switch_thumb_material_dark = 0x7f0600da;

    public static final int switch_thumb_material_light = 0x7f0600db;

    public static final int switch_thumb_normal_material_dark = 0x7f0600dc;

    public static final int switch_thumb_normal_material_light = 0x7f0600dd;

    public static final int tabIndicator = 0x7f0600de;

    public static final int tabText = 0x7f0600df;

    /**
     * Five values, 0x7f0600e0 to 0x7f0600e4, are skipped between tabText and title.
     */
    public static final int title = 0x7f0600e5;

    public static final int tooltip_background_dark = 0x7f0600e6;

    public static final int tooltip_background_light = 0x7f0600e7;

    /**
     * 0x7f0600e8 and 0x7f0600e9 are skipped before white, and white_transparent at 0x7f0600eb is
     * the highest value in the class.
     */
    public static final int white = 0x7f0600ea;

    public static final int white_transparent = 0x7f0600eb;
}
