/*
 * Lists fourteen layout ids for dialog fragments, detail pages, chat and list items. Each is read
 * from the generated R class, so the value is fixed when the app is built and never kept by hand.
 */
package app.resources;

/** Resource ids (layout) by name; each equals the packaged resource table. */
public final class LayoutResources {
    public static final int dialog_fragment_notification = de.calbezo.app.R.layout.dialog_fragment_notification;
    public static final int dialog_fragment_rating = de.calbezo.app.R.layout.dialog_fragment_rating;
    /**
     * The detail page layouts are separate resources, so each field is a distinct id even where
     * the names differ only in their first word.
     */
    public static final int fragment_bonus_deal_detail_page = de.calbezo.app.R.layout.fragment_bonus_deal_detail_page;
    public static final int fragment_consultation_detail_page = de.calbezo.app.R.layout.fragment_consultation_detail_page;
    public static final int fragment_deal_detail_page = de.calbezo.app.R.layout.fragment_deal_detail_page;
    public static final int fragment_placeholder_page = de.calbezo.app.R.layout.fragment_placeholder_page;
    public static final int fragment_promotion_page = de.calbezo.app.R.layout.fragment_promotion_page;
    public static final int fragment_shop_detail_page = de.calbezo.app.R.layout.fragment_shop_detail_page;
    public static final int fragment_socket_chat = de.calbezo.app.R.layout.fragment_socket_chat;
    public static final int fragment_submit_consultation = de.calbezo.app.R.layout.fragment_submit_consultation;
    public static final int fragment_top_deal_page = de.calbezo.app.R.layout.fragment_top_deal_page;
    /**
     * The item layouts come after the fragment layouts only through alphabetical order; the order
     * of fields has no effect.
     */
    public static final int item_extra = de.calbezo.app.R.layout.item_extra;
    public static final int item_socket_chat_message = de.calbezo.app.R.layout.item_socket_chat_message;
    public static final int item_voucher = de.calbezo.app.R.layout.item_voucher;
}
