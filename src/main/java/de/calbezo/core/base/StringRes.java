/*
 * Three string ids written as literal numbers, kept equal to the resource table by hand.
 */
package de.calbezo.core.base;

/** Resource ids (string) by name; each equals the packaged resource table. */
public final class StringRes {
    public static final int app_error_open_url_failed = 2131820630;
    public static final int app_name = 2131820653;
    public static final int copy_link = 2131820709;
}
