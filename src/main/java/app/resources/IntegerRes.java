/*
 * Mixes sources: list_item_content_weight is read from R, while the other two integer ids are
 * literal numbers kept in step by hand.
 */
package app.resources;

/** Resource ids (integer) by name; each equals the packaged resource table. */
public final class IntegerRes {
    public static final int list_item_content_weight = de.calbezo.app.R.integer.list_item_content_weight;
    public static final int max_days_without_rating_after_dismissal = 2131427345;
    public static final int max_top_deals = 2131427347;
}
