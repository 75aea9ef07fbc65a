/*
 * Maps 611 names to distinct int values from 2131820544 to 2131821173, with no methods and no
 * instance state, so callers only read the fields. Each field is a static final int set by a
 * literal, which makes it a compile-time constant that javac copies into every class using it. A
 * changed value therefore reaches those classes only once they are recompiled. Names are declared
 * in ASCII order: upper case before lower case, and the underscore (95) before any lower-case
 * letter. Values rise in that same order, mostly by one, and nineteen values inside the span
 * belong to no field. Because no two fields share a value, any of them can appear together as case
 * labels of one switch, and a value met at run time matches at most one name.
 */
package app.resources;

/**
 * SuppressWarnings is kept only in source, so it changes which diagnostics a compiler or editor
 * reports about these fields and has no effect on the compiled values or on code that reads them.
 */
@SuppressWarnings({"ALL", "unused"})
public final class StringResources
{
    // COMPILE_MODE comes first because its upper-case letters sort below every lower-case name in
    // ASCII, and it holds the lowest value in the table: every other field is larger than
    // 2131820544.
    public static final int COMPILE_MODE = 2131820544;

    // The 27 abc_ names from here through abc_toolbar_collapse_description take 2131820545 to
    // 2131820571 with none skipped, so inside this block a value minus 2131820545 gives the
    // position: abc_capital_off at 2131820551 is position 6, counting from zero.
    public static final int abc_action_bar_home_description = 2131820545;

    public static final int abc_action_bar_up_description = 2131820546;

    public static final int abc_action_menu_overflow_description = 2131820547;

    public static final int abc_action_mode_done = 2131820548;

    public static final int abc_activity_chooser_view_see_all = 2131820549;

    public static final int abc_activitychooserview_choose_application = 2131820550;

    public static final int abc_capital_off = 2131820551;

    public static final int abc_capital_on = 2131820552;

    // The nine abc_menu_ shortcut label names hold 2131820553 to 2131820561, ordered by the word
    // between abc_menu_ and _shortcut_label; abc_prepend_shortcut_label then continues at
    // 2131820562 since m (109) is below p (112).
    public static final int abc_menu_alt_shortcut_label = 2131820553;

    public static final int abc_menu_ctrl_shortcut_label = 2131820554;

    public static final int abc_menu_delete_shortcut_label = 2131820555;

    public static final int abc_menu_enter_shortcut_label = 2131820556;

    public static final int abc_menu_function_shortcut_label = 2131820557;

    public static final int abc_menu_meta_shortcut_label = 2131820558;

    public static final int abc_menu_shift_shortcut_label = 2131820559;

    public static final int abc_menu_space_shortcut_label = 2131820560;

    public static final int abc_menu_sym_shortcut_label = 2131820561;

    public static final int abc_prepend_shortcut_label = 2131820562;

    // abc_search_hint sits one below the abc_searchview_ names, which start at 2131820564, because
    // after the shared abc_search the underscore (95) sorts below v (118).
    public static final int abc_search_hint = 2131820563;

    public static final int abc_searchview_description_clear = 2131820564;

    public static final int abc_searchview_description_query = 2131820565;

    public static final int abc_searchview_description_search = 2131820566;

    public static final int abc_searchview_description_submit = 2131820567;

    public static final int abc_searchview_description_voice = 2131820568;

    public static final int abc_shareactionprovider_share_with = 2131820569;

    public static final int abc_shareactionprovider_share_with_application = 2131820570;

    public static final int abc_toolbar_collapse_description = 2131820571;

    // add follows the abc_ block at 2131820572, 28 above COMPILE_MODE; up to 2131820673 every
    // value belongs to exactly one field, so until then a value's offset from 2131820544 equals
    // its declaration index.
    public static final int add = 2131820572;

    // The five all_ names hold 2131820573 to 2131820577 and sort before an_image at 2131820578
    // because l (108) is below n (110).
    public static final int all_articles = 2131820573;

    public static final int all_consultations = 2131820574;

    public static final int all_deals = 2131820575;

    public static final int all_posts = 2131820576;

    public static final int all_user_deals = 2131820577;

    public static final int an_image = 2131820578;

    // api_token precedes every app_ name because i (105) is below p (112) in the third character,
    // which puts its value 2131820579 one under app_error_api.
    public static final int api_token = 2131820579;

    // The 72 app_error_ names from here through app_error_voting_as_guest hold 2131820580 to
    // 2131820651 with none skipped; for example app_error_default at 2131820600 is the 21st of
    // them, 20 above the block's first value.
    public static final int app_error_api = 2131820580;

    public static final int app_error_audio = 2131820581;

    public static final int app_error_bonus_deal_login = 2131820582;

    public static final int app_error_bonus_deal_not_available = 2131820583;

    public static final int app_error_categories = 2131820584;

    public static final int app_error_chat = 2131820585;

    public static final int app_error_chat_as_guest = 2131820586;

    public static final int app_error_chat_create = 2131820587;

    public static final int app_error_color = 2131820588;

    public static final int app_error_comment_create = 2131820589;

    public static final int app_error_comment_image_create = 2131820590;

    public static final int app_error_comment_spam = 2131820591;

    // Three names sharing the app_error_comment stem show the tie-break: the underscore (95), then
    // i (105), then s (115), so app_error_comment_spam, app_error_commenting_as_guest and
    // app_error_comments take 2131820591, 2131820592 and 2131820593.
    public static final int app_error_commenting_as_guest = 2131820592;

    public static final int app_error_comments = 2131820593;

    public static final int app_error_consulting_submit = 2131820594;

