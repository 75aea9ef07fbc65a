/*
 * Holds string keys for user state, settings, notifications and MyFeed properties. It also maps
 * the two MyFeed switches onto a stored integer mode. getMyFeedModeValue picks one of the three
 * MyFeedPropertyModeValue numbers.
 */
package de.calbezo.core.base;

public class UserProperties {

    /**
     * User State
     */
    public static final String KEY_LOGGED_IN = "logged_in";

    /**
     * Settings Properties
     */
    public static final String KEY_SETTINGS_LIST_LAYOUT = "settings_list_layout";
    public static final String KEY_SHOW_EXPIRED_DEALS   = "show_expired_deals";

    /**
     * Notification Properties
     */
    public static final String KEY_NOTIFICATIONS_ENABLED = "notifications_enabled";
    public static final String KEY_NOTIFICATIONS_DND     = "notifications_dnd";

    /**
     * MyFeed Properties
     */
    public static final String KEY_MYFEED_EDITORCHOICE_MODE = "myfeed_editorchoice_mode";
    public static final String KEY_MYFEED_KEYWORD_MODE      = "myfeed_keyword_mode";
    public static final String KEY_MYFEED_KEYWORD_COUNT     = "myfeed_keyword_count";
    public static final String KEY_MYFEED_CATEGORY_MODE     = "myfeed_category_mode";
    public static final String KEY_MYFEED_CATEGORY_COUNT    = "myfeed_category_count";

    /**
     * Possible additional values for MyFeed Properties
     */
    public enum MyFeedPropertyModeValue {
        DISABLED(0),
        ENABLED(1),
        ENABLED_PLUS_PUSH(2);

        /**
         * Uses an explicit number instead of ordinal(), so stored values stay fixed even if the
         * constants are reordered.
         */
        private final int value;

        MyFeedPropertyModeValue(int value) {
            this.value = value;
        }

        public int getValue(){
            return value;
        }
    }

    public static int getMyFeedModeValue(boolean enabled, boolean pushEnabled) {
        // Push only counts when the feed is enabled: (false, true) gives 0, (true, false) gives 1,
        // and (true, true) gives 2.
        if (enabled) {
            return pushEnabled ?
                    MyFeedPropertyModeValue.ENABLED_PLUS_PUSH.getValue() :
                    MyFeedPropertyModeValue.ENABLED.getValue();
        } else {
            return MyFeedPropertyModeValue.DISABLED.getValue();
        }
    }

}
