/*
 * Boots and drives the app's shared runtime: initialize stores the host Callbacks, registers an
 * activity lifecycle listener, loads the content store, runs version-code migrations and sends
 * one-time user properties. The listener counts started activities. When the count goes from 0 to
 * 1 it initializes Api, fetches the server meta data and refreshes the push device. When it falls
 * back to 0 it disposes that session's Rx work, releases Api and writes the item store to disk.
 * One cached meta-data fetch fans out to update prompts, list refresh, feed categories, a
 * category-count property and asset prefetching. All state is static, and the lifecycle hooks
 * exist only after initialize registers them.
 */
package de.calbezo.core.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.dao.CountryManager;
import de.calbezo.core.api.dao.FilterManager;
import de.calbezo.core.api.feedutil.CategoryCountFormatter;
import de.calbezo.core.api.model.AccessToken;
import de.calbezo.core.api.model.CategoryNode;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.model.MetaData;
import de.calbezo.core.api.observers.AssetsUpdateCallback;
import de.calbezo.core.api.observers.ErrorLoggingSubscriber;
import de.calbezo.core.api.push.PushManager;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.AppStorage;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.base.UserProperties;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.util.List;

import okhttp3.ResponseBody;

public final class Meta {
    /**
     * Host hooks stored by initialize; the methods that null-check it skip notifying until then.
     */
    private static Callbacks callbacks;
    /**
     * Number of currently started activities; its 0→1 and 1→0 transitions in LifecycleCallbacks
     * bracket one foreground session.
     */
    private static int activityCount = 0;
    private static final String ICON_FONT_FILE_NAME = "icon_font.ttf";
    private static final String ITEM_MANAGER_FILE_NAME = "item_manager.dat";
    /**
     * Disposables of the current foreground session's requests; checkUpdates adds to it, and the
     * last activity stop disposes it and installs a new one.
     */
    private static CompositeDisposable subscriptions = new CompositeDisposable();

    public static MetaData getMetaData() {
        // Returns the copy persisted by the last successful fetch in checkUpdates, not the result
        // of a new request.
        return Preferences.getObject(StringResources.key_app_meta_data, MetaData.class);
    }

    public static String getIconFontPath() {
        // Absolute path inside the app's files directory, whereas getItemManagerPath yields a bare
        // file name handed to AppStorage.
        return AppStorage.getFilesDirPath() + File.separator + ICON_FONT_FILE_NAME;
    }

    public static String getItemManagerPath() {
        // Prefixing the current country code keeps one store file per country, e.g. country code
        // de gives de_item_manager.dat.
        return CountryManager.getCurrentCountryCode() + "_" + ITEM_MANAGER_FILE_NAME;
    }

    public static void notifyMetaDataRefreshed() {
        if (callbacks != null) {
            callbacks.onMetaDataRefreshed();
        }
    }

    public static void saveItemManagerData() {
        // Called when the last activity stops, so the in-memory content store is written each time
        // the app leaves the foreground.
        AppStorage.writeObject(getItemManagerPath(), ContentDao.getStore());
    }

    /**
     * Builds and saves a default push device only when none is saved yet; an existing device is
     * left untouched. Disabled category ids and push tags must be numeric strings, since
     * Long.parseLong throws NumberFormatException otherwise and that exception escapes through
     * initialize.
     */
    private static void updateDeviceFilters() {
        if (FilterManager.getDevice() == null) {
            Preferences.removeValue(StringResources.key_push_token_registered);
            Device device = new Device(null);
            device.setPushEnabled(PushManager.isPushPreferenceOn());
            if (App.isFeedEnabled()) {
                // Feed apps copy the mapping's default for each manual filter flag into the new
                // device, so its settings start from those defaults.
                device.setSetting("manual_push_enabled", CategoryMapper.isManualPushEnabled("manual_push_enabled"));
                device.setSetting("term_filter_enabled", CategoryMapper.isManualPushEnabled("term_filter_enabled"));
                if (App.is(App.DEAL_DOCTOR)) {
                    device.setSetting("keyword_filter_enabled", CategoryMapper.isManualPushEnabled("keyword_filter_enabled"));
                    // Each id disabled under "category" or "userdealcat" is toggled on the fresh
                    // device under the same term type, and each push tag under "post_tag".
                    for (String term : new String[]{"category", "userdealcat"}) {
                        for (String disabledId : FilterManager.getDisabledCategories(term)) {
                            device.toggleTerm(Long.parseLong(disabledId), term);
                        }
                    }
                    for (String pushTagId : FilterManager.getPushTags()) {
                        device.toggleTerm(Long.parseLong(pushTagId), "post_tag");
                    }
                }
            }
            FilterManager.saveDevice(device);
        }
    }

