/*
 * Exposes two drawable ids read from the generated R class, so neither value is kept by hand.
 */
package app.resources;

/** Resource ids (drawable) by name; each equals the packaged resource table. */
public final class DrawableIds {
    public static final int ic_arrow_back_white_24dp = de.calbezo.app.R.drawable.ic_arrow_back_white_24dp;
    public static final int notification_icon = de.calbezo.app.R.drawable.notification_icon;
}
