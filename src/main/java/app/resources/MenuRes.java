/*
 * Holds one menu id read from the generated R class.
 */
package app.resources;

/** Resource ids (menu) by name; each equals the packaged resource table. */
public final class MenuRes {
    public static final int shop = de.calbezo.app.R.menu.shop;
}