    /**
     * Reports the starting user properties once; the sent flag blocks repeats until
     * handleVersionUpgrade resets it. The flag is set even when no device exists, and in that
     * round the notification and feed properties are skipped.
     */
    private static void sendInitialUserProperties() {
        if (App.useUserProperties() && !Preferences.getBoolean(StringResources.key_app_initial_user_properties_sent, false)) {
            Action.clearUserId();
            Action.setUserProperty("logged_in", AccountManager.isLoggedIn());
            Action.setUserProperty("settings_list_layout", Preferences.isGridEnabled() ? "grid" : "list");
            Action.setUserProperty("show_expired_deals", Preferences.isShowExpired());
            Device device = FilterManager.getDevice();
            if (device != null) {
                Action.setUserProperty("notifications_enabled", device.isPushEnabled());
                Action.setUserProperty("notifications_dnd", device.getNightSleepEnabled().booleanValue());
                if (App.isFeedEnabled()) {
                    // Each mode pairs a preference switch with the device's manual filter setting.
                    // The switch defaults to the mapping's editors-choice value for that key and
                    // the setting to its manual-push value. UserProperties.getMyFeedModeValue
                    // turns the pair into the reported value.
                    boolean keywordMode = Preferences.getBoolean(StringResources.key_feed_keywords_enabled, CategoryMapper.isEditorsChoiceEnabled(StringResources.key_feed_keywords_enabled));
                    boolean keywordManualFilter = device.getSetting("keyword_filter_enabled", CategoryMapper.isManualPushEnabled("keyword_filter_enabled"));
                    // A device without a keyword list counts as 0 keywords.
                    int keywordCount = device.getKeywords() != null ? device.getKeywords().size() : 0;
                    Action.setUserProperty("myfeed_keyword_mode", UserProperties.getMyFeedModeValue(keywordMode, keywordManualFilter));
                    Action.setUserProperty("myfeed_keyword_count", keywordCount);
                    Action.setUserProperty("myfeed_editorchoice_mode", UserProperties.getMyFeedModeValue(Preferences.getBoolean(StringResources.key_feed_editors_choice_enabled, CategoryMapper.isEditorsChoiceEnabled(StringResources.key_feed_editors_choice_enabled)), device.getSetting("manual_push_enabled", CategoryMapper.isManualPushEnabled("manual_push_enabled"))));
                    Action.setUserProperty("myfeed_category_mode", UserProperties.getMyFeedModeValue(Preferences.getBoolean(StringResources.key_feed_categories_enabled, CategoryMapper.isEditorsChoiceEnabled(StringResources.key_feed_categories_enabled)), device.getSetting("term_filter_enabled", CategoryMapper.isManualPushEnabled("term_filter_enabled"))));
                }
            }
            Preferences.putBoolean(StringResources.key_app_initial_user_properties_sent, true);
        }
    }

    /**
     * Reports how many of the device's terms match known category ids, and does so once. The flag
     * is set only when a device exists, so without one the property is tried again after the next
     * meta data fetch.
     */
    private static void sendFeedCategoryCount() {
        if (App.useUserProperties() && App.isFeedEnabled() && !Preferences.getBoolean(StringResources.key_app_user_property_feed_category_count_set, false)) {
            Device device = FilterManager.getDevice();
            if (device != null) {
                Action.setUserProperty("myfeed_category_count", CategoryCountFormatter.countMatchingTerms(device.getTerms(), ContentDao.getCategoryIds()));
                Preferences.putBoolean(StringResources.key_app_user_property_feed_category_count_set, true);
            }
        }
    }

