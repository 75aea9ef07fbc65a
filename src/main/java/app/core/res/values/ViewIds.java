/*
 * Three view ids written as literal numbers, so they follow the resource table only by hand.
 */
package app.core.res.values;

/** Resource ids (id) by name; each equals the packaged resource table. */
public final class ViewIds {
    public static final int progress = 2131362138;
    public static final int sv = 2131362210;
    public static final int wv = 2131362316;
}
