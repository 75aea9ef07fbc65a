/*
 * Gathers four drawable ids from the generated R class. These are ids to pass to Resources or a
 * drawable loader, not drawables themselves.
 */
package app.main.resources;

/** Resource ids (drawable) by name; each equals the packaged resource table. */
public final class DrawableRes {
    public static final int ic_arrow_back_white_24dp = de.calbezo.app.R.drawable.ic_arrow_back_white_24dp;
    public static final int ic_block_24dp = de.calbezo.app.R.drawable.ic_block_24dp;
    public static final int ic_expand_less_24dp = de.calbezo.app.R.drawable.ic_expand_less_24dp;
    public static final int ic_expand_more_24dp = de.calbezo.app.R.drawable.ic_expand_more_24dp;
}
