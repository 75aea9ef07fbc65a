/*
 * Holds one dimension id read from the generated R class, fixed at build time.
 */
package app.res.core.values;

/** Resource ids (dimen) by name; each equals the packaged resource table. */
public final class DimenResources {
    public static final int input_dialog_padding = de.calbezo.app.R.dimen.input_dialog_padding;
}
