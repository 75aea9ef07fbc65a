/*
 * Exposes four layout ids for post and shop detail activities and two detail pages. All are read
 * from the generated R class.
 */
package app.shared.ui;

/** Resource ids (layout) by name; each equals the packaged resource table. */
public final class LayoutRes {
    public static final int activity_post_detail = de.calbezo.app.R.layout.activity_post_detail;
    public static final int activity_shop_detail = de.calbezo.app.R.layout.activity_shop_detail;
    public static final int fragment_holidayguru_deal_detail_page = de.calbezo.app.R.layout.fragment_holidayguru_deal_detail_page;
    public static final int fragment_my_bonus_deal_detail_page = de.calbezo.app.R.layout.fragment_my_bonus_deal_detail_page;
}