    public static final int app_error_copy_coupon = 2131820595;

    public static final int app_error_copy_email = 2131820596;

    public static final int app_error_copy_link = 2131820597;

    public static final int app_error_create_view = 2131820598;

    public static final int app_error_deal_submit = 2131820599;

    public static final int app_error_default = 2131820600;

    public static final int app_error_empty_email = 2131820601;

    public static final int app_error_empty_password = 2131820602;

    public static final int app_error_empty_username = 2131820603;

    public static final int app_error_favorites = 2131820604;

    public static final int app_error_image_empty = 2131820605;

    public static final int app_error_image_slow_network = 2131820606;

    public static final int app_error_image_try_different_source = 2131820607;

    public static final int app_error_image_unable_to_load = 2131820608;

    public static final int app_error_invalid_email = 2131820609;

    public static final int app_error_invalid_price = 2131820610;

    public static final int app_error_invalid_price_comparison = 2131820611;

    public static final int app_error_keyword_already_exists = 2131820612;

    public static final int app_error_keyword_too_short = 2131820613;

    public static final int app_error_login = 2131820614;

    // The four app_error_network_ names hold 2131820615 to 2131820618; app_error_newsletter
    // follows at 2131820619 because after the shared ne the letter t (116) is below w (119).
    public static final int app_error_network_no_connection = 2131820615;

    public static final int app_error_network_slow = 2131820616;

    public static final int app_error_network_timeout = 2131820617;

    public static final int app_error_network_unknown_host = 2131820618;

    public static final int app_error_newsletter = 2131820619;

    // The ten app_error_no_ names hold 2131820620 to 2131820629; each one sorts after
    // app_error_newsletter because e (101) is below o (111).
    public static final int app_error_no_camera_permission = 2131820620;

    public static final int app_error_no_category = 2131820621;

    public static final int app_error_no_comment = 2131820622;

    public static final int app_error_no_description = 2131820623;

    public static final int app_error_no_link = 2131820624;

    public static final int app_error_no_message = 2131820625;

    public static final int app_error_no_push = 2131820626;

    public static final int app_error_no_title = 2131820627;

    public static final int app_error_no_username = 2131820628;

    // A name that extends another one sorts right after it, so this field takes 2131820629, the
    // value after app_error_no_username's 2131820628.
    public static final int app_error_no_username_and_email = 2131820629;

    public static final int app_error_open_url_failed = 2131820630;

    public static final int app_error_password_too_short = 2131820631;

    public static final int app_error_password_was_reset = 2131820632;

    public static final int app_error_paste_link = 2131820633;

    public static final int app_error_post_unable_to_load = 2131820634;

    public static final int app_error_posts = 2131820635;

    public static final int app_error_profile_unable_to_load = 2131820636;

    public static final int app_error_query_too_short = 2131820637;

    public static final int app_error_ratings = 2131820638;

    public static final int app_error_register = 2131820639;

    public static final int app_error_reset_password = 2131820640;

    public static final int app_error_sharing = 2131820641;

    public static final int app_error_shops = 2131820642;

    public static final int app_error_submit_image = 2131820643;

    public static final int app_error_taken_username = 2131820644;

    public static final int app_error_tell_a_friend_login = 2131820645;

    public static final int app_error_unexpected = 2131820646;

    public static final int app_error_unexpected_bug_report = 2131820647;

    public static final int app_error_unsupported_operation = 2131820648;

    public static final int app_error_user_not_registered = 2131820649;

    public static final int app_error_vote = 2131820650;

    // This field closes the app_error_ block at 2131820651, and app_goto_url continues at
    // 2131820652 since e (101) is below g (103).
    public static final int app_error_voting_as_guest = 2131820651;

    public static final int app_goto_url = 2131820652;

    // app_name at 2131820653 follows app_goto_url because g (103) is below n (110), and
    // app_page_base_url and app_scheme continue at 2131820654 and 2131820655.
    public static final int app_name = 2131820653;

    public static final int app_page_base_url = 2131820654;

    public static final int app_scheme = 2131820655;

    // appbar_scrolling_view_behavior follows all the app_ names because the underscore (95) sorts
    // below b (98), which gives it 2131820656, one above app_scheme.
    public static final int appbar_scrolling_view_behavior = 2131820656;

    public static final int attach_image = 2131820657;

    public static final int audio_selection = 2131820658;

    public static final int author_list = 2131820659;

    public static final int back_to_deals = 2131820660;

    public static final int bonus_deals_disclaimer = 2131820661;

    public static final int bonus_deals_questions_headline = 2131820662;

    public static final int bottom_sheet_behavior = 2131820663;

    public static final int bug_report = 2131820664;

    public static final int button_answer = 2131820665;

    // The two character_ names sort before chat_ because r (114) is below t (116) in the fourth
    // letter, so character_counter_pattern at 2131820667 sits directly below chat_as at
    // 2131820668.
    public static final int character_counter_content_description = 2131820666;

    public static final int character_counter_pattern = 2131820667;

    // The six chat_ names hold 2131820668 to 2131820673; the block ends at the last value before
    // the first unassigned one.
    public static final int chat_as = 2131820668;

    public static final int chat_error_disconnected = 2131820669;

    public static final int chat_error_heading = 2131820670;

    public static final int chat_error_jwt_request = 2131820671;

    public static final int chat_error_status_tpl = 2131820672;

    public static final int chat_message_hint_guest = 2131820673;

    // No field holds 2131820674, so comment_as sits at offset 131 from 2131820544 while its
    // declaration index is 130. From here on, subtracting the base no longer gives a field's
    // position.
    public static final int comment_as = 2131820675;

