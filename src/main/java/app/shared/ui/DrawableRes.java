/*
 * Holds one drawable id read from the generated R class.
 */
package app.shared.ui;

/** Resource ids (drawable) by name; each equals the packaged resource table. */
public final class DrawableRes {
    public static final int ic_arrow_back_white_24dp = de.calbezo.app.R.drawable.ic_arrow_back_white_24dp;
}
