/*
 * Gathers thirteen layout ids for lists, spinners, action items and fragments. All are R
 * references, so none has to be updated by hand when the resource table changes. A removed layout
 * fails the build here.
 */
package app.resources;

/** Resource ids (layout) by name; each equals the packaged resource table. */
public final class LayoutRes {
    public static final int fragment_all_posts = de.calbezo.app.R.layout.fragment_all_posts;
    public static final int fragment_promotions = de.calbezo.app.R.layout.fragment_promotions;
    public static final int item_action_button = de.calbezo.app.R.layout.item_action_button;
    public static final int item_action_spinner = de.calbezo.app.R.layout.item_action_spinner;
    /**
     * item_blank and item_empty read the same R fields as the ones in app.res.LayoutIds, so both
     * classes always hold equal values.
     */
    public static final int item_blank = de.calbezo.app.R.layout.item_blank;
    public static final int item_bonus_deal = de.calbezo.app.R.layout.item_bonus_deal;
    public static final int item_bonus_deal_grid = de.calbezo.app.R.layout.item_bonus_deal_grid;
    public static final int item_empty = de.calbezo.app.R.layout.item_empty;
    public static final int item_ghost = de.calbezo.app.R.layout.item_ghost;
    public static final int item_indicator = de.calbezo.app.R.layout.item_indicator;
    public static final int item_simple = de.calbezo.app.R.layout.item_simple;
    public static final int item_spinner_category = de.calbezo.app.R.layout.item_spinner_category;
    public static final int item_spinner_category_thin = de.calbezo.app.R.layout.item_spinner_category_thin;
}