    public static final int comment_helpful = 2131820676;

    public static final int comment_helpful_description = 2131820677;

    public static final int comment_submitting = 2131820678;

    public static final int comments = 2131820679;

    public static final int comments_deactivated = 2131820680;

    // The fifteen names in this block share one prefix and hold 2131820681 to 2131820695 with none
    // skipped; the block sorts after comments_deactivated because e (101) is below o (111) in the
    // fifth letter.
    public static final int common_google_play_services_enable_button = 2131820681;

    public static final int common_google_play_services_enable_text = 2131820682;

    public static final int common_google_play_services_enable_title = 2131820683;

    public static final int common_google_play_services_install_button = 2131820684;

    public static final int common_google_play_services_install_text = 2131820685;

    public static final int common_google_play_services_install_title = 2131820686;

    public static final int common_google_play_services_notification_channel_name = 2131820687;

    public static final int common_google_play_services_notification_ticker = 2131820688;

    public static final int common_google_play_services_unknown_issue = 2131820689;

    public static final int common_google_play_services_unsupported_text = 2131820690;

    public static final int common_google_play_services_update_button = 2131820691;

    public static final int common_google_play_services_update_text = 2131820692;

    public static final int common_google_play_services_update_title = 2131820693;

    public static final int common_google_play_services_updating_text = 2131820694;

    public static final int common_google_play_services_wear_update_text = 2131820695;

    // common_open_on_phone follows that fifteen-name block because o (111) is above g (103) right
    // after common_, and takes 2131820696; the two common_signin_ names continue at 2131820697 and
    // 2131820698.
    public static final int common_open_on_phone = 2131820696;

    public static final int common_signin_button_text = 2131820697;

    public static final int common_signin_button_text_long = 2131820698;

    // consultation_from at 2131820699 precedes the consulting_ names because after consult the
    // letter a (97) is below i (105).
    public static final int consultation_from = 2131820699;

    // The seven consulting_ names hold 2131820700 to 2131820706, and contact_subject and
    // contact_title follow at 2131820707 and 2131820708 because s (115) is below t (116).
    public static final int consulting_hint = 2131820700;

    public static final int consulting_info_text = 2131820701;

    public static final int consulting_status_closed = 2131820702;

    public static final int consulting_status_further_inquiry = 2131820703;

    public static final int consulting_status_waiting = 2131820704;

    public static final int consulting_submit = 2131820705;

    public static final int consulting_title = 2131820706;

    public static final int contact_subject = 2131820707;

    public static final int contact_title = 2131820708;

    public static final int copy_link = 2131820709;

    public static final int coupon = 2131820710;

    public static final int coupon_for = 2131820711;

    // The eleven deal_ names hold 2131820712 to 2131820722; deals_list_rating_with_prefix follows
    // at 2131820723 because the underscore (95) sorts below s (115).
    public static final int deal_by = 2131820712;

    public static final int deal_compared_to = 2131820713;

    public static final int deal_expiration_date = 2131820714;

    public static final int deal_expiration_date_known = 2131820715;

    public static final int deal_for = 2131820716;

    public static final int deal_hint = 2131820717;

    public static final int deal_link = 2131820718;

    public static final int deal_price = 2131820719;

    public static final int deal_price_comparison = 2131820720;

    public static final int deal_submit = 2131820721;

    public static final int deal_title = 2131820722;

    public static final int deals_list_rating_with_prefix = 2131820723;

    // No field holds 2131820724, so dislike's offset of 181 from 2131820544 now runs two above its
    // declaration index of 179.
    public static final int dislike = 2131820725;

    public static final int editorial_favorites = 2131820726;

    public static final int empty_feed = 2131820727;

    public static final int empty_feed_go = 2131820728;

    public static final int empty_feed_sub = 2131820729;

    // The eleven error_ names hold 2131820730 to 2131820740; error_comment_username_invalid
    // precedes the error_commentrating_ names because the underscore (95) is below r (114).
    public static final int error_comment_username_invalid = 2131820730;

    public static final int error_commentrating_id_invalid = 2131820731;

    public static final int error_commentrating_rating_already_exists = 2131820732;

    public static final int error_postrating_rating_already_exists = 2131820733;

    public static final int error_session_password_invalid = 2131820734;

    public static final int error_session_username_invalid = 2131820735;

    public static final int error_user_email_already_exists = 2131820736;

    public static final int error_user_email_invalid = 2131820737;

    public static final int error_user_password_invalid = 2131820738;

    public static final int error_user_username_already_exists = 2131820739;

    public static final int error_user_username_invalid = 2131820740;

    public static final int expired = 2131820741;

    public static final int extras = 2131820742;

    // The two fab_transformation_ names hold 2131820743 and 2131820744 and precede facebook_app_id
    // at 2131820745 because b (98) is below c (99).
    public static final int fab_transformation_scrim_behavior = 2131820743;

    public static final int fab_transformation_sheet_behavior = 2131820744;

    public static final int facebook_app_id = 2131820745;

    // The four favorites_ names hold 2131820746 to 2131820749, and each _var name sits one above
    // the base name it extends.
    public static final int favorites_added = 2131820746;

    public static final int favorites_added_var = 2131820747;

    public static final int favorites_removed = 2131820748;

    public static final int favorites_removed_var = 2131820749;

    public static final int fcm_fallback_notification_channel_label = 2131820750;

    // The eight filter_ names hold 2131820751 to 2131820758, with filter_rating_label one above
    // filter_rating.
    public static final int filter_categories = 2131820751;

