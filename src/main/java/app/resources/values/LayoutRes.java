/*
 * Gathers four layout ids for filter items, all read from the generated R class, so none is kept
 * by hand.
 */
package app.resources.values;

/** Resource ids (layout) by name; each equals the packaged resource table. */
public final class LayoutRes {
    public static final int item_action_button = de.calbezo.app.R.layout.item_action_button;
    public static final int item_filter = de.calbezo.app.R.layout.item_filter;
    public static final int item_filter_keywords = de.calbezo.app.R.layout.item_filter_keywords;
    public static final int item_keyword_filter = de.calbezo.app.R.layout.item_keyword_filter;
}
