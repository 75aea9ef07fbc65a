/*
 * Gives the badge count text size dimension id a name in this package, read from the app's R
 * class.
 */
package res.core.values.generated;

/** Resource ids (dimen) by name; each equals the packaged resource table. */
public final class DimensionRes {
    public static final int badge_count_textsize = de.calbezo.app.R.dimen.badge_count_textsize;
}