    public static final int filter_description_categories = 2131820752;

    public static final int filter_description_editors_choice = 2131820753;

    public static final int filter_description_keywords = 2131820754;

    public static final int filter_editors_choice = 2131820755;

    public static final int filter_keywords = 2131820756;

    public static final int filter_rating = 2131820757;

    public static final int filter_rating_label = 2131820758;

    // No field holds 2131820759, so the gap between offset and index grows to three here.
    // flag_deal is at offset 216 with index 213, and the seven flag_ names hold 2131820760 to
    // 2131820766.
    public static final int flag_deal = 2131820760;

    public static final int flag_hot = 2131820761;

    public static final int flag_magazine = 2131820762;

    public static final int flag_new = 2131820763;

    public static final int flag_push = 2131820764;

    public static final int flag_top = 2131820765;

    public static final int flag_user = 2131820766;

    public static final int found_new_app_version = 2131820767;

    // free takes 2131820768, after found_new_app_version at 2131820767, because o (111) is below r
    // (114).
    public static final int free = 2131820768;

    // No field holds 2131820769, so go_to_login at 2131820770 is two above free rather than one.
    public static final int go_to_login = 2131820770;

    // The four values 2131820771 to 2131820774 belong to no field, so guest is at offset 231 with
    // index 223, a gap of eight.
    public static final int guest = 2131820775;

    // The five help_ names hold 2131820776 to 2131820780, and hide_bottom_view_on_scroll_behavior
    // follows at 2131820781 since e (101) is below i (105).
    public static final int help_category_selected = 2131820776;

    public static final int help_filter = 2131820777;

    public static final int help_shake = 2131820778;

    public static final int help_swipe = 2131820779;

    public static final int help_title = 2131820780;

    public static final int hide_bottom_view_on_scroll_behavior = 2131820781;

    public static final int image_upload = 2131820782;

    public static final int in_one_week = 2131820783;

    // installed_new_app_version at 2131820784 follows in_one_week at 2131820783 because the
    // underscore (95) sorts below s (115).
    public static final int installed_new_app_version = 2131820784;

    public static final int jump_to_end = 2131820785;

    public static final int jump_to_start = 2131820786;

    // The 89 key_ names from here through key_username hold 2131820787 to 2131820875 with none
    // skipped. The first 19 share the key_app_ prefix and hold 2131820787 to 2131820805.
    public static final int key_app_category_help_shown = 2131820787;

    public static final int key_app_initial_user_properties_sent = 2131820788;

    public static final int key_app_is_rated = 2131820789;

    public static final int key_app_last_assets_update = 2131820790;

    public static final int key_app_last_feed_categories_update = 2131820791;

    public static final int key_app_last_lists_update = 2131820792;

    public static final int key_app_last_notification = 2131820793;

    public static final int key_app_learned_feed = 2131820794;

    public static final int key_app_learned_filter = 2131820795;

    public static final int key_app_max_days_without_rating = 2131820796;

    public static final int key_app_meta_data = 2131820797;

    public static final int key_app_onboarding_done = 2131820798;

    public static final int key_app_rate_start_time = 2131820799;

    public static final int key_app_show_update_message = 2131820800;

    public static final int key_app_start_count = 2131820801;

    public static final int key_app_update_start_count = 2131820802;

    public static final int key_app_user_property_feed_category_count_set = 2131820803;

    public static final int key_app_version = 2131820804;

    // key_app_version_code takes 2131820805, one above key_app_version, which it extends, and it
    // is the last key_app_ name.
    public static final int key_app_version_code = 2131820805;

    // key_avatar at 2131820806 follows every key_app_ name because p (112) is below v (118) in the
    // sixth character.
    public static final int key_avatar = 2131820806;

    // The nine key_basic_ names hold 2131820807 to 2131820815, ordered by spelling after the
    // prefix: the comments name comes before the country name because m (109) is below u (117).
    public static final int key_basic_categories = 2131820807;

    public static final int key_basic_chat_alert = 2131820808;

    public static final int key_basic_comments_ascending = 2131820809;

    public static final int key_basic_country = 2131820810;

    public static final int key_basic_custom_tabs = 2131820811;

    public static final int key_basic_grid = 2131820812;

    public static final int key_basic_shake = 2131820813;

    public static final int key_basic_shake_sensitivity = 2131820814;

    // key_basic_show_expired at 2131820815 follows both key_basic_shake names because a (97) is
    // below o (111) after the shared sh.
    public static final int key_basic_show_expired = 2131820815;

    public static final int key_chat_jwt_token = 2131820816;

    public static final int key_comment_image = 2131820817;

    public static final int key_comment_reply = 2131820818;

    public static final int key_comment_text = 2131820819;

    public static final int key_consulting_category = 2131820820;

    public static final int key_deals_category = 2131820821;

    public static final int key_device = 2131820822;

    public static final int key_device_id = 2131820823;

    public static final int key_disabled_category_ids = 2131820824;

    public static final int key_email = 2131820825;

    public static final int key_favorites = 2131820826;

    public static final int key_feed_categories_enabled = 2131820827;

    public static final int key_feed_editors_choice_enabled = 2131820828;

    public static final int key_feed_keywords_enabled = 2131820829;

    public static final int key_filter_categories = 2131820830;

    public static final int key_filter_user_deal_categories = 2131820831;

    public static final int key_jwt_id = 2131820832;

    public static final int key_login_name = 2131820833;

    public static final int key_onboarding = 2131820834;

    public static final int key_oss_licenses = 2131820835;

    public static final int key_password = 2131820836;