    /**
     * The refresh time is recorded first, so a later meta data triggers another refresh only if
     * its lists timestamp is newer than this moment. Api is then stopped before posts are cleared
     * and the host is told to reload.
     */
    private static void refreshLists() {
        Preferences.putLong(StringResources.key_app_last_lists_update, System.currentTimeMillis());
        Api.stop();
        ContentDao.clearPosts();
        callbacks.onAppRefreshed();
    }

    /**
     * Runs once per foreground session. cache() shares the meta data request, so the subscribers
     * below cause a single network call and each sees the same result or error. The persisted copy
     * is written once in doOnSuccess, before the fan-out.
     */
    private static void checkUpdates(Context context) {
        // Increments the stored start counter before the fetch, so a session whose fetch fails
        // still counts.
        int updateStartCount = Preferences.getInt(StringResources.key_app_update_start_count) + 1;
        Preferences.putInt(StringResources.key_app_update_start_count, updateStartCount);
        Repository repository = Repository.getInstance(context.getApplicationContext());
        Single<MetaData> metaDataSingle = repository.fetchMetaData().doOnSuccess(metaData -> {
            Preferences.putObject(StringResources.key_app_meta_data, metaData);
        }).cache();
        // doFinally clears the show-update flag after the main-thread handler runs or the fetch
        // fails. The flag set by handleVersionUpgrade is therefore consumed by the first session's
        // fetch, whether or not it succeeds.
        Disposable disposableUpdateMessage = metaDataSingle.observeOn(AndroidSchedulers.mainThread()).doFinally(() -> {
            Preferences.removeValue(StringResources.key_app_show_update_message);
        }).subscribe(metaData -> {
            notifyUpdate(metaData, context);
        }, AppLogger::logErrorThrowable);
        // Refreshes lists only when the server's lists timestamp is later than the last local
        // refresh; e.g. stored 1000 and server 1200 refreshes, while server 900 doesn't.
        Disposable disposableLists = metaDataSingle.filter((Predicate<MetaData>) metaData -> {
            return metaData.getListsModifiedAt() > Preferences.getLong(StringResources.key_app_last_lists_update);
        }).subscribe(metaData -> refreshLists(), AppLogger::logErrorThrowable);
        // This subscriber and the count subscriber below have no observeOn, so they run on the
        // thread that delivers the cached result, in the order they subscribed;
        // sendFeedCategoryCount therefore runs after the mapping is saved.
        Disposable disposableCategories = metaDataSingle.subscribe((Consumer<MetaData>) metaData -> {
            saveFeedCategories(metaData.getCategoryMappings());
        }, (Consumer<Throwable>) AppLogger::logErrorThrowable);
        Disposable disposableCountUsers = metaDataSingle.subscribe((Consumer<MetaData>) metaData -> {
            sendFeedCategoryCount();
        }, (Consumer<Throwable>) AppLogger::logErrorThrowable);
        // Downloads all assets listed in the meta data once they changed on the server
        Completable assetsSubscription = metaDataSingle.filter((Predicate<MetaData>) metaData -> {
            return metaData.getAssetsModifiedAt() > Preferences.getLong(StringResources.key_app_last_assets_update);
        }).observeOn(Schedulers.io()).doOnSuccess(metaData -> {
            // Written before any asset is fetched. The observer's error handler removes it again,
            // so a failed prefetch doesn't leave this time behind for later comparisons.
            Preferences.putLong(StringResources.key_app_last_assets_update, System.currentTimeMillis());
        }).doOnError((Consumer<Throwable>) AppLogger::logErrorThrowable).flatMapObservable(metaData -> {
            // Head tags are emitted ahead of body tags into one stream. flatMapCompletable runs
            // the prefetches concurrently, completes after all of them finish and fails on the
            // first error.
            return Observable.fromIterable(metaData.getHeadTags()).concatWith(Observable.fromIterable(metaData.getBodyTags()));
        }).flatMapCompletable((Function<String, Completable>) repository::prefetchPost).observeOn(AndroidSchedulers.mainThread());
        ErrorLoggingSubscriber assetsUpdateObserver = new ErrorLoggingSubscriber() {
            @Override
            public void onError(Throwable e) {
                Preferences.removeValue(StringResources.key_app_last_assets_update);
                AppLogger.logErrorThrowable(e);
            }
        };
        assetsSubscription.subscribeWith(assetsUpdateObserver);
        // Every disposable goes into subscriptions, so the last activity stop cancels this
        // session's in-flight work.
        subscriptions.addAll(disposableUpdateMessage, disposableLists, disposableCategories, disposableCountUsers, assetsUpdateObserver);
        // Only HOLIDAY_GURU also downloads the category icon font. retry(2) allows up to three
        // attempts, and because doOnSubscribe sits after retry, the assets timestamp is written
        // once per subscription, not per attempt.
        if (App.is(App.HOLIDAY_GURU)) {
            CompositeDisposable compositeDisposable = subscriptions;
            Single<ResponseBody> fetchFontSingle = repository.fetchPostResponse("fonts/icons/categories/fontello.ttf").retry(2L).doOnSubscribe((Consumer<Disposable>) disposable -> {
                Preferences.putLong(StringResources.key_app_last_assets_update, System.currentTimeMillis());
            }).observeOn(AndroidSchedulers.mainThread());
            // The callback is built with ICON_FONT_FILE_NAME, the name getIconFontPath resolves;
            // after the base handling it notifies the host through onAssetsUpdated.
            AssetsUpdateCallback fontCallback = new AssetsUpdateCallback(ICON_FONT_FILE_NAME) {
                @Override
                public void onSuccess(ResponseBody responseBody) {
                    super.onSuccess(responseBody);
                    Meta.callbacks.onAssetsUpdated();
                }
            };
            fetchFontSingle.subscribeWith(fontCallback);
            compositeDisposable.add(fontCallback);
        }
    }

