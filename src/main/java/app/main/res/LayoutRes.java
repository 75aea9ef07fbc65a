/*
 * Exposes two layout ids read from the generated R class, so the values are fixed when the app is
 * built.
 */
package app.main.res;

/** Resource ids (layout) by name; each equals the packaged resource table. */
public final class LayoutRes {
    public static final int activity_shop_detail = de.calbezo.app.R.layout.activity_shop_detail;
    public static final int item_keyword_detail = de.calbezo.app.R.layout.item_keyword_detail;
}