    // key_password_encoded_length at 2131820837 precedes key_password_length at 2131820838 because
    // e (101) is below l (108), and both extend key_password at 2131820836.
    public static final int key_password_encoded_length = 2131820837;

    public static final int key_password_length = 2131820838;

    // key_push at 2131820839 precedes the 17 key_push_ names, which extend it and hold 2131820840
    // to 2131820856.
    public static final int key_push = 2131820839;

    public static final int key_push_android_settings = 2131820840;

    public static final int key_push_disabled = 2131820841;

    public static final int key_push_filter = 2131820842;

    public static final int key_push_led = 2131820843;

    public static final int key_push_led_color = 2131820844;

    public static final int key_push_new_posts = 2131820845;

    public static final int key_push_new_posts_ids = 2131820846;

    public static final int key_push_new_posts_titles = 2131820847;

    // key_push_sleep and its two extensions take 2131820848 to 2131820850, with the from name
    // before the till name since f (102) is below t (116).
    public static final int key_push_sleep = 2131820848;

    public static final int key_push_sleep_from = 2131820849;

    public static final int key_push_sleep_till = 2131820850;

    public static final int key_push_sound = 2131820851;

    public static final int key_push_sound_title = 2131820852;

    public static final int key_push_tags = 2131820853;

    public static final int key_push_token = 2131820854;

    public static final int key_push_token_registered = 2131820855;

    public static final int key_push_vibration = 2131820856;

    public static final int key_reset_cache = 2131820857;

    public static final int key_session = 2131820858;

    // The eleven key_submit_ names hold 2131820859 to 2131820869, and the four with the
    // key_submit_consultation_ prefix hold 2131820860 to 2131820863.
    public static final int key_submit_category = 2131820859;

    public static final int key_submit_consultation_category = 2131820860;

    public static final int key_submit_consultation_description = 2131820861;

    public static final int key_submit_consultation_title = 2131820862;

    public static final int key_submit_description = 2131820863;

    public static final int key_submit_expiration_date = 2131820864;

    public static final int key_submit_image = 2131820865;

    public static final int key_submit_price = 2131820866;

    public static final int key_submit_price_comparison = 2131820867;

    public static final int key_submit_title = 2131820868;

    public static final int key_submit_url = 2131820869;

    public static final int key_token = 2131820870;

    public static final int key_tracking = 2131820871;

    public static final int key_tracking_personalized = 2131820872;

    public static final int key_user_deals_category = 2131820873;

    public static final int key_user_id = 2131820874;

    // key_username at 2131820875 follows key_user_id at 2131820874 because the underscore (95)
    // sorts below n (110); it is the last key_ name.
    public static final int key_username = 2131820875;

    public static final int like = 2131820876;

    public static final int linked_app_package = 2131820877;

    public static final int linked_app_url = 2131820878;

    public static final int loading_post = 2131820879;

    public static final int loading_random_deal = 2131820880;

    public static final int loading_shops = 2131820881;

    public static final int logged_in_as = 2131820882;

    // The eight login_ names hold 2131820883 to 2131820890 and follow logged_in_as at 2131820882
    // because g (103) is below i (105).
    public static final int login_email = 2131820883;

    public static final int login_for_app = 2131820884;

    public static final int login_hint = 2131820885;

    public static final int login_name = 2131820886;

    public static final int login_name_or_email = 2131820887;

    public static final int login_password = 2131820888;

    public static final int login_referral = 2131820889;

    public static final int login_title = 2131820890;

    public static final int many_new_deals = 2131820891;

    public static final int many_new_messages = 2131820892;

    // The six names with the materialcolorpicker__ prefix hold 2131820893 to 2131820898. Their
    // order depends only on the first letter after the double underscore, even where the rest of a
    // name is in mixed case.
    public static final int materialcolorpicker__app_name = 2131820893;

    public static final int materialcolorpicker__btnSelectColor = 2131820894;

    public static final int materialcolorpicker__descLib = 2131820895;

    public static final int materialcolorpicker__errHex = 2131820896;

    public static final int materialcolorpicker__hash = 2131820897;

    public static final int materialcolorpicker__inputColor = 2131820898;

    // The 48 menu_ names from here through menu_user_deals hold 2131820899 to 2131820946 with none
    // skipped. The thirteen menu_action_ names within them hold 2131820901 to 2131820913.
    public static final int menu_about = 2131820899;

    public static final int menu_account = 2131820900;

    public static final int menu_action_bonus_deals_help = 2131820901;

    public static final int menu_action_comments = 2131820902;

    public static final int menu_action_favorite = 2131820903;

    public static final int menu_action_grid_view = 2131820904;

    public static final int menu_action_list_view = 2131820905;

    public static final int menu_action_login = 2131820906;

    public static final int menu_action_logout = 2131820907;

    public static final int menu_action_more = 2131820908;

    public static final int menu_action_open_in_browser = 2131820909;

    public static final int menu_action_refresh = 2131820910;

    public static final int menu_action_search = 2131820911;

    public static final int menu_action_share = 2131820912;

    public static final int menu_action_unfavorite = 2131820913;

    // menu_bonus_deals at 2131820914 follows every menu_action_ name because b (98) is above a
    // (97) right after menu_.
    public static final int menu_bonus_deals = 2131820914;

    public static final int menu_booking = 2131820915;

    public static final int menu_chat = 2131820916;

    public static final int menu_comments = 2131820917;

    public static final int menu_community = 2131820918;

    public static final int menu_consulting = 2131820919;

    public static final int menu_contact = 2131820920;

    public static final int menu_coupons = 2131820921;

