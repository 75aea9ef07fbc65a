/*
 * Decides whether content, given as a comma-separated id string, passes the user's category and
 * push-tag filters, and edits those filters. All filter state lives in Preferences: basic category
 * ids, one stored id set per category type (its key comes from CategoryMapper), push-tag ids and
 * per-type id lists. Category data for parent lookups and defaults comes from ContentDao.
 * Read-modify-write methods are synchronized on the class so that concurrent toggles do not lose
 * updates. It also stores the push device record and syncs it with the server through Api
 * requests, using a 10-minute cache.
 */
package de.calbezo.core.api.dao;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.reflect.TypeToken;
import com.octo.android.robospice.persistence.exception.SpiceException;

import de.calbezo.core.api.Api;
import de.calbezo.core.api.App;
import de.calbezo.core.api.Callback;
import de.calbezo.core.api.CategoryMapper;
import de.calbezo.core.api.PreferenceKeys;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.request.CreateDeviceRequest;
import de.calbezo.core.api.request.GetDeviceRequest;
import de.calbezo.core.api.request.UpdateDeviceRequest;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.Preferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FilterManager {
    public static boolean isMatchingFilter(String content, String type, boolean allowParentCategoryMatch) {
        if (content == null) {
            return false;
        }

        // normalize content first
        content = content.trim().toLowerCase();

        if (content.isEmpty()) {
            return false;
        }

        // normalize strings like "4,1000,1001,1002,1003,1004," to "4,1000,1001,1002,1003,1004"
        // remove all characters except digits and commas, and collapse commas that are next to each other
        List<String> ids = new ArrayList<>(Arrays.asList(content.replaceAll("[^0-9,]+", "").replaceAll(",,+", ",").split(",")));
        // a leading comma or a list without digits leaves one empty entry, which is not an id
        ids.remove("");

        List<Long> basicCategories = getBasicCategories();

        // if post is part of a basic category, then don't apply the user's category filter and match it immediately
        for (String id : ids) {
            // The list holds only digit strings, but an id too long for a long makes parseLong
            // throw NumberFormatException, and nothing here catches it.
            long basicCatId = Long.parseLong(id);

            if (basicCategories.contains(basicCatId)) {
                return true;
            }

            // The parent check needs a loaded store; without one, only the exact ids can match a
            // basic category.
            if (allowParentCategoryMatch && ContentDao.getStore() != null) {
                Category basicCat = ContentDao.getCategories("category").get(basicCatId);
                if (basicCat != null && basicCat.getParentId() != null && basicCategories.contains(basicCat.getParentId())) {
                    return true;
                }
            }
        }

        // normalize type
        if (type == null) {
            type = "category";
        } else {
            switch (type) {
                case "beratung":
                case "beratungscat":
                    type = "beratungscat";
                    break;
                case "travel_magazine":
                case "magazin":
                case "magazine_tag":
                case "guide":
                case "ratgeber":
                    type = "magazine_tag";
                    break;
                case "usergadget":
                case "userdeal":
                case "userdealcat":
                    type = "userdealcat";
                    break;
                case "post":
                case "category":
                    type = "category";
                    break;
                default:
                    return false;
            }
        }

        // if the filter has not been enabled for this type, the content does not match
        if (!Preferences.contains(CategoryMapper.filterKeyFor(type))) {
            return false;
        }

        // match top-level categories first
        Set<String> disabledCats = getDisabledCategories(type);
        // Any id found in the stored set rejects the content; with no ids at all, the loop is
        // skipped and the content matches.
        for (String id : ids) {
            if (disabledCats.contains(id)) {
                return false;
            }

            if (allowParentCategoryMatch && ContentDao.getStore() != null) {
                Category c = ContentDao.getCategories(type).get(Long.parseLong(id));
                // Parent ids are Longs, so they are turned into strings to compare them with the
                // stored string set.
                if (c != null && c.getParentId() != null && disabledCats.contains(c.getParentId().toString())) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns the ids of the basic categories, which are displayed immediately regardless of selected categories
     *
     * @return list of basic category ids
     */
    public synchronized static List<Long> getBasicCategories() {
        // A stored list, even an empty one, is returned as it is, so the defaults below are only
        // built the first time.
        if (Preferences.contains(PreferenceKeys.key_basic_categories)) {
            List<Long> categories = Preferences.getObject(PreferenceKeys.key_basic_categories,
                    new TypeToken<List<Long>>() {
                    });
            return categories;
        }

        List<Long> basicCategories = new ArrayList<>();

        // The defaults are written back at once, so later calls read them from Preferences.
        if (App.is(App.MY_TOP_DEALS)) {
            basicCategories.add(7L);
            basicCategories.add(21L);
        }

        Preferences.putObject(PreferenceKeys.key_basic_categories, basicCategories,
                new TypeToken<List<Long>>() {
                });

        return basicCategories;
    }

    /**
     * Get the list of currently disabled category ids or default to all category ids.
     *
     * @param type String
     * @return List of disabled categories.
     */
    public synchronized static Set<String> getDisabledCategories(String type) {
        // When no set is stored, this falls back to the top-level category ids for the type and
        // does not save them.
        final int filterKey = CategoryMapper.filterKeyFor(type);

        // if the saved categories can't be read, fall back to all top-level categories
        final boolean filterEnabled = Preferences.contains(filterKey);
        if (filterEnabled) {
            try {
                return Preferences.getStringSet(filterKey);
            } catch (Exception ex) {
                AppLogger.logWarningThrowable(ex);
                // The unreadable value is removed, so the key is now absent and isMatchingFilter
                // will reject this type until a new set is saved.
                Preferences.removeValue(filterKey);
                return loadCategoryIds(type);
            }
        } else {
            return loadCategoryIds(type);
        }
    }

    public static String getDeviceId() {
        return Preferences.getString(PreferenceKeys.key_device_id);
    }

    /**
     * Unlike isMatchingFilter, this does not drop an empty id, but an empty string never matches a
     * stored tag id.
     */
    public static boolean isMatchingPushTagFilter(String content) {
        if (content == null) {
            return false;
        }

        content = content.trim().toLowerCase();

        if (content.isEmpty()) {
            return false;
        }

        // keep only digits and single commas between the ids
        List<String> ids = new ArrayList<>(Arrays.asList(content.replaceAll("[^0-9,]+", "").replaceAll(",,+", ",").split(",")));

        // With no saved push tags, no content matches.
        if (!Preferences.contains(PreferenceKeys.key_push_tags)) {
            return false;
        }

        Set<String> pushTags = getPushTags();
        for (String id : ids) {
            if (pushTags.contains(id)) {
                return false;
            }
        }

        return true;
    }

    public static String normalizeCategoryType(String type) {
        // Switching on a null type throws NullPointerException; canonical types and unknown values
        // are returned unchanged.
        switch (type) {
            case "deals":
            case "post":
                return "category";
            case "userdeal":
            case "usergadget":
            case "user_deals":
                return "userdealcat";
            case "beratung":
            case "consulting":
                return "beratungscat";
            case "guide":
            case "ratgeber":
            case "travel_magazine":
            case "magazin":
                return "magazine_tag";
            case "category":
            case "magazine_tag":
            case "userdealcat":
            case "beratungscat":
                // don't avoid fall-through
            default:
                return type;
        }
    }

    /**
     * The fallback is every post_tag id in the content store; it is returned but not saved.
     */
    public synchronized static Set<String> getPushTags() {
        if (Preferences.contains(PreferenceKeys.key_push_tags)) {
            try {
                return Preferences.getStringSet(PreferenceKeys.key_push_tags);
            } catch (Exception ex) {
                AppLogger.logWarningThrowable(ex);
                Preferences.removeValue(PreferenceKeys.key_push_tags);
                return getPostTagIds();
            }
        } else {
            return getPostTagIds();
        }
    }

    public synchronized static void togglePushTag(final Category category) {
        String idString = String.valueOf(category.getId());
        // The result is copied into a new set before it is changed, so the set that was returned
        // is not modified and the fallback set can be used the same way.
        Set<String> toSave = new HashSet<>(getPushTags());

        // A tag already in the set is removed (tracked as disabled); otherwise it is added
        // (tracked as enabled).
        if (toSave.contains(idString)) {
            Action.FILTER_DISABLE.track(Category.appendLabel("post_tag", category));
            toSave.remove(idString);
        } else {
            Action.FILTER_ENABLE.track(Category.appendLabel("post_tag", category));
            toSave.add(idString);
        }

        Preferences.putStringSet(PreferenceKeys.key_push_tags, toSave);
    }

    public static boolean isDeviceRegistered() {
        // Both checks are needed: the key may exist while its stored value is null.
        return Preferences.contains(PreferenceKeys.key_device_id) && getDeviceId() != null;
    }

    public synchronized static void toggleBasicCategory(final Category category) {
        // Only categories with a parent are toggled; calls with top-level categories change
        // nothing.
        if (category.getParentId() != null) {
            List<Long> disabledTaxIds = getBasicCategories();

            if (disabledTaxIds.contains(category.getId())) {
                Action.FILTER_ENABLE.track(Category.appendLabel("category", category));
                // Boxing with Long.valueOf makes remove take out the value rather than an element
                // at an index.
                disabledTaxIds.remove(Long.valueOf(category.getId()));
            } else {
                Action.FILTER_DISABLE.track(Category.appendLabel("category", category));
                disabledTaxIds.add(category.getId());
            }

            Preferences.putObject(PreferenceKeys.key_basic_categories, disabledTaxIds,
                    new TypeToken<List<Long>>() {
                    });
        }
    }

    /**
     * The stored device is read as a Device object from the key that saveDevice writes.
     */
    public static Device getDevice() {
        return Preferences.getObject(PreferenceKeys.key_device, Device.class);
    }

    public static List<String> getExcludedCategoryIds(String postType) {
        List<String> exclude = new ArrayList<>();
        boolean excludeSubcategories = false;

        if (App.is(App.DEAL_DOCTOR)) {
            // Each app flag can turn on subcategory exclusion for some post types; the |= lines
            // add to any earlier result instead of replacing it.
            excludeSubcategories = postType.equals("user_deals") || postType.equals("deals") || postType.equalsIgnoreCase("consulting");
        }
        if (App.is(App.MONSTER_DEALZ)) {
            excludeSubcategories |= postType.equals("user_deals") || postType.equals("deals");
        }
        if (App.is(App.CHINA_GADGETS)) {
            excludeSubcategories |= postType.equals("deals");
        }

        if (excludeSubcategories) {
            postType = normalizeCategoryType(postType);

            List<Category> categories = ContentDao.getCategoryList(postType);
            List<Long> categoryIds = getDisabledCategoryIds(postType);

            // Categories of the type whose ids are not in the stored list are excluded; with an
            // empty list, nothing is excluded.
            if (!categoryIds.isEmpty()) {
                for (Category category : categories) {
                    if (categoryIds.contains(category.getId())) {
                        continue;
                    }

                    exclude.add(String.valueOf(category.getId()));
                }
            }
        } else if (postType.equals("all_posts") || postType.equals("deals")) {
            // default case: exclude basic categories
            for (long id : getBasicCategories()) {
                // Example: basic categories 7 and 21 give the entries -7 and -21.
                exclude.add("-" + id);
            }
        }
        return exclude;
    }

    public static synchronized void setDisabledCategoryIds(String type, List<Long> categoryIds) {
        type = normalizeCategoryType(type);
        // The key is the resource string plus an underscore and the normalized type, so aliases
        // such as deals and post share the entry for category.
        Preferences.putObject(AppInfo.getResources().getString(PreferenceKeys.key_disabled_category_ids) + "_" + type, categoryIds,
                new TypeToken<List<Long>>() {
                });
    }

    public synchronized static List<Long> getDisabledCategoryIds(String type) {
        type = normalizeCategoryType(type);

        // Because the type is normalized the same way as in the setter, reads find what
        // setDisabledCategoryIds saved for any alias.
        List<Long> categoryIds = Preferences.getObject(AppInfo.getResources().getString(PreferenceKeys.key_disabled_category_ids) + "_" + type,
                new TypeToken<List<Long>>() {
                });
        return categoryIds;
    }

    private static Set<String> getPostTagIds() {
        Set<String> selectablePushTags = new HashSet<>();
        for (Category c : ContentDao.getCategories("post_tag").values()) {
            selectablePushTags.add(String.valueOf(c.getId()));
        }
        return selectablePushTags;
    }

    public synchronized static void toggleCategory(final Category category) {
        String idString = String.valueOf(category.getId());
        Set<String> toSave;
        // The stored set for this category's type exists only once a filter has been saved for it.
        boolean filterEnabled = Preferences.contains(CategoryMapper.filterKeyFor(category.getType()));

        // if filter is enabled, modify disabled categories
        if (filterEnabled) {
            toSave = new HashSet<>(getDisabledCategories(category.getType()));
        }
        // otherwise, start from all top-level categories and their subcategories
        else {
            // The starting set here holds top-level ids and their children's ids, while the
            // getDisabledCategories fallback holds only top-level ids.
            toSave = new HashSet<>();

            for (Category topLevelCategory : ContentDao.getTopLevelCategories(category.getType())) {
                toSave.add(String.valueOf(topLevelCategory.getId()));

                for (Category subCategory : topLevelCategory.getChildren()) {
                    toSave.add(String.valueOf(subCategory.getId()));
                }
            }
        }

        // A category and all of its children are removed or added together, so a parent and its
        // subcategories stay in step.
        if (toSave.contains(idString)) {
            Action.FILTER_DISABLE.track(Category.appendLabel(category.getType(), category));

            toSave.remove(idString);

            for (Category subCategory : category.getChildren()) {
                toSave.remove(String.valueOf(subCategory.getId()));
            }
        } else {
            Action.FILTER_ENABLE.track(Category.appendLabel(category.getType(), category));
            toSave.add(idString);

            for (Category subCategory : category.getChildren()) {
                toSave.add(String.valueOf(subCategory.getId()));
            }
        }

        // Writing the set creates the filter key, so isMatchingFilter begins to apply this type's
        // filter after the first toggle.
        Preferences.putStringSet(CategoryMapper.filterKeyFor(category.getType()), toSave);
    }

    public static void saveDevice(Device _device) {
        Preferences.putString(PreferenceKeys.key_device_id, _device.getDeviceId());
        Preferences.putObject(PreferenceKeys.key_device, _device);
        Preferences.putBoolean(PreferenceKeys.key_push, _device.isPushEnabled());
        // A null night-sleep flag is stored as false.
        Preferences.putBoolean(PreferenceKeys.key_push_sleep, _device.getNightSleepEnabled() == Boolean.TRUE);
        // The last three characters are cut off, e.g. "22:00:00" becomes "22:00".
        Preferences.putString(PreferenceKeys.key_push_sleep_from, _device.getNightSleepFrom().substring(0, _device.getNightSleepFrom().length() - 3));
        Preferences.putString(PreferenceKeys.key_push_sleep_till, _device.getNightSleepTo().substring(0, _device.getNightSleepTo().length() - 3));
    }

    public static void refreshDevice(final Context context, boolean useCache, final DeviceCallback deviceCallback) {
        // Unregistered devices get no request and no callback.
        if (isDeviceRegistered()) {
            // The weak reference keeps the pending cache callback from holding the context; if the
            // context is gone, the network fallback is skipped.
            final WeakReference<Context> contextRef = new WeakReference<>(context);
            final String device_id = getDeviceId();

            if (useCache) {
                final Callback<Device> cachedRequestListener =
                        new Callback<Device>() {
                            @Override
                            public void onSuccess(Device _device) {
                                // a missing cached device is handled like a failed cache lookup
                                if (_device == null) {
                                    afterFailure(null);
                                    return;
                                }

                                if (deviceCallback != null) {
                                    deviceCallback.onSuccess(_device, true);
                                }
                            }

                            @Override
                            protected void afterFailure(SpiceException spiceException) {
                                // if loading from cache goes wrong, go on with the network request
                                if (contextRef.get() != null) {
                                    refreshDevice(contextRef.get(), false, deviceCallback);
                                }
                            }
                        };

                // A cached device up to 600,000 ms (10 minutes) old is returned with cached=true;
                // a miss, a null result or an error falls through to a network request.
                Api.loadCached(Device.class, "device", DateUtils.MINUTE_IN_MILLIS * 10, cachedRequestListener);
            } else {
                // The network result is saved to Preferences and reported with cached=false.
                Api.executeCached(new GetDeviceRequest(device_id), "device", -1L, new Callback<Device>(context) {

                    @Override
                    protected void afterFailure(SpiceException spiceException) {
                        if (deviceCallback != null) {
                            deviceCallback.onError(spiceException);
                        }
                    }

                    @Override
                    public void onSuccess(Device device) {
                        saveDevice(device);
                        if (deviceCallback != null) {
                            deviceCallback.onSuccess(device, false);
                        }
                    }
                });
            }
        }
    }

    public static void updateDevice(Context context, Device device, final DeviceCallback deviceCallback) {
        // A null device is ignored without notifying the callback.
        if (device == null) {
            return;
        }

        device.refreshPreferences();
        if (!TextUtils.isEmpty(device.getToken())) {
            // An update request is sent for a registered device and a create request otherwise;
            // the saved device id decides which.
            Api.execute(isDeviceRegistered() ? new UpdateDeviceRequest(device) : new CreateDeviceRequest(device), new Callback<Device>(context) {

                @Override
                protected void afterFailure(SpiceException spiceException) {
                    if (deviceCallback != null) {
                        deviceCallback.onError(spiceException);
                    }
                }

                @Override
                public void onSuccess(Device device) {
                    saveDevice(device);
                    // Caching under the key device lets the next cached refreshDevice call return
                    // this result without a request.
                    Api.putCache(device, "device");
                    if (deviceCallback != null) {
                        deviceCallback.onSuccess(device, false);
                    }
                }
            });
        } else {
            // The callback is not invoked in this case.
            AppLogger.logError("Push device update not attempted because token in Device was empty");
        }
    }

    private static Set<String> loadCategoryIds(String type) {
        Set<String> selectableCategories = new HashSet<>();
        // Only top-level categories are included here; their children are left out.
        for (Category category : ContentDao.getTopLevelCategories(type)) {
            selectableCategories.add(String.valueOf(category.getId()));
        }
        return selectableCategories;
    }

    /**
     * Results of device refresh and update requests; cached is true only when the device came from
     * the cache lookup in refreshDevice.
     */
    public interface DeviceCallback {

        void onSuccess(Device device, boolean cached);

        void onError(SpiceException exception);
    }
}
