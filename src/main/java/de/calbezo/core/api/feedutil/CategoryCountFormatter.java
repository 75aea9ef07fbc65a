/*
 * Turns a Device's feed-filter settings into analytics user properties, and counts how many of a
 * device's terms fall in a set of category ids. Each feed mode pairs a local preference flag with
 * a device setting, each falling back to a CategoryMapper default.
 * UserProperties.getMyFeedModeValue maps each pair to the reported mode value.
 */
package de.calbezo.core.api.feedutil;

import de.calbezo.core.api.CategoryMapper;
import de.calbezo.core.api.PreferenceKeys;
import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.model.Term;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.base.UserProperties;

import java.util.List;
import java.util.Set;

public final class CategoryCountFormatter {
    /**
     * Returns 0 for a null or empty list; otherwise each term whose id is in set counts once, so
     * term ids [3, 5, 3] against {3} give 2. set must be non-null whenever the list has items.
     */
    public static int countMatchingTerms(List<Term> list, Set<Long> set) {
        int i = 0;
        if (list != null) {
            if (!list.isEmpty()) {
                for (Term termId : list) {
                    if (set.contains(termId.getTermId())) {
                        i++;
                    }
                }
                return i;
            }
        }
        return 0;
    }

    public static void updateUserProperties(Device device) {
        boolean isPushEnabled = device.isPushEnabled();
        Action.setUserProperty("notifications_enabled", isPushEnabled);
        // getNightSleepEnabled() is unboxed here, so it must not return null.
        boolean booleanValue = device.getNightSleepEnabled().booleanValue();
        Action.setUserProperty("notifications_dnd", booleanValue);
        // The keyword mode pairs the local keywords-enabled preference with the device's
        // keyword_filter_enabled setting; the keyword count is 0 when the device has no keyword
        // list.
        int i = PreferenceKeys.key_feed_keywords_enabled;
        boolean isEditorsChoiceEnabled = Preferences.getBoolean(i, CategoryMapper.isEditorsChoiceEnabled(i));
        boolean isManualPushEnabled = device.getSetting("keyword_filter_enabled", CategoryMapper.isManualPushEnabled("keyword_filter_enabled"));
        int size = device.getKeywords() != null ? device.getKeywords().size() : 0;
        Action.setUserProperty("myfeed_keyword_mode", UserProperties.getMyFeedModeValue(isEditorsChoiceEnabled, isManualPushEnabled));
        Action.setUserProperty("myfeed_keyword_count", size);
        // The editor's-choice mode uses the same pattern with its own preference and the
        // manual_push_enabled setting.
        int i2 = PreferenceKeys.key_feed_editors_choice_enabled;
        boolean isEditorsChoiceEnabled2 = Preferences.getBoolean(i2, CategoryMapper.isEditorsChoiceEnabled(i2));
        boolean isManualPushEnabled2 = device.getSetting("manual_push_enabled", CategoryMapper.isManualPushEnabled("manual_push_enabled"));
        Action.setUserProperty("myfeed_editorchoice_mode", UserProperties.getMyFeedModeValue(isEditorsChoiceEnabled2, isManualPushEnabled2));
        // Category mode and category count are reported only for DEAL_DOCTOR; the count is the
        // number of device terms whose ids are among ContentDao's category ids.
        if (App.is(App.DEAL_DOCTOR)) {
            int i3 = PreferenceKeys.key_feed_categories_enabled;
            boolean isEditorsChoiceEnabled3 = Preferences.getBoolean(i3, CategoryMapper.isEditorsChoiceEnabled(i3));
            boolean isManualPushEnabled3 = device.getSetting("term_filter_enabled", CategoryMapper.isManualPushEnabled("term_filter_enabled"));
            Action.setUserProperty("myfeed_category_mode", UserProperties.getMyFeedModeValue(isEditorsChoiceEnabled3, isManualPushEnabled3));
            Action.setUserProperty("myfeed_category_count", countMatchingTerms(device.getTerms(), ContentDao.getCategoryIds()));
        }
    }
}