    public static final int menu_deals = 2131820922;

    public static final int menu_facebook = 2131820923;

    public static final int menu_favorites = 2131820924;

    public static final int menu_feed = 2131820925;

    public static final int menu_feed_filter = 2131820926;

    public static final int menu_free_deals = 2131820927;

    public static final int menu_home = 2131820928;

    public static final int menu_imprint = 2131820929;

    public static final int menu_linked_app = 2131820930;

    public static final int menu_linked_site = 2131820931;

    public static final int menu_magazine = 2131820932;

    public static final int menu_my_bonus_deals = 2131820933;

    public static final int menu_privacy = 2131820934;

    public static final int menu_promotions = 2131820935;

    public static final int menu_push_settings = 2131820936;

    public static final int menu_rate = 2131820937;

    public static final int menu_recommendations = 2131820938;

    public static final int menu_settings = 2131820939;

    public static final int menu_shake = 2131820940;

    public static final int menu_share = 2131820941;

    public static final int menu_shops = 2131820942;

    public static final int menu_submit_consultation = 2131820943;

    public static final int menu_submit_deal = 2131820944;

    public static final int menu_top_deals = 2131820945;

    public static final int menu_user_deals = 2131820946;

    // minimum_order_value at 2131820947 and its extension at 2131820948 follow the menu_ names
    // because e (101) is below i (105) in the second letter.
    public static final int minimum_order_value = 2131820947;

    public static final int minimum_order_value_short = 2131820948;

    // This name sorts after the minimum_ names because t (116) is above i (105) in the second
    // letter, and takes 2131820949.
    public static final int mtrl_chip_close_icon_content_description = 2131820949;

    // The five name_ names hold 2131820950 to 2131820954, before the two navigation_drawer_ names
    // at 2131820955 and 2131820956, since m (109) is below v (118).
    public static final int name_article = 2131820950;

    public static final int name_bonus_deal = 2131820951;

    public static final int name_consultation = 2131820952;

    public static final int name_coupon = 2131820953;

    public static final int name_deal = 2131820954;

    public static final int navigation_drawer_close = 2131820955;

    public static final int navigation_drawer_open = 2131820956;

    public static final int new_deal = 2131820957;

    public static final int new_keyword = 2131820958;

    public static final int no_comments = 2131820959;

    public static final int no_comments_sub = 2131820960;

    public static final int no_entries = 2131820961;

    public static final int no_favorites = 2131820962;

    public static final int no_ratings = 2131820963;

    public static final int no_results = 2131820964;

    public static final int no_shops = 2131820965;

    // The three notification_ names hold 2131820966 to 2131820968 and follow no_shops because the
    // underscore (95) is below t (116).
    public static final int notification_channel_system = 2131820966;

    public static final int notification_group_default = 2131820967;

    public static final int notification_group_other = 2131820968;

    // The ten values 2131820969 to 2131820978, the longest run with no field, lie just before this
    // line. onboarding_done is therefore at offset 435 with index 417, a gap of eighteen.
    public static final int onboarding_done = 2131820979;

    public static final int onboarding_next = 2131820980;

    public static final int onboarding_skip = 2131820981;

    // one_new_deal at 2131820982 follows the onboarding_ names because b (98) is below e (101) in
    // the third letter.
    public static final int one_new_deal = 2131820982;

    public static final int one_new_message = 2131820983;

    public static final int one_week_ago = 2131820984;

    public static final int only_new_customers = 2131820985;

    // The seven open_ names hold 2131820986 to 2131820992; open_close sits between the bonus and
    // coupon names because after c the letter l (108) is below o (111).
    public static final int open_article = 2131820986;

    public static final int open_bonus_deal = 2131820987;

    public static final int open_close = 2131820988;

    public static final int open_coupon = 2131820989;

    public static final int open_deal = 2131820990;

    public static final int open_promotion = 2131820991;

    public static final int open_shop = 2131820992;

    // The seventeen page_title_ names hold 2131820993 to 2131821009 and cross 2131821000 with no
    // skipped value.
    public static final int page_title_bonus_deals = 2131820993;

    public static final int page_title_chat = 2131820994;

    public static final int page_title_comments = 2131820995;

    public static final int page_title_consulting = 2131820996;

    public static final int page_title_coupons = 2131820997;

    public static final int page_title_deals = 2131820998;

    public static final int page_title_favorites = 2131820999;

    public static final int page_title_feed = 2131821000;

    public static final int page_title_feed_filter = 2131821001;

    public static final int page_title_free_deals = 2131821002;

    public static final int page_title_magazine = 2131821003;

    public static final int page_title_my_bonus_deals = 2131821004;

    public static final int page_title_recommendations = 2131821005;

    public static final int page_title_shop = 2131821006;

    public static final int page_title_top_deals = 2131821007;

    public static final int page_title_user_deals = 2131821008;

    public static final int page_title_user_gadgets = 2131821009;

    // password_toggle_content_description at 2131821010 precedes paste_link at 2131821011 because
    // the fourth letter s (115) is below t (116).
    public static final int password_toggle_content_description = 2131821010;

    public static final int paste_link = 2131821011;

    // The four path_password_ names hold 2131821012 to 2131821015, ordered by spelling after the
    // prefix.
    public static final int path_password_eye = 2131821012;

    public static final int path_password_eye_mask_strike_through = 2131821013;

    public static final int path_password_eye_mask_visible = 2131821014;

    public static final int path_password_strike_through = 2131821015;

    public static final int pinned_deal = 2131821016;

    public static final int please_update_app = 2131821017;

    public static final int please_wait = 2131821018;