    /**
     * Runs on every initialize. The migration block runs only when the installed version code is
     * above the stored one, and updateDeviceFilters runs in all cases. The new code is stored
     * first, so each migration runs once per upgrade.
     */
    private static void handleVersionUpgrade(Context context) {
        int currentAppVersion = AppInfo.getVersionCode(context);
        int lastAppVersion = Preferences.getInt(StringResources.key_app_version_code);
        if (currentAppVersion > lastAppVersion) {
            Preferences.putInt(StringResources.key_app_version_code, currentAppVersion);
            // Only an upgrade from a stored code above 0 sets the show-update flag, which
            // notifyUpdate reads and checkUpdates clears.
            if (lastAppVersion > 0) {
                Preferences.putBoolean(StringResources.key_app_show_update_message, true);
            }
            Preferences.removeValue(StringResources.key_push_disabled);
            // Migrations for users coming from older app versions
            if (App.is(App.CHINA_GADGETS) && lastAppVersion < 35400) {
                Preferences.removeValue(StringResources.key_deals_category);
                Preferences.removeValue(StringResources.key_user_deals_category);
            }
            if (App.is(App.MONSTER_DEALZ) && lastAppVersion < 3030000) {
                Preferences.removeValue(StringResources.key_deals_category);
                Preferences.removeValue(StringResources.key_user_deals_category);
                AppStorage.deleteFile(CountryManager.getCurrentCountryCode() + "_chat_data_store.dat");
                Preferences.removeKey("PREF_KEY_CHAT_COUNT");
                // Moves a session stored under the old key into AccountManager, drops the old
                // per-user token key and logs in again; DEAL_DOCTOR and MY_TOP_DEALS repeat these
                // steps for their own version ranges.
                AccessToken previousSession = Preferences.getObject("PREF_KEY_SESSION", AccessToken.class);
                if (previousSession != null) {
                    AccountManager.saveSession(previousSession);
                    Preferences.removeKey("PREF_KEY_SESSION");
                }
                Preferences.removeKey(AccountManager.getUserKeyPrefix() + "PREF_KEY_TOKEN");
                AccountManager.autoLogin(context, true, null);
            }
            // For DEAL_DOCTOR only the first matching branch runs, keyed on the previous code. For
            // example, 50300 fails <50000 and ==50000, then matches <50400 and clears the
            // editors-choice and learned-filter keys plus push state. A previous code of exactly
            // 50000 takes the new-post count branch only if the current version name contains
            // mcom; otherwise it falls through to <50400.
            if (App.is(App.DEAL_DOCTOR)) {
                if (lastAppVersion < 50000) {
                    ContentDao.clearPushState();
                } else if (lastAppVersion == 50000 && AppInfo.getVersionName(context).contains("mcom")) {
                    Preferences.putInt(StringResources.key_push_new_posts, ContentDao.getNewPostIds().size());
                } else if (lastAppVersion < 50400) {
                    Preferences.removeValue(StringResources.key_feed_editors_choice_enabled);
                    Preferences.removeValue(StringResources.key_app_learned_filter);
                    ContentDao.clearPushState();
                } else if (lastAppVersion < 51000) {
                    ContentDao.clearPushState();
                } else if (lastAppVersion < 51100) {
                    Action.setUserProperty("settings_list_layout", Preferences.isGridEnabled() ? "grid" : "list");
                } else if (lastAppVersion < 52000) {
                    AppStorage.deleteFile(CountryManager.getCurrentCountryCode() + "_chat_data_store.dat");
                    Preferences.removeKey("PREF_KEY_CHAT_COUNT");
                } else if (lastAppVersion < 53200) {
                    AccessToken previousSession = Preferences.getObject("PREF_KEY_SESSION", AccessToken.class);
                    if (previousSession != null) {
                        AccountManager.saveSession(previousSession);
                        Preferences.removeKey("PREF_KEY_SESSION");
                    }
                    Preferences.removeKey(AccountManager.getUserKeyPrefix() + "PREF_KEY_TOKEN");
                    AccountManager.autoLogin(context, true, null);
                }
            }
            if (App.is(new App[]{App.MY_TOP_DEALS}) && lastAppVersion < 55000) {
                AppStorage.deleteFile(CountryManager.getCurrentCountryCode() + "_chat_data_store.dat");
                Preferences.removeKey("PREF_KEY_CHAT_COUNT");
                AccessToken previousSession = Preferences.getObject("PREF_KEY_SESSION", AccessToken.class);
                if (previousSession != null) {
                    AccountManager.saveSession(previousSession);
                    Preferences.removeKey("PREF_KEY_SESSION");
                }
                Preferences.removeKey(AccountManager.getUserKeyPrefix() + "PREF_KEY_TOKEN");
                AccountManager.autoLogin(context, true, null);
            }
            if (App.is(App.HOLIDAY_GURU) && lastAppVersion < 346) {
                // The checks run in sequence on the stored country: br becomes es, gb becomes ie,
                // and fr becomes de. The new values match none of the later checks, so a value
                // changes at most once.
                if ("br".equals(Preferences.getString(StringResources.key_basic_country, "br"))) {
                    Preferences.putString(StringResources.key_basic_country, "es");
                }
                if ("gb".equals(Preferences.getString(StringResources.key_basic_country, "gb"))) {
                    Preferences.putString(StringResources.key_basic_country, "ie");
                }
                if ("fr".equals(Preferences.getString(StringResources.key_basic_country, "fr"))) {
                    Preferences.putString(StringResources.key_basic_country, "de");
                }
            }
            Preferences.removeKey("PREF_KEY_APP_LEARNED_DRAWER");
            // Resetting the sent flag makes sendInitialUserProperties, which initialize calls
            // right after, report the properties again after an upgrade.
            Preferences.putBoolean(StringResources.key_app_initial_user_properties_sent, false);
        }
        // Runs on every start, not just after upgrades, but only acts when no device is saved.
        updateDeviceFilters();
    }

