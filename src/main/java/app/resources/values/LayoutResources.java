/*
 * Holds one layout id read from the generated R class.
 */
package app.resources.values;

/** Resource ids (layout) by name; each equals the packaged resource table. */
public final class LayoutResources {
    public static final int fragment_submit_deal = de.calbezo.app.R.layout.fragment_submit_deal;
}
