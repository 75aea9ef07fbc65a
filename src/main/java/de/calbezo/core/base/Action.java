/*
 * Catalogue of analytics event names plus a static tracking front end over Firebase Analytics and
 * the Facebook app-events logger. setupTracking must run first: it stores the category and creates
 * the two backends only when the tracking preference is on. Every other method checks each backend
 * for null, so before setup, or with tracking off, nothing is logged. track and trackPost send a
 * constant's event string to both backends through trackEvent or trackPostEvent, while the screen
 * methods send a "screenview" event to Firebase only. The static fields are written by the setup
 * and toggle methods and read by every tracking call.
 */
package de.calbezo.core.base;

import android.app.Application;
import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public enum Action {
    /**
     * Each constant carries the event name sent to the backends; the constant's Java name itself
     * is never logged.
     */
    LOGIN("action_login"),
    LOGOUT("action_logout"),
    REGISTER("action_register"),
    SEARCH("action_search"),
    LONG_CLICK("action_long_click"),
    APP_RATE("action_app_rate"),
    APP_SHARE("action_app_share"),
    APP_CONTACT("action_app_contact"),
    EXTRA_CLICK("action_extra_click"),
    FAVORITE_ADD("action_fav_add"),
    FAVORITE_REMOVE("action_fav_remove"),
    VOTE_PLUS("action_vote_plus"),
    VOTE_MINUS("action_vote_minus"),
    VOTE_COMMENT_PLUS("action_comment_vote_plus"),
    VOTE_COMMENT_MINUS("action_comment_vote_minus"),
    DEAL_SENT("action_userdeal_sent"),
    CONSULTATION_SENT("action_beratung_sent"),
    CHAT_SENT("action_chat_sent"),
    COMMENT_SENT("action_comment_sent"),
    LIST_HOME("list_view_home"),
    LIST_DEALS("list_view_deals"),
    LIST_BONUS_DEALS("list_view_bonusdeals"),
    LIST_TOP_DEALS("list_view_topdeals"),
    LIST_USER_DEALS("list_view_userdeals"),
    LIST_FREE_DEALS("list_view_forfree"),
    LIST_COUPONS("list_view_coupons"),
    LIST_SHOPS("list_view_shops"),
    LIST_MAGAZINE("list_view_magazine"),
    LIST_CONSULTING("list_view_beratung"),
    LIST_FAVORITES("list_view_favs"),
    LIST_FEED("list_view_feed"),
    LIST_FEED_FILTER("list_view_feed_filter"),
    LIST_RECOMMENDATIONS("list_view_recommendations"),
    LIST_PROMOTIONS("list_view_promotions"),
    LIST_COMMENTS("list_view_gcomments"),
    LIST_CHAT("list_view_chat"),
    LIST_CATEGORY_DEALS("list_view_category_deals"),
    LIST_CATEGORY_MAGAZINE("list_view_category_magazine"),
    LIST_CATEGORY_RECOMMENDATIONS("list_view_category_recommendations"),
    NAVIGATETO_BONUSDEALS_VIA_DRAWER("navigateto_bonusdeals_via_drawer"),
    NAVIGATETO_BONUSDEALS_VIA_TAB("navigateto_bonusdeals_via_tab"),
    NAVIGATETO_CONSULTING_VIA_DRAWER("navigateto_consulting_via_drawer"),
    NAVIGATETO_CONSULTING_VIA_TAB("navigateto_consulting_via_tab"),
    LIST_AVAILABLE_VOUCHERS("list_view_available"),
    LIST_REDEEMED_VOUCHERS("list_view_redeemed"),
    LIST_RECEIPTS("list_view_receipts"),
    DEAL_VIEW("action_deal_view"),
    DEAL_SHARE("action_deal_share"),
    DEAL_GO("action_deal_clickout"),
    DEAL_NAVIGATE_TO_OTHER_DEAL("action_go_to_post"),
    DETAIL_KEYWORD_ADDED("action_detail_keyword_added"),
    DETAIL_KEYWORD_REMOVED("action_detail_keyword_removed"),
    FIXED_POST_VIEW("fixed_post_view"),
    FIXED_POST_SHARE("fixed_post_share"),
    FIXED_POST_GO("fixed_post_clickout"),
    /**
     * These per-type constants reuse the generic deal event strings, so BONUS_DEAL_VIEW and
     * TOP_DEAL_VIEW, for example, both log "action_deal_view"; only the item or post parameters
     * tell them apart.
     */
    BONUS_DEAL_VIEW("action_deal_view"),
    BONUS_DEAL_SHARE("action_deal_share"),
    BONUS_DEAL_GO("action_deal_clickout"),
    TOP_DEAL_VIEW("action_deal_view"),
    TOP_DEAL_SHARE("action_deal_share"),
    TOP_DEAL_GO("action_deal_clickout"),
    HOT_DEAL_VIEW("action_deal_view"),
    HOT_DEAL_SHARE("action_deal_share"),
    HOT_DEAL_GO("action_deal_clickout"),
    USER_DEAL_VIEW("action_deal_view"),
    USER_DEAL_SHARE("action_deal_share"),
    USER_DEAL_GO("action_deal_clickout"),
    RECOMMENDATION_VIEW("action_deal_view"),
    RECOMMENDATION_SHARE("action_deal_share"),
    RECOMMENDATION_GO("action_deal_clickout"),
    PROMOTION_VIEW("action_deal_view"),
    PROMOTION_SHARE("action_deal_share"),
    PROMOTION_GO("action_deal_clickout"),
    SHOP_VIEW("action_shop_view"),
    SHOP_SHARE("action_shop_share"),
    SHOP_GO("action_shop_clickout"),
    COUPON_SHARE("action_coupon_share"),
    COUPON_GO("action_coupon_clickout"),
    ARTICLE_VIEW("action_article_view"),
    ARTICLE_SHARE("action_article_share"),
    CONSULTING_VIEW("action_beratung_view"),
    CONSULTING_SHARE("action_beratung_share"),
    BOOKING_VIEW("action_booking_view"),
    PROFILE_VIEW("action_profile_view"),
    ACCOUNT_VIEW("action_account_view"),
    MERCHANTS_VIEW("action_merchants_view"),
    EBON_VIEW("action_ebon_view"),
    RECEIPT_VIEW("action_receipt_view"),
    VOUCHER_VIEW("action_voucher_view"),
    VOUCHER_RESERVE("action_voucher_reserve"),
    VOUCHER_DONATE("action_voucher_donate"),
    VOUCHER_REJECT("action_voucher_reject"),
    CASH_OUT("action_cash_out"),
    CASH_OUT_SENT("action_cash_out_sent"),
    SHAKE("action_shake"),
    CATEGORY_VIEW("action_category_view"),
    URL_GO("action_url_clickout"),
    FILTER_SET("action_filter_set"),
    FILTER_ENABLE("action_filter_enable"),
    FILTER_DISABLE("action_filter_disable"),
    PUSH_ENABLE("action_push_enable"),
    PUSH_DISABLE("action_push_disable"),
    NOTIFICATION_SHOWN("notification_shown"),
    PUSH_RECEIVED("push_received"),
    PUSH_FILTERED("push_filtered"),
    PUSH_SHOWN("push_shown"),
    PUSH_CLICKED("push_clicked"),
    PUSH_INOPERABLE("push_inoperable"),
    OPEN_MENU("open_menu"),
    OPEN_GURU("open_guru"),
    OPEN_COMMENTS("open_comments"),
    OPEN_PUSH_SETTINGS("open_push_settings"),
    OPEN_SETTINGS("open_settings"),
    OPEN_ANDROID_CHANNEL_SETTINGS("open_android_channel_settings"),
    OPEN_FACEBOOK("open_facebook"),
    OPEN_LINKED_APP("open_linked_app"),
    OPEN_URL("open_url"),
    RATING_GO("rating_clickout"),
    RATING_DISMISS("rating_dismiss"),
    RATING_DISABLE("rating_disable"),
    SETTINGS_COUNTRY("set_country"),
    SETTINGS_CURRENCY("set_currency"),
    SETTINGS_LOAD_AMOUNT("set_load_amount"),
    SETTINGS_BROWSER("set_browser"),
    SETTINGS_GRID("set_grid"),
    SETTINGS_COMMENT_ORDER("set_comment_order"),
    SETTINGS_SHOW_EXPIRED("set_show_expired"),
    SETTINGS_CUSTOM_TABS("set_custom_tabs"),
    SETTINGS_SHAKE("set_shake"),
    SETTINGS_SHAKE_SENSITIVITY("set_shake_sensitivity"),
    SETTINGS_TRACKING_ANONYMOUS("set_tracking_anonymous"),
    SETTINGS_PUSH("set_push"),
    SETTINGS_PUSH_VIBRATION("set_push_vibration"),
    SETTINGS_PUSH_SOUND("set_push_sound"),
    SETTINGS_PUSH_LED("set_push_led"),
    SETTINGS_PUSH_SLEEP("set_push_sleep"),
    SETTINGS_PUSH_SLEEP_FROM("set_push_sleep_from"),
    SETTINGS_PUSH_SLEEP_TILL("set_push_sleep_till");

    /**
     * Event name logged by track and trackPost for this constant.
     */
    private final String actionableEvent;

    /**
     * Gate for setUserProperty; it is false until toggleUserProperties(true) is called, so user
     * properties are dropped by default.
     */
    private static boolean setUserProperties;

    /**
     * Sent as ITEM_CATEGORY with every event from trackEvent and trackPostEvent; setupTracking
     * stores it even when tracking is off.
     */
    private static String categoryName;

    /**
     * Both backends stay null until setupTracking creates them with tracking enabled; a null
     * backend turns its share of every call into a no-op.
     */
    private static FirebaseAnalytics firebaseAnalytics;
    private static AppEventsLogger facebookLogger;

    Action(String actionableEvent) {
        this.actionableEvent = actionableEvent;
    }

    /**
     * Passes null as the Firebase user id; does nothing before setup.
     */
    public static void clearUserId() {
        if (Action.firebaseAnalytics == null) return;
        Action.firebaseAnalytics.setUserId(null);
    }

    /**
     * Public entry that also logs the change as a SETTINGS_TRACKING_ANONYMOUS event, unlike the
     * call made from setupTracking.
     */
    public static void setAnonymousTrackingEnabled(boolean enable) {
        setAnonymousTrackingEnabled(enable, true);
    }

    /**
     * Needs both the toggle and a Firebase instance; otherwise the property is silently dropped.
     */
    public static void setUserProperty(String name, String property) {
        if (!setUserProperties) return;
        if (Action.firebaseAnalytics == null) return;
        Action.firebaseAnalytics.setUserProperty(name, property);
    }

    public static void setupTracking(Application context, String category) {
        // Debug means debug logging is on or the package name starts with "dev."; it switches the
        // preference default to off and turns on SDK debug output.
        final boolean isDebug = AppLogger.isDebugEnabled() || AppInfo.getPackageName().startsWith("dev.");
        // A stored tracking preference wins; without one, tracking defaults to on for release
        // builds and off for debug ones.
        final boolean isEnabled = Preferences.getBoolean(R.string.key_tracking, !isDebug);

        Action.categoryName = category;

        if (isEnabled) {
            // Each SDK is set up in its own try block, so a failure while setting up Firebase
            // still lets the Facebook logger be created, and the reverse.
            try {
                Action.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                // The call at the end of this method sets collection again whenever the instance
                // exists, so that later value is the one that stands.
                Action.firebaseAnalytics.setAnalyticsCollectionEnabled(!isDebug);
            } catch (Exception e) {
                AppLogger.logErrorThrowable(e);
            }

            try {
                // The Facebook logger is created only when the SDK reports an application id;
                // otherwise facebookLogger keeps its previous value.
                if (com.facebook.FacebookSdk.getApplicationId() != null) {
                    com.facebook.FacebookSdk.setLimitEventAndDataUsage(context, true);
                    com.facebook.FacebookSdk.setIsDebugEnabled(isDebug);
                    if (isDebug) {
                        com.facebook.FacebookSdk.addLoggingBehavior(com.facebook.LoggingBehavior.APP_EVENTS);
                    }
                    Action.facebookLogger = AppEventsLogger.newLogger(context);
                }
            } catch (Exception e) {
                AppLogger.logErrorThrowable(e);
            }
        }

        // trackChange is false here, so the initial state is applied without logging a settings
        // event.
        setAnonymousTrackingEnabled(isEnabled, false);
    }

    public static void toggleUserProperties(boolean toggle) {
        Action.setUserProperties = toggle;
    }

    /**
     * Logged as a screen view with " Dialog" appended, so "Login" becomes "Login Dialog".
     */
    public static void trackDialog(String screen) {
        trackScreenInternal(screen + " Dialog", null);
    }

    /**
     * Firebase gets the category plus an optional item name; the same event then goes to Facebook
     * with the item as its description.
     */
    private static void trackEvent(String event, String item) {
        if (Action.firebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, Action.categoryName);
            if (item != null) {
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, item);
            }
            Action.firebaseAnalytics.logEvent(event, params);
        }

        if (Action.facebookLogger != null) {
            trackFacebookEvent(event, item);
        }
    }

    /**
     * When an item is present it goes in the description parameter; otherwise the bare event name
     * is logged.
     */
    private static void trackFacebookEvent(String event, String item) {
        if (Action.facebookLogger != null) {
            if (item != null) {
                Bundle params = new Bundle();
                params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, item);
                Action.facebookLogger.logEvent(event, params);
            } else {
                Action.facebookLogger.logEvent(event);
            }
        }
    }

    private static void trackPostEvent(String event, String type, String id, String title) {
        // The combined item is built only when all three parts are present, so type "deal", id
        // "42" and title "TV" give "deal - 42 - TV"; if any part is null, no post fields are added
        // and Facebook gets no description.
        String item = type != null && id != null && title != null ? type + " - " + id + " - " + title : null;

        if (Action.firebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, Action.categoryName);
            if (item != null) {
                params.putString("post_type", type);
                params.putString("post_id", id);
                params.putString("post_title", title);
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, item);
            }
            Action.firebaseAnalytics.logEvent(event, params);
        }

        if (Action.facebookLogger != null) {
            trackFacebookEvent(event, item);
        }
    }

    public static void trackScreen(String screen) {
        trackScreenInternal(screen, null);
    }

    /**
     * Screen views go to Firebase only, as a fixed "screenview" event with the screen in ITEM_NAME
     * and no category attached.
     */
    private static void trackScreenInternal(String screen, SessionControl control) {
        if (Action.firebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, screen);
            if (control != null) {
                // The enum name is lowercased, so START becomes "start".
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, control.name().toLowerCase());
            }
            Action.firebaseAnalytics.logEvent("screenview", params);
        }
    }

    public static void trackSessionEnd() {
        // Session end is reported as the screen "Exit", tagged "end".
        trackScreenInternal("Exit", SessionControl.END);
    }

    public static void trackSessionStart(String screen) {
        trackScreenInternal(screen, SessionControl.START);
    }

    public void track() {
        // The cast picks the String overload, so the event is logged without an item.
        track((String) null);
    }

    public void trackPost(String type, String id, String title) {
        trackPostEvent(actionableEvent, type, id, title);
    }

    /**
     * When disabling, the "false" event is logged before Firebase collection is switched off; when
     * enabling, the "true" event is logged after it is switched on, so either change is sent while
     * collection is on.
     */
    private static synchronized void setAnonymousTrackingEnabled(boolean isEnabled, boolean trackChange) {
        if (trackChange && !isEnabled) {
            Action.SETTINGS_TRACKING_ANONYMOUS.track(String.valueOf(false));
        }

        if (Action.firebaseAnalytics != null) {
            // Collection stays off while debug logging is enabled, whatever the preference says.
            Action.firebaseAnalytics.setAnalyticsCollectionEnabled(!AppLogger.isDebugEnabled() && isEnabled);
        }

        if (trackChange && isEnabled) {
            Action.SETTINGS_TRACKING_ANONYMOUS.track(String.valueOf(true));
        }
    }

    public void track(String item) {
        trackEvent(actionableEvent, item);
    }

    /**
     * Both overloads convert through String.valueOf, so 5 becomes "5" and true becomes "true".
     */
    public static void setUserProperty(String name, int property) {
        setUserProperty(name, String.valueOf(property));
    }

    public static void setUserProperty(String name, boolean property) {
        setUserProperty(name, String.valueOf(property));
    }

    /**
     * Marks session screen views; its lowercased name goes into CONTENT_TYPE.
     */
    private enum SessionControl {START, END}
}