    /**
     * Order matters. The content store loads before handleVersionUpgrade, whose migrations read
     * and clear push state in ContentDao. The upgrade step, which may reset the sent flag and
     * create the device, runs before sendInitialUserProperties.
     */
    public static void initialize(Application application, Callbacks callbacks2, AccountManager.Listener accountListener, PushManager.RegistrationListener pushManagerRegistrationListener, PushManager.NotificationClickResolver notificationClickResolver, PushManager.NotificationDeleteResolver notificationDeleteResolver) {
        activityCount = 0;
        callbacks = callbacks2;
        application.registerActivityLifecycleCallbacks(new LifecycleCallbacks());
        AccountManager.setListener(accountListener);
        ContentDao.loadStore();
        PushManager.setListeners(pushManagerRegistrationListener, notificationClickResolver, notificationDeleteResolver);
        // Only a device already registered with the push server is refreshed here.
        if (FilterManager.isDeviceRegistered()) {
            FilterManager.refreshDevice(application, false, null);
        }
        handleVersionUpgrade(application);
        sendInitialUserProperties();
    }

    /**
     * Forwards to the host's onError; an error is dropped when initialize hasn't stored callbacks
     * yet.
     */
    public static void reportError(Throwable error) {
        if (callbacks != null) {
            callbacks.onError(error);
        }
    }

