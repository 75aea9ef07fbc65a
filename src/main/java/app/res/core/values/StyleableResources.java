/*
 * Pairs an attribute array with an index into it. MaxHeightScrollView_maxHeight selects the
 * maxHeight entry of the array that obtainStyledAttributes returns.
 */
package app.res.core.values;

/** Resource ids (styleable) by name; each equals the packaged resource table. */
public final class StyleableResources {
    public static final int[] MaxHeightScrollView = de.calbezo.app.R.styleable.MaxHeightScrollView;
    public static final int MaxHeightScrollView_maxHeight = de.calbezo.app.R.styleable.MaxHeightScrollView_maxHeight;
}
