/*
 * Exposes two layout ids read from the generated R class, so neither value is kept by hand.
 */
package app.main.resources;

/** Resource ids (layout) by name; each equals the packaged resource table. */
public final class LayoutResources {
    public static final int activity_container = de.calbezo.app.R.layout.activity_container;
    public static final int dialog_fragment_account = de.calbezo.app.R.layout.dialog_fragment_account;
}
