/*
 * Exposes two dimension ids read from the generated R class, so each value is whatever R assigns
 * at build time.
 */
package app.main.res;

/** Resource ids (dimen) by name; each equals the packaged resource table. */
public final class DimenRes {
    public static final int comments_shadow = de.calbezo.app.R.dimen.comments_shadow;
    public static final int header_height = de.calbezo.app.R.dimen.header_height;
}