    // post_description at 2131821019 precedes post_detail_keywords_heading at 2131821020 because s
    // (115) is below t (116) after post_de.
    public static final int post_description = 2131821019;

    public static final int post_detail_keywords_heading = 2131821020;

    public static final int progress_bar = 2131821021;

    // No field holds 2131821022, the last of the nineteen unassigned values. From here to the end
    // each field's offset from 2131820544 is nineteen above its declaration index.
    public static final int push_api_token = 2131821023;

    // The four rate_dialog_ names hold 2131821024 to 2131821027 and precede ratings at 2131821028
    // because the underscore (95) is below i (105).
    public static final int rate_dialog_close = 2131821024;

    public static final int rate_dialog_disable = 2131821025;

    public static final int rate_dialog_message = 2131821026;

    public static final int rate_dialog_now = 2131821027;

    public static final int ratings = 2131821028;

    public static final int read = 2131821029;

    // register and register_title take 2131821030 and 2131821031; remove and its two extensions
    // follow at 2131821032 to 2131821034.
    public static final int register = 2131821030;

    public static final int register_title = 2131821031;

    public static final int remove = 2131821032;

    public static final int remove_answer_content_description = 2131821033;

    public static final int remove_image = 2131821034;

    public static final int reset_password = 2131821035;

    public static final int reset_password_title = 2131821036;

    // results_for at 2131821037 follows reset_password_title at 2131821036 because e (101) is
    // below u (117) after res.
    public static final int results_for = 2131821037;

    public static final int retry = 2131821038;

    // search takes 2131821039, and the four search_ names that extend it hold 2131821040 to
    // 2131821043.
    public static final int search = 2131821039;

    public static final int search_menu_title = 2131821040;

    public static final int search_shops = 2131821041;

    public static final int search_shops_hint = 2131821042;

    public static final int search_shops_title = 2131821043;

    public static final int select_category = 2131821044;

    // The 57 settings_ names from here through settings_version hold 2131821045 to 2131821101 with
    // none skipped.
    public static final int settings_allow_tracking = 2131821045;

    public static final int settings_allow_tracking_personalized = 2131821046;

    // settings_basic and the 23 settings_basic_ names that extend it hold 2131821047 to
    // 2131821070, 24 values in all.
    public static final int settings_basic = 2131821047;

    public static final int settings_basic_categories = 2131821048;

    public static final int settings_basic_categories_summary = 2131821049;

    public static final int settings_basic_chat_alert = 2131821050;

    public static final int settings_basic_comments_ascending_summary_off = 2131821051;

    public static final int settings_basic_comments_ascending_summary_on = 2131821052;

    public static final int settings_basic_comments_ascending_title = 2131821053;

    public static final int settings_basic_country = 2131821054;

    public static final int settings_basic_custom_tabs = 2131821055;

    public static final int settings_basic_custom_tabs_summary = 2131821056;

    public static final int settings_basic_grid = 2131821057;

    public static final int settings_basic_grid_summary = 2131821058;

    // settings_basic_hide_expired_summary at 2131821059 sorts between the grid and shake names,
    // eleven below settings_basic_show_expired_summary at 2131821069.
    public static final int settings_basic_hide_expired_summary = 2131821059;

    public static final int settings_basic_shake = 2131821060;

    public static final int settings_basic_shake_active = 2131821061;

    public static final int settings_basic_shake_hint = 2131821062;

    // The four settings_basic_shake_sensitivity_ level names hold 2131821064 to 2131821067 in
    // spelling order, and the _summary name follows at 2131821068.
    public static final int settings_basic_shake_sensitivity = 2131821063;

    public static final int settings_basic_shake_sensitivity_default = 2131821064;

    public static final int settings_basic_shake_sensitivity_high = 2131821065;

    public static final int settings_basic_shake_sensitivity_low = 2131821066;

    public static final int settings_basic_shake_sensitivity_medium = 2131821067;

    public static final int settings_basic_shake_sensitivity_summary = 2131821068;

    public static final int settings_basic_show_expired_summary = 2131821069;

    public static final int settings_basic_show_expired_title = 2131821070;

    public static final int settings_group_app = 2131821071;

    public static final int settings_onboarding = 2131821072;

    public static final int settings_onboarding_why_this_app = 2131821073;

    public static final int settings_oss_licenses = 2131821074;

    // settings_push and the 23 settings_push_ names that extend it hold 2131821075 to 2131821098,
    // 24 values in all.
    public static final int settings_push = 2131821075;

    public static final int settings_push_active = 2131821076;

    public static final int settings_push_android = 2131821077;

    public static final int settings_push_categories_button = 2131821078;

    public static final int settings_push_categories_button_hint = 2131821079;

    public static final int settings_push_categories_dialog_title = 2131821080;

    public static final int settings_push_filter = 2131821081;

    public static final int settings_push_keywords_button = 2131821082;

    public static final int settings_push_keywords_button_hint = 2131821083;

    public static final int settings_push_keywords_dialog_hint = 2131821084;

    public static final int settings_push_keywords_dialog_title = 2131821085;

    public static final int settings_push_led = 2131821086;

    public static final int settings_push_led_color = 2131821087;

    public static final int settings_push_led_custom = 2131821088;

    public static final int settings_push_led_default = 2131821089;

    public static final int settings_push_sleep = 2131821090;

    public static final int settings_push_sleep_off = 2131821091;

    public static final int settings_push_sleep_on = 2131821092;

    public static final int settings_push_sleep_time_from = 2131821093;

    public static final int settings_push_sleep_time_from_default = 2131821094;

