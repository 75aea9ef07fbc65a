/*
 * Re-exports the app's TextView styleable array and its useCustomFont attribute index, both read
 * from the app's R class.
 */
package res.core.values.generated;

/** Resource ids (styleable) by name; each equals the packaged resource table. */
public final class StyleableRes {
    public static final int[] TextView = de.calbezo.app.R.styleable.TextView;
    /**
     * An index into the TextView array above, not a resource id of its own.
     */
    public static final int TextView_useCustomFont = de.calbezo.app.R.styleable.TextView_useCustomFont;
}
