/*
 * Drives the navigation drawer: it fills the header with the account's name, email and avatar,
 * routes header clicks and drawer item selections, and reacts to login, logout and user-update
 * events. updateHeader caches the header views in fields, which loadAvatar and onColorExtracted
 * later use, so it must run first. The avatar loads through ImageLoader, and a failed load leads
 * to one autoLogin retry and then to a per-app default image. Unless the app uses the plain circle
 * transform, a colour extracted from the avatar comes back through onColorExtracted and tints the
 * header.
 */
package de.calbezo.app.main;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.ColorRes;
import app.resources.DrawableResources;
import app.resources.ResourceIds;
import app.resources.StringResources;

import de.calbezo.app.base.ContainerActivity;
import de.calbezo.app.base.DialogScreen;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.base.Screen;
import de.calbezo.app.settings.PushSettingsActivity;
import de.calbezo.app.settings.SettingsActivity;
import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.CountryManager;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.ImageLoader;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.Config;
import de.calbezo.core.ui.base.DrawerActivity;
import de.calbezo.core.ui.base.IDrawerItem;
import de.calbezo.core.ui.base.ToolbarActivity;
import de.calbezo.core.ui.util.AmbientCircleTransformation;
import de.calbezo.core.ui.util.CircleTransformation;

/**********************************************************************************************************
 * Drawer implementation with default items
 **********************************************************************************************************/
class DrawerStrategy implements Config.DrawerStrategy, AmbientCircleTransformation.ExtractionListener {

    /**
     * These views are looked up again on each updateHeader call and stay null until the first
     * call; onHeaderResize also sets headerView.
     */
    private TextView nameView;
    private TextView emailView;
    private ImageView avatarView;
    private View headerView;

