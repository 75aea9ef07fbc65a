/*
 * Collects five drawable ids taken straight from the generated R class. Because each field reads
 * R, renaming or removing one of these drawables fails the build here rather than at runtime.
 */
package app.main.res;

/** Resource ids (drawable) by name; each equals the packaged resource table. */
public final class DrawableRes {
    public static final int ic_add_24dp = de.calbezo.app.R.drawable.ic_add_24dp;
    public static final int ic_arrow_back_white_24dp = de.calbezo.app.R.drawable.ic_arrow_back_white_24dp;
    public static final int ic_check_24dp = de.calbezo.app.R.drawable.ic_check_24dp;
    public static final int ic_star_24dp = de.calbezo.app.R.drawable.ic_star_24dp;
    public static final int ic_star_outline_24dp = de.calbezo.app.R.drawable.ic_star_outline_24dp;
}
