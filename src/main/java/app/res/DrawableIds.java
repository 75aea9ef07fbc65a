/*
 * Reads three drawable ids from the generated R class. Each field is an id for Resources or a
 * drawable loader, not a drawable.
 */
package app.res;

/** Resource ids (drawable) by name; each equals the packaged resource table. */
public final class DrawableIds {
    public static final int ic_arrow_back_24dp = de.calbezo.app.R.drawable.ic_arrow_back_24dp;
    public static final int ic_open_in_browser_24dp = de.calbezo.app.R.drawable.ic_open_in_browser_24dp;
    public static final int navigation_drawer_shadow = de.calbezo.app.R.drawable.navigation_drawer_shadow;
}
