/*
 * Exposes two drawable ids read from the generated R class, fixed at build time.
 */
package de.calbezo.core.base;

/** Resource ids (drawable) by name; each equals the packaged resource table. */
public final class DrawableRes {
    public static final int ic_content_copy_24dp = de.calbezo.app.R.drawable.ic_content_copy_24dp;
    public static final int ic_content_link_24dp = de.calbezo.app.R.drawable.ic_content_link_24dp;
}
