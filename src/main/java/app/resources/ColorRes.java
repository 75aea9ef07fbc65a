/*
 * Lists color ids in two kinds. Most are literal numbers that must be kept equal to the packaged
 * resource table by hand. The keyword and tab colors are read from the generated R class and so
 * follow it on every build.
 */
package app.resources;

/** Resource ids (color) by name; each equals the packaged resource table. */
public final class ColorRes {
    public static final int accent = 2131099672;
    public static final int black = 2131099680;
    public static final int drawerHeader = 2131099736;
    public static final int gray = 2131099746;
    public static final int inputBackground = 2131099752;
    public static final int led = 2131099756;
    /**
     * Unlike the literal ids around it, this pair and the tab colors below come from R, so a
     * renamed color shows up as a compile error here.
     */
    public static final int myfeed_keyword_active = de.calbezo.app.R.color.myfeed_keyword_active;
    public static final int myfeed_keyword_inactive = de.calbezo.app.R.color.myfeed_keyword_inactive;
    public static final int primary = 2131099816;
    public static final int primaryForeground = 2131099819;
    public static final int refresh_1 = 2131099846;
    public static final int refresh_2 = 2131099847;
    public static final int refresh_3 = 2131099848;
    public static final int refresh_4 = 2131099849;
    public static final int slight_gray = 2131099860;
    public static final int tab_community = de.calbezo.app.R.color.tab_community;
    public static final int tab_coupons = de.calbezo.app.R.color.tab_coupons;
    public static final int tab_deals = de.calbezo.app.R.color.tab_deals;
    public static final int tab_feed = de.calbezo.app.R.color.tab_feed;
    public static final int tab_magazine = de.calbezo.app.R.color.tab_magazine;
    public static final int title = 2131099877;
}
