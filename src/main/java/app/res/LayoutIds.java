/*
 * Gathers sixteen layout ids for activity, dialog fragment, fragment and list item layouts, all
 * read from the generated R class with no literal numbers. Because each field points at R, a
 * layout that is renamed or deleted fails the build here instead of at inflation time. The fields
 * are independent of one another, so their order carries no meaning.
 */
package app.res;

/** Resource ids (layout) by name; each equals the packaged resource table. */
public final class LayoutIds {
    /**
     * BaseContainerActivity returns this same field from getLayoutResId, so it is the layout every
     * container screen is built in.
     */
    public static final int activity_container = de.calbezo.app.R.layout.activity_container;
    public static final int activity_detail = de.calbezo.app.R.layout.activity_detail;
    public static final int activity_onboarding = de.calbezo.app.R.layout.activity_onboarding;
    public static final int activity_settings = de.calbezo.app.R.layout.activity_settings;
    public static final int dialog_fragment_image = de.calbezo.app.R.layout.dialog_fragment_image;
    public static final int dialog_fragment_login = de.calbezo.app.R.layout.dialog_fragment_login;
    public static final int dialog_fragment_register = de.calbezo.app.R.layout.dialog_fragment_register;
    public static final int fragment_blank = de.calbezo.app.R.layout.fragment_blank;
    public static final int fragment_fallback = de.calbezo.app.R.layout.fragment_fallback;
    public static final int fragment_interruptible_pager = de.calbezo.app.R.layout.fragment_interruptible_pager;
    public static final int fragment_list = de.calbezo.app.R.layout.fragment_list;
    public static final int fragment_tab_pager = de.calbezo.app.R.layout.fragment_tab_pager;
    public static final int fragment_webview = de.calbezo.app.R.layout.fragment_webview;
    public static final int item_blank = de.calbezo.app.R.layout.item_blank;
    public static final int item_empty = de.calbezo.app.R.layout.item_empty;
    public static final int item_paging_in_progress = de.calbezo.app.R.layout.item_paging_in_progress;
}
