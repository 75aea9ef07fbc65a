/*
 * Holds one dimension id read from the generated R class.
 */
package app.shared.ui;

/** Resource ids (dimen) by name; each equals the packaged resource table. */
public final class DimenRes {
    public static final int detail_image_min_height_bonus = de.calbezo.app.R.dimen.detail_image_min_height_bonus;
}
