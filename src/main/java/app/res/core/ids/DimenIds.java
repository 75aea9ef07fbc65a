/*
 * Holds one dimension id read from the generated R class, fixed at build time.
 */
package app.res.core.ids;

/** Resource ids (dimen) by name; each equals the packaged resource table. */
public final class DimenIds {
    public static final int detail_image_min_height = de.calbezo.app.R.dimen.detail_image_min_height;
}
