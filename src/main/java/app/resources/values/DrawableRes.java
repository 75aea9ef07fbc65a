/*
 * Exposes two drawable ids read from the generated R class. Neither is a literal number.
 */
package app.resources.values;

/** Resource ids (drawable) by name; each equals the packaged resource table. */
public final class DrawableRes {
    public static final int ic_notifications_active_24dp = de.calbezo.app.R.drawable.ic_notifications_active_24dp;
    public static final int ic_notifications_off_24dp = de.calbezo.app.R.drawable.ic_notifications_off_24dp;
}