    /**
     * Stamps the feed-category update time and replaces the stored mapping with the one from the
     * meta data.
     */
    private static void saveFeedCategories(List<CategoryNode> mapping) {
        Preferences.putLong(StringResources.key_app_last_feed_categories_update, System.currentTimeMillis());
        ContentDao.setFeedCategoryMapping(mapping);
    }

    /**
     * A server Android version code above the installed one offers an update. Otherwise the update
     * message is shown only while the post-upgrade flag is set, with the server text only when
     * both codes are equal. E.g. server 120, app 121 and the flag set give onUpdateMessage with
     * null.
     */
    private static void notifyUpdate(MetaData metaData, Context context) {
        int appVersion = AppInfo.getVersionCode(context);
        if (metaData.getAndroidVersion() > appVersion) {
            callbacks.onUpdateAvailable(context, metaData.getUpdateMessage());
        } else if (Preferences.getBoolean(StringResources.key_app_show_update_message, false)) {
            callbacks.onUpdateMessage(context, metaData.getAndroidVersion() == appVersion ? metaData.getUpdateMessage() : null);
        }
    }

    /**
     * Host hooks called by Meta; onUpdateMessage may get a null message, and the activity hooks
     * fire only on a session's first start and last stop.
     */
    public interface Callbacks {
        void onActivityStopped(Context context);

        void onUpdateMessage(Context context, String message);

        void onError(Throwable error);

        void onAssetsUpdated();

        void onActivityStarted(Context context);

        void onUpdateAvailable(Context context, String message);

        void onAppRefreshed();

        void onMetaDataRefreshed();
    }

    private static class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Sends the saved device to the push server and saves the device returned on success, so
         * the local record follows the server's copy; failures are only logged.
         */
        private void refreshDevice(Context context) {
            FilterManager.updateDevice(context, FilterManager.getDevice(), new FilterManager.DeviceCallback() {
                @Override
                public void onSuccess(Device device, boolean hasChanged) {
                    FilterManager.saveDevice(device);
                    AppLogger.logInfo("Successfully updated device: " + device);
                }

                @Override
                public void onError(com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
                    AppLogger.logErrorWithMessage("Update of device on push server raised an error", spiceException);
                }
            });
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        /**
         * The 0→1 transition marks the app entering the foreground, and later starts only
         * increment the count. Android starts the next activity before stopping the previous one,
         * so moving between activities never drops the count to 0.
         */
        @Override
        public void onActivityStarted(Activity activity) {
            Meta.activityCount++;
            if (Meta.activityCount == 1) {
                if (Meta.callbacks != null) {
                    Meta.callbacks.onActivityStarted(activity);
                }
                Api.init(activity);
                Meta.checkUpdates(activity);
                refreshDevice(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Only the 1→0 transition ends the session: this session's pending requests are
            // disposed before Api is released and the content store is saved.
            Meta.activityCount--;
            if (Meta.activityCount == 0) {
                if (Meta.callbacks != null) {
                    Meta.callbacks.onActivityStopped(activity);
                }
                if (Meta.subscriptions != null && !Meta.subscriptions.isDisposed()) {
                    Meta.subscriptions.dispose();
                }
                // A disposed container disposes everything added later, so the next start needs a fresh one
                Meta.subscriptions = new CompositeDisposable();
                Api.release();
                Meta.saveItemManagerData();
            }
        }
    }
}
