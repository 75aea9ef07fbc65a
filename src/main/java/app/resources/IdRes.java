/*
 * Every field reads R.menu, so each value is a menu resource id for a menu inflater, whatever the
 * class name says.
 */
package app.resources;

/** Resource ids (menu) by name; each equals the packaged resource table. */
public final class IdRes {
    public static final int account = de.calbezo.app.R.menu.account;
    public static final int community = de.calbezo.app.R.menu.community;
    public static final int post = de.calbezo.app.R.menu.post;
}
