/*
 * Gathers six layout ids from the generated R class. Each value is a layout id to inflate, not a
 * view. A layout that is renamed or deleted fails the build here instead of at inflation time.
 */
package app.main.resources;

/** Resource ids (layout) by name; each equals the packaged resource table. */
public final class LayoutRes {
    public static final int activity_category_filter = de.calbezo.app.R.layout.activity_category_filter;
    public static final int item_category_blocker_leaf = de.calbezo.app.R.layout.item_category_blocker_leaf;
    public static final int item_category_blocker_root = de.calbezo.app.R.layout.item_category_blocker_root;
    public static final int item_category_filter_leaf = de.calbezo.app.R.layout.item_category_filter_leaf;
    public static final int item_category_filter_root = de.calbezo.app.R.layout.item_category_filter_root;
    public static final int item_empty_feed = de.calbezo.app.R.layout.item_empty_feed;
}
