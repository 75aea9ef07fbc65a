/*
 * Collects six drawable ids from the generated R class: default thumbnails, avatars and filter
 * icons. Every field reads R, so removing one of these drawables fails the build at this class
 * rather than when the image is loaded.
 */
package app.resources;

/** Resource ids (drawable) by name; each equals the packaged resource table. */
public final class DrawableResources {
    public static final int default_notification = de.calbezo.app.R.drawable.default_notification;
    public static final int default_thumb = de.calbezo.app.R.drawable.default_thumb;
    public static final int default_thumb_avatar_guest = de.calbezo.app.R.drawable.default_thumb_avatar_guest;
    public static final int default_thumb_avatar_user = de.calbezo.app.R.drawable.default_thumb_avatar_user;
    public static final int ic_filter_count_24dp = de.calbezo.app.R.drawable.ic_filter_count_24dp;
    public static final int ic_filter_outline_24dp = de.calbezo.app.R.drawable.ic_filter_outline_24dp;
}
