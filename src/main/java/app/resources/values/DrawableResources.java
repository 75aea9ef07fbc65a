/*
 * Collects four drawable ids from the generated R class. Each is an id for Resources or an image
 * loader, not a loaded drawable.
 */
package app.resources.values;

/** Resource ids (drawable) by name; each equals the packaged resource table. */
public final class DrawableResources {
    public static final int default_thumb = de.calbezo.app.R.drawable.default_thumb;
    public static final int ic_done_12dp = de.calbezo.app.R.drawable.ic_done_12dp;
    public static final int ic_notifications_none_12dp = de.calbezo.app.R.drawable.ic_notifications_none_12dp;
    public static final int ic_schedule_12dp = de.calbezo.app.R.drawable.ic_schedule_12dp;
}
