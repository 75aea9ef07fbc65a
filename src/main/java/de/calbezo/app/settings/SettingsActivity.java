/*
 * Runs the main settings screen, built from a preference XML. It wires click handlers that open
 * the push settings, onboarding and category filter screens, plus change listeners that track each
 * change. Settings that alter how content is shown also raise restartOnFinish. That flag is acted
 * on in finishAndRestartIfNeeded, reached from back, toolbar navigation, or a destroy not caused
 * by a configuration change; the flag survives rebuilds through the saved state. The screen also
 * fills in the version row, which has a hidden four-tap action, and opens a license dialog.
 */
package de.calbezo.app.settings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;

import com.franmontiel.attributionpresenter.AttributionPresenter;

import app.resources.DrawableIds;
import app.resources.StringResources;
import app.resources.StyleRes;

import de.calbezo.app.main.OnboardingActivity;
import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.dao.CountryManager;
import de.calbezo.core.api.push.PushManager;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.ClipboardHelper;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.base.Config;
import de.calbezo.core.ui.base.ToolbarPreferenceActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends ToolbarPreferenceActivity {
    /**
     * Counts taps on the version row from 0 to 3; the next tap runs the debug action and resets it
     * to 0.
     */
    private int tapCount = 0;
    /**
     * Set by RestartOnChangeListener and cleared by finishAndRestartIfNeeded, so one change leads
     * to at most one restart. It is kept in the saved state when the screen is rebuilt.
     */
    private boolean restartOnFinish = false;

    /**
     * Clears the flag before doing anything else. Later calls in the same exit path then only
     * finish: onBackPressed calls this, and onDestroy calls it again when the activity is
     * destroyed, but only the first call can restart.
     */
    private void finishAndRestartIfNeeded() {
        if (restartOnFinish) {
            restartOnFinish = false;
            finish();
            // A setting changed: start the main screen again in a fresh task.
            startActivity(createIntent(Config.activityClass).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            finish();
        }
    }

    /**
     * Builds four fixed text lines and hands them to PushManager.showNotification. The
     * notification gets a click intent, a delete intent and the notification icon, so a local test
     * notification can be shown without a server message.
     */
    private void sendTestNotification() {
        final List<String> list = new ArrayList<>();
        list.add("*Testlauf* Deine");
        list.add("[Hallo] Benachrichtigungen");
        list.add("[VORBEI] Funktionieren");
        list.add("Offenbar richtig.");
        // The click intent is created with an empty string argument; both intents come from the
        // resolvers PushManager holds.
        PushManager.showNotification(getApplicationContext(), PushManager.getClickResolver().createClickIntent(this, ""),
                PushManager.getDeleteResolver().createDeleteIntent(SettingsActivity.this), "Title", null, null,
                DrawableIds.notification_icon, list);
    }

    @Override
    protected int getPreferencesXmlRes() {
        return StyleRes.settings;
    }

    @Override
    protected int getTitleRes() {
        return StringResources.menu_settings;
    }

    /**
     * Request code 77 is the one passed when the push settings screen is opened from the key_push
     * row.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Close the settings as well when the push settings screen finished successfully.
        if (requestCode == 77 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Decides on the restart and finishes first; the base back handling then still runs.
        this.finishAndRestartIfNeeded();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start has no saved state, so the flag starts false; a rebuilt screen gets back
        // the value stored in onSaveInstanceState.
        restartOnFinish = savedInstanceState != null && savedInstanceState.getBoolean("restartOnFinish");
        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme color;
        // only the HOLIDAY_GURU app sets black.
        if (App.is(App.HOLIDAY_GURU) && Build.VERSION.SDK_INT >= 21)
            getWindow().setStatusBarColor(Color.BLACK);

        // Each click handler returns true, which marks the click as handled by this listener.
        setPreferenceClickListener(StringResources.key_push, new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opened for a result so onActivityResult can close this screen too once the push
                // screen returns RESULT_OK.
                startActivityForResult(createIntent(PushSettingsActivity.class), 77);
                return true;
            }
        });
        setPreferenceClickListener(StringResources.key_onboarding, new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(createIntent(OnboardingActivity.class));
                return true;
            }
        });
        setPreferenceClickListener(StringResources.key_basic_categories, new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(createIntent(CategoryFilterActivity.class));
                return true;
            }
        });
        // Cached posts are cleared before super runs, so the flag and tracking follow the
        // clearing.
        setPreferenceChangeListener(StringResources.key_basic_show_expired, new RestartOnChangeListener(Action.SETTINGS_SHOW_EXPIRED) {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                ContentDao.clearPosts();
                return super.onPreferenceChange(preference, o);
            }
        });
        // These three settings only raise the restart flag and track the change.
        setPreferenceChangeListener(StringResources.key_basic_grid, new RestartOnChangeListener(Action.SETTINGS_GRID));
        setPreferenceChangeListener(StringResources.key_basic_comments_ascending, new RestartOnChangeListener(Action.SETTINGS_COMMENT_ORDER));
        setPreferenceChangeListener(StringResources.key_basic_custom_tabs, new RestartOnChangeListener(Action.SETTINGS_CUSTOM_TABS));
        // Shake settings are tracked but never cause a restart.
        trackPreference(StringResources.key_basic_shake, Action.SETTINGS_SHAKE);
        trackPreference(StringResources.key_basic_shake_sensitivity, Action.SETTINGS_SHAKE_SENSITIVITY);
        // The new country code is set from the value's string form before super raises the flag,
        // so the restarted app starts with the new country.
        setPreferenceChangeListener(StringResources.key_basic_country, new RestartOnChangeListener(Action.SETTINGS_COUNTRY) {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                CountryManager.setCountryCode(o.toString());
                return super.onPreferenceChange(preference, o);
            }
        });
        // Preferences looked up by id can be null when the XML lacks them, so each lookup is
        // checked before use.
        final Preference version = findPreferenceById(StringResources.key_app_version);
        if (version != null) {
            // The summary reads as "versionName (versionCode)".
            version.setSummary(AppInfo.getVersionName(this) + " (" + AppInfo.getVersionCode(this) + ")");
            // Every fourth tap copies the push token and shows a test notification.
            version.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Taps one to three raise tapCount from 0 to 3. The fourth tap finds 3, runs
                    // the else branch and sets the count back to 0.
                    if (tapCount < 3) {
                        tapCount++;
                    } else {
                        // Copies the stored push token under the clipboard label "FCM token".
                        ClipboardHelper.copyToClipboard(getApplicationContext(), Preferences.getString(
                                StringResources.key_push_token), "FCM token");
                        sendTestNotification();
                        tapCount = 0;
                    }
                    return true;
                }
            });
        }

        final Preference licenses = findPreferenceById(StringResources.key_oss_licenses);
        if (licenses != null) {
            licenses.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The dialog is built anew on each click and titled with the licenses string.
                    buildLicenseDialog().showDialog(getString(StringResources.settings_oss_licenses));
                    return true;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // A configuration change only rebuilds the screen, which keeps restartOnFinish.
        if (!isChangingConfigurations()) {
            // Covers exits that bypass back and toolbar navigation, such as finishing from
            // onActivityResult; if the flag is still set, the restart happens here.
            this.finishAndRestartIfNeeded();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putBoolean("restartOnFinish", restartOnFinish);
    }

    @Override
    public void onNavigationClick(View view) {
        // Toolbar navigation runs the same exit logic as back, but without the base back handling.
        this.finishAndRestartIfNeeded();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so returning to this screen counts as another open.
        Action.OPEN_SETTINGS.track();
    }

    /**
     * Lists the hand-built attributions first, then the library's predefined entries, in one
     * presenter.
     */
    private AttributionPresenter buildLicenseDialog() {
        final AttributionPresenter.Builder builder = new AttributionPresenter.Builder(this);
        builder.addAttributions(
                new com.franmontiel.attributionpresenter.entities.Attribution.Builder("AHBottomNavigation")
                        .addCopyrightNotice("Copyright 2018 Alex Sample")
                        .addLicense(com.franmontiel.attributionpresenter.entities.License.APACHE)
                        .setWebsite("https://github.com/alexsample/ahbottomnavigation/")
                        .build(),
                new com.franmontiel.attributionpresenter.entities.Attribution.Builder("Android Material Color Picker Dialog")
                        .addCopyrightNotice("Copyright 2017 Robin Sample")
                        .addLicense(com.franmontiel.attributionpresenter.entities.License.MIT)
                        .setWebsite("https://github.com/robinsample/android-material-color-picker-dialog")
                        .build(),
                new com.franmontiel.attributionpresenter.entities.Attribution.Builder("AndroidX SDK")
                        .addCopyrightNotice("Copyright Google Inc.")
                        .addLicense(com.franmontiel.attributionpresenter.entities.License.APACHE)
                        .setWebsite("https://developer.android.com/jetpack/androidx")
                        .build(),
                new com.franmontiel.attributionpresenter.entities.Attribution.Builder("Apache Commons I/O")
                        .addCopyrightNotice("Copyright 2005 Apache")
                        .addLicense(com.franmontiel.attributionpresenter.entities.License.APACHE)
                        .setWebsite("https://commons.apache.org/proper/commons-io/")
                        .build(),
                new com.franmontiel.attributionpresenter.entities.Attribution.Builder("AttributionPresenter")
                        .addCopyrightNotice("Copyright 2017 Casey Sample")
                        .addLicense(com.franmontiel.attributionpresenter.entities.License.APACHE)
                        .setWebsite("https://github.com/caseysample/AttributionPresenter")
                        .build(),
                new com.franmontiel.attributionpresenter.entities.Attribution.Builder("Facebook SDK")
                        .addCopyrightNotice("Copyright 2014-present Facebook, Inc.")
                        .addLicense("Facebook Platform License", "https://github.com/facebook/facebook-android-sdk/blob/master/LICENSE.txt")
                        .setWebsite("https://github.com/facebook/facebook-android-sdk")
                        .build(),
                new com.franmontiel.attributionpresenter.entities.Attribution.Builder("Firebase SDK")
                        .addCopyrightNotice("Copyright Google Inc.")
                        .addLicense(com.franmontiel.attributionpresenter.entities.License.APACHE)
                        .setWebsite("https://github.com/firebase/firebase-android-sdk")
                        .build(),
                new com.franmontiel.attributionpresenter.entities.Attribution.Builder("Multiline Collapsingtoolbar")
                        .addCopyrightNotice("Copyright 2015 OPACapp")
                        .addLicense(com.franmontiel.attributionpresenter.entities.License.APACHE)
                        .setWebsite("https://github.com/opacapp/multiline-collapsingtoolbar")
                        .build(),
                new com.franmontiel.attributionpresenter.entities.Attribution.Builder("Retrofit 1 OkHttp3 Client")
                        .addCopyrightNotice("Copyright 2016 Jordan Sample")
                        .addLicense(com.franmontiel.attributionpresenter.entities.License.APACHE)
                        .setWebsite("https://github.com/jordansample/retrofit1-okhttp3-client")
                        .build(),
                new com.franmontiel.attributionpresenter.entities.Attribution.Builder("RoboSpice")
                        .addCopyrightNotice("Copyright 2012 Octo Technology")
                        .addLicense(com.franmontiel.attributionpresenter.entities.License.APACHE)
                        .setWebsite("https://github.com/taylorsample/robospice")
                        .build(),
                new com.franmontiel.attributionpresenter.entities.Attribution.Builder("Timber")
                        .addCopyrightNotice("Copyright 2013 Jordan Sample")
                        .addLicense(com.franmontiel.attributionpresenter.entities.License.APACHE)
                        .setWebsite("https://github.com/jordansample/timber")
                        .build());
        // These entries come ready-made from the attribution library.
        builder.addAttributions(com.franmontiel.attributionpresenter.entities.Library.GSON, com.franmontiel.attributionpresenter.entities.Library.OK_HTTP, com.franmontiel.attributionpresenter.entities.Library.PICASSO, com.franmontiel.attributionpresenter.entities.Library.RETROFIT,
                com.franmontiel.attributionpresenter.entities.Library.RX_JAVA, com.franmontiel.attributionpresenter.entities.Library.RX_ANDROID);
        return builder.build();
    }

    @Override
    protected int getNavigationIconRes() {
        // The HOLIDAY_GURU app uses a white back arrow; the others keep the base icon.
        return App.is(App.HOLIDAY_GURU) ? DrawableIds.ic_arrow_back_white_24dp :
                super.getNavigationIconRes();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * Change listener for settings that need an app restart to take effect. The subclasses at the
     * change listeners for show-expired and country run their own step before calling super.
     */
    class RestartOnChangeListener extends TrackingChangeListener {
        public RestartOnChangeListener(Action action) {
            super(action);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object o) {
            // The flag is raised before the parent's return value is known; the parent's result is
            // passed back unchanged.
            restartOnFinish = true;
            return super.onPreferenceChange(preference, o);
        }
    }
}
