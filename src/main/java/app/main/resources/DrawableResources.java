/*
 * Gathers eight drawable ids, each read from the generated R class with no literal numbers. A
 * drawable that is renamed or deleted therefore fails the build at this class. The fields are
 * independent, so their order has no effect.
 */
package app.main.resources;

/** Resource ids (drawable) by name; each equals the packaged resource table. */
public final class DrawableResources {
    public static final int ic_account_circle_24dp = de.calbezo.app.R.drawable.ic_account_circle_24dp;
    public static final int ic_arrow_back_white_24dp = de.calbezo.app.R.drawable.ic_arrow_back_white_24dp;
    public static final int ic_bonus_deals_24dp = de.calbezo.app.R.drawable.ic_bonus_deals_24dp;
    public static final int ic_favorite_24dp = de.calbezo.app.R.drawable.ic_favorite_24dp;
    public static final int ic_import_contacts_24dp = de.calbezo.app.R.drawable.ic_import_contacts_24dp;
    public static final int ic_loyalty_24dp = de.calbezo.app.R.drawable.ic_loyalty_24dp;
    public static final int ic_question_answer_24dp = de.calbezo.app.R.drawable.ic_question_answer_24dp;
    public static final int ic_redeem_24dp = de.calbezo.app.R.drawable.ic_redeem_24dp;
}
