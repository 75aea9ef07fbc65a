/*
 * Describes this device's push registration. Gson names map its fields to JSON, and the
 * device-side values are refreshed from preferences, the signed-in account and the current
 * country. It also keeps filter settings as FilterRule entries keyed by type plus value, the
 * subscribed terms with a lazily built id index, and notification keywords. toggleTerm keeps the
 * terms list and the id index in step, and it expands a term into its related categories through
 * the content feed mapping.
 */
package de.calbezo.core.api.model;

import android.os.Build;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import com.google.gson.annotations.SerializedName;

import de.calbezo.core.api.App;
import de.calbezo.core.api.StringResources;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.dao.CountryManager;
import de.calbezo.core.api.push.PushManager;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.Preferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Device implements Serializable {

    private static final long serialVersionUID = 2L;

    @SerializedName("id")
    private final String deviceId;

    @SerializedName("user_id")
    private Long userId;

    @SerializedName("token")
    private String token;

    @SerializedName("alias")
    private String alias;

    @SerializedName("app_version")
    private String appVersion;

    @SerializedName("operating_system")
    private String operatingSystem;

    @SerializedName("os_version")
    private String osVersion;

    @SerializedName("night_sleep_enabled")
    private Boolean nightSleepEnabled;

    @SerializedName("night_sleep_from")
    private String nightSleepFrom;

    @SerializedName("night_sleep_to")
    private String nightSleepTo;

    @SerializedName("settings")
    private List<FilterRule> settings;

    /**
     * The subscribed terms
     */
    @SerializedName("terms")
    private List<Term> terms;

    /**
     * A transient index of terms by term id. It is built lazily from terms, and toggleTerm updates
     * it together with the list.
     */
    private transient LongSparseArray<Term> termsById;

    @SerializedName("keywords")
    private List<Keyword> keywords;

    @SerializedName("variant_id")
    private int variantId;


    public Device(String deviceId) {
        this.deviceId = deviceId;
        // Fills every device-side field right away, so a new instance can be serialized without a
        // further call.
        refreshPreferences();
    }

    /**
     * Overwrites only the device-side fields; settings, terms and keywords are left as they are.
     */
    public void refreshPreferences() {
        long userId = AccountManager.getUserId();
        // A user id of 0 or below becomes null, so Gson's default serialization omits it.
        this.userId = userId > 0 ? userId : null;
        token = Preferences.getString(StringResources.key_push_token);
        alias = Build.DEVICE;
        appVersion =  String.valueOf(Preferences.getInt(StringResources.key_app_version_code));
        operatingSystem = "Android";
        osVersion = Build.VERSION.RELEASE;
        // Night sleep is enabled by default, except for My Top Deals.
        nightSleepEnabled = Preferences.getBoolean(StringResources.key_push_sleep, App.isNot(App.MY_TOP_DEALS));
        // Adds seconds to the stored time, so a stored "22:00" becomes "22:00:00". The default
        // comes from a string resource.
        nightSleepFrom = Preferences.getString(StringResources.key_push_sleep_from, AppInfo.getResources().getString(StringResources.settings_push_sleep_time_from_default)) + ":00";
        nightSleepTo = Preferences.getString(StringResources.key_push_sleep_till, AppInfo.getResources().getString(StringResources.settings_push_sleep_time_till_default)) + ":00";
        // Requires a current country to be set; otherwise this dereferences null.
        variantId = CountryManager.getCurrentCountry().getVariantId();
    }

    public List<Term> getTerms() {
        return terms;
    }

    /**
     * Rebuilds from terms whenever the index is empty, including after every entry has been
     * removed. If two terms share an id, the later one wins.
     */
    public LongSparseArray<Term> getTermsById() {
        if (termsById == null) {
            termsById = new LongSparseArray<>();
        }
        if (termsById.size() == 0 && getTerms() !=  null) {
            for (Term term : getTerms()) {
                termsById.put(term.getTermId(), term);
            }
        }
        return termsById;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public List<Keyword> getKeywords() {
        return keywords;
    }

    public Boolean getNightSleepEnabled() {
        return nightSleepEnabled;
    }

    public String getNightSleepFrom() {
        return nightSleepFrom;
    }

    public String getNightSleepTo() {
        return nightSleepTo;
    }

    public List<FilterRule> getSettings() {
        return settings;
    }

    public String getToken() {
        return token;
    }

    public boolean isPushEnabled() {
        // The push switch is the rule of type "push_enabled" with value "post". Without that rule
        // it falls back to the push preference.
        return getSetting("push_enabled", "post", PushManager.isPushPreferenceOn());
    }

    @Override
    public String toString() {
        return "Device{id='" + deviceId + "', token='" + token + "', appVersion='" + appVersion + "', osVersion='" + osVersion + "', userId=" + userId + "}";
    }

    public void setSetting(String key, boolean value) {
        setSetting(key, "", value);
    }

    /**
     * Updates the first rule that matches both key and value, or appends a new one. Repeated calls
     * therefore never add a second rule for the same pair.
     */
    public void setSetting(String key, String value, boolean enabled) {
        if (getSettings() == null) {
            settings = new ArrayList<>();
        }
        for (FilterRule setting : getSettings()) {
            if (TextUtils.equals(setting.getType(), key) && TextUtils.equals(setting.getValue(), value)) {
                setting.setEnabled(enabled);
                return;
            }
        }
        getSettings().add(new FilterRule(key, value, enabled));
    }

    public boolean hasKeywordIgnoreCase(String keyword) {
        if (getKeywords() == null) {
            return false;
        }
        // The keyword check needs every stored keyword to be non-null, since equalsIgnoreCase is
        // called on it.
        for (Keyword k : getKeywords()) {
            if (k.getKeyword().equalsIgnoreCase(keyword)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasKeyword(String keyword) {
        if (getKeywords() == null) {
            return false;
        }
        for (Keyword k : getKeywords()) {
            if (k.getKeyword().equals(keyword)) {
                return true;
            }
        }
        return false;
    }

    public boolean getSetting(String key, boolean defaultValue) {
        return getSetting(key, "", defaultValue);
    }

    /**
     * Returns the enabled flag of the first rule matching both key and value. With no settings
     * list or no match, it returns the default.
     */
    public boolean getSetting(String key, String value, boolean defaultValue) {
        if (getSettings() == null) {
            return defaultValue;
        }
        for (FilterRule setting : getSettings()) {
            if (TextUtils.equals(setting.getType(), key) && TextUtils.equals(setting.getValue(), value)) {
                return setting.isEnabled();
            }
        }
        return defaultValue;
    }


    public void setPushEnabled(boolean enabled) {
        setSetting("push_enabled", "post", enabled);
    }

    /**
     * Toggles the {@link Term} for the device.
     *
     * @return <tt>true</tt> if the category was added to the device, <tt>false</tt> if it was removed.
     */
    public boolean toggleCategory(Category category) {
        return toggleTerm(category.getId(), category.getType());
    }

    /**
     * Toggles the {@link Term} for the device.
     *
     * @return <tt>true</tt> if the term was added to the device, <tt>false</tt> if it was removed.
     */
    public boolean toggleTerm(long termId, String type) {
        if (getTerms() == null) {
            terms = new ArrayList<>();
        }
        Term existing = getTermsById().get(termId);

        List<Term> feedRelatedTerms = new ArrayList<>();

        for (CategoryNode node : ContentDao.getFeedCategoryMapping()) {
            if (termId != node.getId()) {
                continue;
            }
            for (Long categoryId : node.getCategoryIds()) {
                Category category = ContentDao.findCategory(categoryId);
                if (category != null) {
                    feedRelatedTerms.add(new Term(category.getId(), category.getType()));
                }
            }
            for (Long categoryId : node.getChildIds()) {
                Category category = ContentDao.findCategory(categoryId);
                if (category != null) {
                    feedRelatedTerms.add(new Term(category.getId(), category.getType()));
                }
            }
        }
        if (existing == null) {
            existing = new Term(termId, type);
            // The index gets the term even when only related terms reach the list, so the next
            // toggle finds it as existing and removes the entries.
            getTermsById().put(existing.getTermId(), existing);
            if (!feedRelatedTerms.isEmpty()) {
                for (Term t : feedRelatedTerms) {
                    // Skips terms already in the list, as judged by Term equality.
                    if (!getTerms().contains(t)) {
                        getTerms().add(t);
                    }
                }
            } else {
                getTerms().add(existing);
            }
            return true;
        } else {
            getTermsById().remove(existing.getTermId());
            if (!feedRelatedTerms.isEmpty()) {
                for (Term t : feedRelatedTerms) {
                    // List.remove drops only the first equal occurrence of each related term.
                    getTerms().remove(t);
                }
            } else {
                getTerms().remove(existing);
            }
        }
        return false;
    }

    public void addKeyword(String keyword) {
        if (keywords == null) {
            keywords = new ArrayList<>();
        }
        // Does not check for duplicates; callers can use hasKeyword or hasKeywordIgnoreCase first.
        keywords.add(new Keyword(keyword));
    }
}