    // The till_default name at 2131821095 precedes settings_push_sleep_time_to at 2131821096
    // because i (105) is below o (111).
    public static final int settings_push_sleep_time_till_default = 2131821095;

    public static final int settings_push_sleep_time_to = 2131821096;

    public static final int settings_push_sound = 2131821097;

    public static final int settings_push_vibration = 2131821098;

    public static final int settings_statistics = 2131821099;

    public static final int settings_tracking = 2131821100;

    public static final int settings_version = 2131821101;

    // The three shake_sensitivity_ names hold 2131821102 to 2131821104 in spelling order, so the
    // medium name has the largest of the three ints.
    public static final int shake_sensitivity_high = 2131821102;

    public static final int shake_sensitivity_low = 2131821103;

    public static final int shake_sensitivity_medium = 2131821104;

    // The thirteen share_ names hold 2131821105 to 2131821117 with none skipped.
    public static final int share_app_subject = 2131821105;

    public static final int share_app_text = 2131821106;

    public static final int share_app_title = 2131821107;

    public static final int share_coupon = 2131821108;

    public static final int share_deal_subject = 2131821109;

    public static final int share_link = 2131821110;

    public static final int share_subject = 2131821111;

    public static final int share_text = 2131821112;

    public static final int share_text_article = 2131821113;

    public static final int share_text_friends = 2131821114;

    public static final int share_text_recommendation = 2131821115;

    public static final int share_text_shop = 2131821116;

    // share_title at 2131821117 follows the share_text names because e (101) is below i (105)
    // after share_t.
    public static final int share_title = 2131821117;

    public static final int shop_rating_placeholder = 2131821118;

    public static final int similar_posts = 2131821119;

    public static final int some_new_deals = 2131821120;

    public static final int status_bar_notification_info_overflow = 2131821121;

    public static final int submit = 2131821122;

    // The 27 success_ names from here through success_vote_post hold 2131821123 to 2131821149 with
    // none skipped.
    public static final int success_add_keyword = 2131821123;

    public static final int success_attach_image = 2131821124;

    public static final int success_chat_submit = 2131821125;

    public static final int success_comment_submit = 2131821126;

    public static final int success_comment_submit_pending = 2131821127;

    public static final int success_consulting_submit = 2131821128;

    public static final int success_copy_coupon = 2131821129;

    public static final int success_copy_email = 2131821130;

    public static final int success_copy_link = 2131821131;

    public static final int success_copy_link_share_app = 2131821132;

    public static final int success_copy_link_share_coupon = 2131821133;

    public static final int success_copy_link_share_deal = 2131821134;

    public static final int success_copy_link_share_shop = 2131821135;

    public static final int success_copy_link_tell_a_friend = 2131821136;

    public static final int success_deal_submit = 2131821137;

    public static final int success_deal_submit_published = 2131821138;

    public static final int success_login = 2131821139;

    public static final int success_logout = 2131821140;

    public static final int success_paste_link = 2131821141;

    // The four success_push_ names hold 2131821142 to 2131821145: the disabled and enabled names
    // first, then the two globally names, since d (100) and e (101) are below g (103).
    public static final int success_push_disabled_for = 2131821142;

    public static final int success_push_enabled_for = 2131821143;

    public static final int success_push_globally_disabled = 2131821144;

    public static final int success_push_globally_enabled = 2131821145;

    public static final int success_register = 2131821146;

    public static final int success_remove_image = 2131821147;

    public static final int success_reset_password = 2131821148;

    public static final int success_vote_post = 2131821149;

    // The three names that share the prefix starting here hold 2131821150 to 2131821152 and sort
    // after success_vote_post because a (97) is above u? No: they sort after it because the first
    // letter t (116) is above s (115).
    public static final int tagmanager_preview_dialog_button = 2131821150;

    public static final int tagmanager_preview_dialog_message = 2131821151;

    public static final int tagmanager_preview_dialog_title = 2131821152;

    public static final int time = 2131821153;

    // The two time_smart_ names hold 2131821154 and 2131821155, with the ago name first since a
    // (97) is below i (105).
    public static final int time_smart_ago_minute_zero = 2131821154;

    public static final int time_smart_in_minute_zero = 2131821155;

    // today, the two toggle_ names and tomorrow_at take 2131821156 to 2131821159, ordered by the
    // third letter: d (100), g (103), m (109).
    public static final int today = 2131821156;

    public static final int toggle_filter = 2131821157;

    public static final int toggle_password_visibility = 2131821158;

    public static final int tomorrow_at = 2131821159;

    public static final int top_shops_section_title = 2131821160;

    // The three transition_ names hold 2131821161 to 2131821163.
    public static final int transition_image = 2131821161;

    public static final int transition_screen = 2131821162;

    public static final int transition_title = 2131821163;

    public static final int until = 2131821164;

    public static final int update_later = 2131821165;

    public static final int update_now = 2131821166;

    public static final int uploading_image = 2131821167;

    // The four user_ names hold 2131821168 to 2131821171, and username follows at 2131821172
    // because the underscore (95) sorts below n (110).
    public static final int user_administrator = 2131821168;

    public static final int user_deal = 2131821169;

    public static final int user_deal_by = 2131821170;

    public static final int user_deal_by_arg = 2131821171;

    public static final int username = 2131821172;

    // This is the largest value and the last field: index 610, the 611th, at offset 629, which
    // accounts for the nineteen unassigned values. Integer.MAX_VALUE exceeds it by 15662474, and
    // no value in the table is zero or negative, so 0 or -1 never matches any field.
    public static final int yesterday_at = 2131821173;
}