    /**
     * Starts the linked app when it is installed; otherwise CHINA_GADGETS opens its store page and
     * the other apps open a web URL.
     */
    private void openLinkedApp(DrawerActivity activity) {
        Action.OPEN_LINKED_APP.track();
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getString(StringResources.linked_app_package));
        if (intent != null) {
            // CLEAR_TOP with SINGLE_TOP brings a running instance forward instead of stacking a
            // new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        } else if (App.is(App.CHINA_GADGETS)) {
            openPlayStore(activity, activity.getString(StringResources.linked_app_package));
        } else {
            AppUtils.openUrl(activity, activity.getString(StringResources.linked_app_url));
        }
    }

    /**
     * The shared text names the app for HOLIDAY_GURU and the current country for the others, and
     * the trailing blank line separates it from the link.
     */
    private void shareApp(DrawerActivity activity) {
        Action.APP_SHARE.track();
        String link = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        if (App.is(App.DEAL_DOCTOR)) {
            // DEAL_DOCTOR appends a percent-encoded referrer parameter to the store link.
            link += "&referrer=utm_source%3Dddandroid%26utm_medium%3Dmenu%26utm_campaign%3Dappinstalls";
        }
        AppUtils.shareText(activity, StringResources.share_app_title, activity.getString(StringResources.share_app_subject, activity.getString(StringResources.app_name)),
                activity.getString(StringResources.share_app_text, App.is(App.HOLIDAY_GURU) ? activity.getString(StringResources.app_name) : CountryManager.getCurrentCountry().getDisplayName()) + "\n\n", link, StringResources.success_copy_link_share_app);
    }

    @Override
    public void bindHeaderClick(final DrawerActivity activity) {
        // Logged-in users with profiles get the ACCOUNT drawer item revealed from the window
        // centre, logged-in users without profiles get the account dialog, and guests get the
        // login dialog.
        activity.getHeaderView().findViewById(ResourceIds.llDrawerHeader).setOnClickListener(v -> {
            if (AccountManager.isLoggedIn()) {
                if (App.hasUserProfiles()) {
                    activity.showDrawerItem(DrawerItem.ACCOUNT, activity.getWindowCenter());
                } else {
                    activity.showDialogScreen(DialogScreen.ACCOUNT);
                }
            } else {
                activity.showDialogScreen(DialogScreen.LOGIN);
            }
        });
    }

    @Override
    public void onHeaderResize(DrawerActivity activity, int statusBarHeight, int statusBarPadding) {
        headerView = activity.getHeaderView();
        // Only HOLIDAY_GURU grows the background by the status bar height and gives the header the
        // same minimum height; for example, 180 px plus 24 px gives 204 px for both.
        if (App.is(App.HOLIDAY_GURU)) {
            View background = headerView.findViewById(ResourceIds.flDrawerHeaderBackground);
            View header = headerView.findViewById(ResourceIds.llDrawerHeader);
            background.getLayoutParams().height += statusBarHeight;
            header.setMinimumHeight(background.getLayoutParams().height);
        }
    }

    @Override
    public void onResume(DrawerActivity activity) {
        // Passing true also reloads the avatar on each resume.
        updateHeader(true, activity);
    }

    @Override
    public void onAppEvent(DrawerActivity activity, AppEvent event, Intent data) {
        switch (event) {
            case LOGOUT:
                // If the account page is open, it switches to DEALS and reveals it from a point
                // near the toolbar's right edge; with a 1080 px toolbar and a 168 px action bar, x
                // is 1080 - 84 = 996.
                if (activity.getCurrentDrawerItem() == DrawerItem.ACCOUNT) {
                    activity.showDrawerItem(DrawerItem.DEALS, activity.getOffsetPoint(activity.getToolbar().getWidth() - (ToolbarActivity.getActionBarSize() / 2)));
                }
            // LOGOUT has no break and falls into this case, so the header refreshes after a logout
            // as well.
            case LOGIN:
                updateHeader(true, activity);
                break;
            case UPDATE_USER:
                // A user update refreshes the texts but keeps the current avatar image.
                updateHeader(false, activity);
                break;
        }
    }

    /**
     * Returns true when the selection was handled here, and false for ACCOUNT with user profiles
     * and for any item not listed.
     */
    @Override
    public boolean onDrawerItemSelected(final DrawerActivity activity, IDrawerItem iItem, Point position) {
        switch ((DrawerItem) iItem) {
            case LINKED_APP:
                openLinkedApp(activity);
                return true;
            case CONTACT:
                DealApp.sendContactEmail(CountryManager.getCurrentCountry().getContactMail(), activity);
                return true;
            case FACEBOOK:
                // If the Facebook page cannot be opened, control falls through to the next case
                // and the FACEBOOK item opens in ContainerActivity.
                if (AppUtils.openFacebookPage(activity, CountryManager.getCurrentCountry().getFacebookPageName())) {
                    return true;
                }
            case ABOUT:
            case IMPRINT:
            case PRIVACY_POLICY:
            case BOOKING:
                activity.startDrawerScreen(iItem, ContainerActivity.class);
                return true;
            case ACCOUNT:
                if (AccountManager.isLoggedIn()) {
                    if (App.hasUserProfiles()) {
                        return false;
                    } else {
                        activity.showDialogScreen(DialogScreen.ACCOUNT);
                    }
                } else {
                    // Once the login dialog closes, it opens the account page only if the login
                    // succeeded and the app has user profiles.
                    activity.showFragmentOnce(DialogScreen.LOGIN.createDialog().setDismissListener((DialogInterface dialog) -> {
                        if (App.hasUserProfiles() && AccountManager.isLoggedIn()) {
                            activity.showDrawerItem(DrawerItem.ACCOUNT, activity.getWindowCenter());
                        }
                    }));
                }
                return true;
            case PUSH_SETTINGS:
                if (App.is(App.DEAL_DOCTOR)) {
                    // DEAL_DOCTOR shows its feed filter page in the active activities instead of
                    // the push settings screen.
                    AppEvent.SHOW_SCREEN.postToActiveActivities(null, Screen.PAGE_FEED_FILTER.toIntent());
                } else {
                    activity.startActivity(activity.createIntent(PushSettingsActivity.class));
                }
                return true;
            case SETTINGS:
                activity.startActivity(activity.createIntent(SettingsActivity.class));
                return true;
            case RATE:
                // Sets the same rated flag that RatingDialogFragment checks before opening the
                // store.
                Preferences.putBoolean(StringResources.key_app_is_rated, true);
                AppUtils.rateApp(activity, true);
                return true;
            case SHARE:
                shareApp(activity);
                return true;
        }
        return false;
    }

    @Override
    public void onColorExtracted(int color) {
        if (AccountManager.getAvatar() != null) {
            nameView.setTextColor(Color.BLACK);
            emailView.setTextColor(Color.BLACK);
            headerView.setBackgroundColor(color);
        }
    }

    /**
     * The avatar argument decides whether the image is reloaded; the texts are always refreshed.
     */
    private void updateHeader(boolean avatar, DrawerActivity activity) {
        headerView = activity.getHeaderView();
        avatarView = headerView.findViewById(ResourceIds.ivUser);
        nameView = headerView.findViewById(ResourceIds.tvName);
        emailView = headerView.findViewById(ResourceIds.tvEmail);
        if (AccountManager.isLoggedIn()) {
            nameView.setText(AccountManager.getUsername());
        } else {
            // The logged-out branch resets the background and text colours, undoing any tint from
            // onColorExtracted; logged-in colours come from onColorExtracted.
            nameView.setText(StringResources.menu_action_login);
            headerView.setBackgroundColor(AppInfo.getColor(ColorRes.drawerHeader));
            int textColor = AppInfo.getColor(App.is(App.MY_TOP_DEALS) ? android.R.color.white : ColorRes.primaryForeground);
            nameView.setTextColor(textColor);
            emailView.setTextColor(textColor);
        }

        String email = AccountManager.getEmail();
        emailView.setText(email);
        // A null email hides the line instead of leaving an empty gap.
        emailView.setVisibility(email != null ? View.VISIBLE : View.GONE);

        if (avatarView != null && avatar) {
            ImageLoader loader = loadAvatar(AccountManager.getAvatar());
            loader.into(new ImageLoader.SuccessCallback() {
                @Override
                public void onError(Exception e) {
                    // When a logged-in user's avatar fails to load, it runs autoLogin and then
                    // retries with the avatar URL from afterwards; if that retry or the login
                    // fails, the default image is shown.
                    if (AccountManager.isLoggedIn() && AccountManager.getAvatar() != null) {
                        AccountManager.autoLogin(activity.getApplicationContext(), false, new AccountManager.AccountCallback() {
                            @Override
                            public boolean shouldShowSuccess() {
                                loadAvatar(AccountManager.getAvatar()).into(new ImageLoader.SuccessCallback() {
                                    @Override
                                    public void onError(Exception e) {
                                        loadAvatar(null).execute();
                                    }
                                });
                                return true;
                            }

                            @Override
                            public boolean shouldShowFailure() {
                                loadAvatar(null).execute();
                                return true;
                            }
                        });
                    } else {
                        loadAvatar(null).execute();
                    }
                }
            });
        }
        // Guests get an autoLogin when the header has no avatar view or no avatar URL, whether or
        // not the avatar was reloaded.
        if (AccountManager.isGuest() && (avatarView == null || AccountManager.getAvatar() == null)) {
            AccountManager.autoLogin(activity, true, null);
        }
    }

    /**
     * Loads the URL when one is given, or else a per-app default drawable. MONSTER_DEALZ and
     * MEIN_BABY_123 use a plain circle, and every other app uses the ambient circle, which reports
     * its colour back to onColorExtracted with the drawer header colour as its default.
     */
    private ImageLoader loadAvatar(String url) {
        ImageLoader loader;
        if (url != null) {
            ImageLoader.cancelTag(url);
            loader = new ImageLoader(url, avatarView);
        } else if (App.is(App.CHINA_GADGETS)) {
            loader = new ImageLoader(AccountManager.getUsername() == null ? DrawableResources.default_thumb_avatar_guest : DrawableResources.default_thumb_avatar_user, avatarView);
        } else if (App.is(App.MONSTER_DEALZ, App.MEIN_BABY_123)) {
            loader = new ImageLoader(DrawableResources.default_thumb_avatar_user, avatarView);
        } else {
            loader = new ImageLoader(DrawableResources.default_thumb, avatarView);
        }
        if (App.is(App.MONSTER_DEALZ, App.MEIN_BABY_123)) {
            return loader.transform(new CircleTransformation("avatar_circle"));
        } else {
            return loader.transform(new AmbientCircleTransformation("avatar_circle", this, AppInfo.getColor(ColorRes.drawerHeader)));
        }
    }

    /**
     * Tries the store app through the market scheme first, and opens the web store page if no
     * activity handles that intent.
     */
    private void openPlayStore(DrawerActivity activity, String pkg) {
        Action.OPEN_LINKED_APP.track();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            AppLogger.logDebugThrowable(e);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }
}
