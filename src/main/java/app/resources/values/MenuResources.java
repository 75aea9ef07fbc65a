/*
 * Holds one menu id read from the generated R class.
 */
package app.resources.values;

/** Resource ids (menu) by name; each equals the packaged resource table. */
public final class MenuResources {
    public static final int submit_deal = de.calbezo.app.R.menu.submit_deal;
}
