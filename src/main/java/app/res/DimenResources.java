/*
 * Reads two dimension ids from the generated R class. The sizes themselves must still be fetched
 * through Resources.
 */
package app.res;

/** Resource ids (dimen) by name; each equals the packaged resource table. */
public final class DimenResources {
    public static final int grid_padding = de.calbezo.app.R.dimen.grid_padding;
    public static final int recreate_layout_manager_scroll_offset = de.calbezo.app.R.dimen.recreate_layout_manager_scroll_offset;
}
