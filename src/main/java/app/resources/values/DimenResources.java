/*
 * Reads three dimension ids from the generated R class. Each is an id whose size must be fetched
 * through Resources, not a pixel value.
 */
package app.resources.values;

/** Resource ids (dimen) by name; each equals the packaged resource table. */
public final class DimenResources {
    public static final int attach_image_placeholder_max_height = de.calbezo.app.R.dimen.attach_image_placeholder_max_height;
    public static final int discount_size = de.calbezo.app.R.dimen.discount_size;
    public static final int discount_size_fallback = de.calbezo.app.R.dimen.discount_size_fallback;
}
