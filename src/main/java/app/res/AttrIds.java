/*
 * Takes two theme attribute ids from the AppCompat library's R class, for resolving against the
 * current theme.
 */
package app.res;

/** Resource ids (attr) by name; each equals the packaged resource table. */
public final class AttrIds {
    public static final int actionBarSize = androidx.appcompat.R.attr.actionBarSize;
    public static final int selectableItemBackground = androidx.appcompat.R.attr.selectableItemBackground;
}
