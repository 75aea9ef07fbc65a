/*
 * Exposes three drawable ids read from the generated R class. None is a literal number, so each
 * follows the resource table on every build.
 */
package de.calbezo.core.api;

/** Resource ids (drawable) by name; each equals the packaged resource table. */
public final class DrawableRes {
    public static final int default_thumb = de.calbezo.app.R.drawable.default_thumb;
    public static final int ic_launch_24dp = de.calbezo.app.R.drawable.ic_launch_24dp;
    public static final int notification_icon = de.calbezo.app.R.drawable.notification_icon;
}
