/*
 * Keeps the signed-in account in shared preferences and runs register, reset-password and login
 * requests through Api. Every per-user value is stored under a key prefix of "USER_" plus the
 * current country code, so each country holds its own account and logout can wipe one country by
 * prefix. login writes the session as an AccessToken object and the user fields in one commit, and
 * autoLogin replays a stored refresh token or stored credentials. A static loggingIn flag allows
 * one login request at a time, and a single static Listener hears logout and, on request, login.
 */
package de.calbezo.core.api.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import de.calbezo.core.api.Api;
import de.calbezo.core.api.App;
import de.calbezo.core.api.Callback;
import de.calbezo.core.api.PreferenceKeys;
import de.calbezo.core.api.model.AccessToken;
import de.calbezo.core.api.request.CreateSessionRequest;
import de.calbezo.core.api.request.CreateUserRequest;
import de.calbezo.core.api.request.ResetPasswordRequest;
import de.calbezo.core.api.response.SessionResponse;
import de.calbezo.core.api.response.SuccessResponse;
import de.calbezo.core.api.response.UserResponse;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.Encryptor;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.base.ToastUtils;

import java.util.UUID;

@SuppressLint({"CommitPrefEdits"})
public final class AccountManager {
    // Only one listener; each setListener call replaces it, and it may be null, so every use
    // checks first.
    private static Listener listener;
    // True while a login request is in flight; login ignores new calls until onSuccess or
    // beforeFailure sets it back to false.
    private static boolean loggingIn;

    // login shows its own success toast or fallback message only when the matching method returns
    // true; register and resetPassword ignore the returned value.
    public interface AccountCallback {
        boolean shouldShowSuccess();

        boolean shouldShowFailure();
    }

    public interface Listener {
        void onLogout();

        void onLogin();
    }

    // Like the other string getters, reads a key made of the country prefix plus a string resource
    // and returns null when it is absent.
    public static String getAvatar() {
        return Preferences.getDefaultPreferences().getString(getUserKeyPrefix() + AppInfo.getResources().getString(PreferenceKeys.key_avatar), null);
    }

    public static String getChatJwtToken() {
        return Preferences.getDefaultPreferences().getString(getUserKeyPrefix() + AppInfo.getResources().getString(PreferenceKeys.key_chat_jwt_token), null);
    }

    // Reads back the AccessToken that saveSession stored under the prefixed session key.
    public static AccessToken getSession() {
        return Preferences.getObject(getUserKeyPrefix() + AppInfo.getResources().getString(PreferenceKeys.key_session), AccessToken.class);
    }

    public static String getEmail() {
        return Preferences.getDefaultPreferences().getString(getUserKeyPrefix() + AppInfo.getResources().getString(PreferenceKeys.key_email), null);
    }

    public static String getJwtId() {
        // The key is built from the resource id itself, not its string value
        String string = Preferences.getDefaultPreferences().getString(getUserKeyPrefix() + PreferenceKeys.key_jwt_id, "");
        // An empty or absent id is replaced by a new random UUID, written with apply(), so later
        // calls in the same country return that id until logout removes the prefixed keys.
        if (TextUtils.isEmpty(string)) {
            String uuid = UUID.randomUUID().toString();
            Preferences.edit().putString(getUserKeyPrefix() + PreferenceKeys.key_jwt_id, uuid).apply();
            return uuid;
        }
        return string;
    }

    public static String getLoginName() {
        return Preferences.getDefaultPreferences().getString(getUserKeyPrefix() + AppInfo.getResources().getString(PreferenceKeys.key_login_name), null);
    }

    public static String getPassword() {
        String string = Preferences.getDefaultPreferences().getString(getUserKeyPrefix() + AppInfo.getResources().getString(PreferenceKeys.key_password), null);
        // The stored value goes through Encryptor with two prefixed length keys; login stores it
        // through encryptPassword with the same two keys.
        return decryptPassword(string);
    }

    private static String decryptPassword(String str) {
        return Encryptor.decrypt(str, getUserKeyPrefix() + AppInfo.getResources().getString(PreferenceKeys.key_password_length), getUserKeyPrefix() + AppInfo.getResources().getString(PreferenceKeys.key_password_encoded_length));
    }

    private static String encryptPassword(String str) {
        return Encryptor.encrypt(str, getUserKeyPrefix() + AppInfo.getResources().getString(PreferenceKeys.key_password_length), getUserKeyPrefix() + AppInfo.getResources().getString(PreferenceKeys.key_password_encoded_length));
    }

    // For a country code of "DE" this gives "USER_DE_"; switching country points every getter and
    // setter at a different, possibly empty, set of keys.
    public static String getUserKeyPrefix() {
        StringBuilder sb = new StringBuilder();
        sb.append("USER_");
        sb.append(CountryManager.getCurrentCountryCode());
        sb.append("_");
        return sb.toString();
    }

    // Reads the session twice; returns its refresh token, or null when no session is stored.
    public static String getSessionToken() {
        if (getSession() != null) {
            return getSession().getRefreshToken();
        }
        return null;
    }

    // Returns the stored session's id, or null; isGuest and isLoggedIn both decide on this value.
    public static String getRefreshToken() {
        if (getSession() != null) {
            return getSession().getId();
        }
        return null;
    }

    // Returns 0 when no user id is stored.
    public static long getUserId() {
        return Preferences.getDefaultPreferences().getLong(getUserKeyPrefix() + AppInfo.getResources().getString(PreferenceKeys.key_user_id), 0L);
    }

    public static String getUsername() {
        return Preferences.getDefaultPreferences().getString(getUserKeyPrefix() + AppInfo.getResources().getString(PreferenceKeys.key_username), null);
    }

    // Falls back to the guest string resource when the username is null or empty.
    public static String getDisplayName() {
        String username = getUsername();
        return TextUtils.isEmpty(username) ? AppInfo.getResources().getString(PreferenceKeys.guest) : username;
    }

    public static boolean isGuest() {
        // TextUtils.equals(x, null) is true only when x is null, so this is always the opposite of
        // isLoggedIn().
        return TextUtils.equals(getRefreshToken(), null);
    }

    public static boolean isLoggingIn() {
        return loggingIn;
    }

    public static boolean isLoggedIn() {
        return getRefreshToken() != null;
    }

    public static void setListener(Listener listener) {
        AccountManager.listener = listener;
    }

    // Stores the whole AccessToken as one object under the prefixed session key.
    public static void saveSession(AccessToken accessToken) {
        Preferences.putObject(getUserKeyPrefix() + AppInfo.getResources().getString(PreferenceKeys.key_session), accessToken);
    }

    public static void setChatJwtToken(String str) {
        // A null token removes the key instead of storing null; the write goes through apply(), so
        // it finishes asynchronously.
        if (str != null) {
            Preferences.edit().putString(getUserKeyPrefix() + AppInfo.getResources().getString(PreferenceKeys.key_chat_jwt_token), str).apply();
        } else {
            Preferences.edit().remove(getUserKeyPrefix() + AppInfo.getResources().getString(PreferenceKeys.key_chat_jwt_token)).apply();
        }
    }

    public static void setEmail(String str) {
        // Unlike setChatJwtToken this uses commit(), so the change is written by the time the
        // method returns; null removes the key.
        if (str != null) {
            Preferences.edit().putString(getUserKeyPrefix() + AppInfo.getResources().getString(PreferenceKeys.key_email), str).commit();
        } else {
            Preferences.edit().remove(getUserKeyPrefix() + AppInfo.getResources().getString(PreferenceKeys.key_email)).commit();
        }
    }

    public static void setUsername(String str) {
        // Same rule as setEmail: null removes the key, and commit() writes it before the method
        // returns.
        if (str != null) {
            Preferences.edit().putString(getUserKeyPrefix() + AppInfo.getResources().getString(PreferenceKeys.key_username), str).commit();
        } else {
            Preferences.edit().remove(getUserKeyPrefix() + AppInfo.getResources().getString(PreferenceKeys.key_username)).commit();
        }
    }

    // accountCallback must be non-null here. On failure only shouldShowFailure is called and its
    // result is ignored; on success the REGISTER action is tracked, a toast is shown and
    // shouldShowSuccess is called. Registering does not log the user in.
    public static void register(Context context, final String username, final String email, final String password, final AccountCallback accountCallback) {
        Api.execute(new CreateUserRequest(username, email, password), new Callback<UserResponse>(context, PreferenceKeys.app_error_register) {
            @Override
            protected void beforeFailure(com.octo.android.robospice.persistence.exception.SpiceException exception) {
                accountCallback.shouldShowFailure();
            }

            @Override
            public void onSuccess(UserResponse userResponse) {
                Action.REGISTER.track();
                showToastResource(PreferenceKeys.success_register);
                accountCallback.shouldShowSuccess();
            }
        });
    }

    public static void resetPassword(Context context, String str, final AccountCallback accountCallback) {
        Api.execute(new ResetPasswordRequest(str), new Callback<SuccessResponse>(context, PreferenceKeys.app_error_reset_password) {
            @Override
            protected void beforeFailure(com.octo.android.robospice.persistence.exception.SpiceException exception) {
                accountCallback.shouldShowFailure();
            }

            @Override
            public void onSuccess(SuccessResponse successResponse) {
                // A null response or one reporting no success counts as a failure: the fallback
                // message is shown and shouldShowFailure is called.
                if (successResponse == null || !successResponse.getSuccess()) {
                    showFallbackMessage();
                    accountCallback.shouldShowFailure();
                    return;
                }
                showToastResource(PreferenceKeys.success_reset_password);
                accountCallback.shouldShowSuccess();
            }
        });
    }

    public static void logout(Context context) {
        // Pending requests are stopped before any account keys are removed.
        Api.stop();
        Action.LOGOUT.track();
        Action.setUserProperty("logged_in", false);
        SharedPreferences.Editor edit = Preferences.edit();
        // Removes every key under the current country prefix, including session, password and jwt
        // id; accounts stored for other countries stay.
        for (String str : Preferences.getDefaultPreferences().getAll().keySet()) {
            if (str.startsWith(getUserKeyPrefix())) {
                edit.remove(str);
            }
        }
        // Submission and comment drafts are stored without the prefix, so they are removed by
        // name; this commit() writes them together with the prefixed removals above.
        edit.remove(AppInfo.getResources().getString(PreferenceKeys.key_submit_title)).remove(AppInfo.getResources().getString(PreferenceKeys.key_submit_description)).remove(AppInfo.getResources().getString(PreferenceKeys.key_submit_category)).remove(AppInfo.getResources().getString(PreferenceKeys.key_submit_image)).remove(AppInfo.getResources().getString(PreferenceKeys.key_submit_url)).remove(AppInfo.getResources().getString(PreferenceKeys.key_submit_price)).remove(AppInfo.getResources().getString(PreferenceKeys.key_submit_price_comparison)).remove(AppInfo.getResources().getString(PreferenceKeys.key_submit_expiration_date)).remove(AppInfo.getResources().getString(PreferenceKeys.key_submit_consultation_title)).remove(AppInfo.getResources().getString(PreferenceKeys.key_submit_consultation_description)).remove(AppInfo.getResources().getString(PreferenceKeys.key_submit_consultation_category)).remove(AppInfo.getResources().getString(PreferenceKeys.key_comment_reply)).remove(AppInfo.getResources().getString(PreferenceKeys.key_comment_text)).remove(AppInfo.getResources().getString(PreferenceKeys.key_comment_image)).commit();
        // For MY_TOP_DEALS the cached favorites key and favorites posts are removed as well.
        if (App.is(App.MY_TOP_DEALS)) {
            Preferences.removeKey(ContentDao.favoritesKey("favorites"));
            ContentDao.removePosts("favorites");
        }
        ToastUtils.showToastResource(context, PreferenceKeys.success_logout);
        // The listener is copied into a local before the null check and the call.
        Listener currentListener = listener;
        if (currentListener != null) {
            currentListener.onLogout();
        }
    }

    // z is passed on as showLoginNotification. With a stored refresh token, login uses it together
    // with the stored login name and password, either of which may be null. Without one, both
    // login name and password are required; if either is missing, no request is sent and only
    // shouldShowFailure is called.
    public static void autoLogin(Context context, boolean z, AccountCallback accountCallback) {
        String loginName = getLoginName();
        String password = getPassword();
        AccessToken session = getSession();
        if (session == null || session.getRefreshToken() == null) {
            if (loginName == null || password == null) {
                if (accountCallback != null) {
                    accountCallback.shouldShowFailure();
                }
            } else {
                login(context, z, null, loginName, password, accountCallback);
            }
        } else {
            login(context, z, session.getRefreshToken(), loginName, password, accountCallback);
        }
    }

    public static void login(final Context context, final boolean showLoginNotification, final String sessionToken, final String loginName, final String password, final AccountCallback accountCallback) {
        // When a login is already running, the call does nothing: no request is sent and no
        // callback is made.
        if (!isLoggingIn()) {
            loggingIn = true;
            // A null sessionToken means a login by name and password; a non-null one refreshes the
            // existing session.
            Api.execute(new CreateSessionRequest(sessionToken, loginName, password), new Callback<SessionResponse>(context, PreferenceKeys.app_error_login) {
                @Override
                public void onSuccess(SessionResponse sessionResponse) {
                    // A success without a session id or user counts as failure; the fallback
                    // message shows when there is no callback or shouldShowFailure returns true.
                    if (TextUtils.isEmpty(sessionResponse.getSessionId()) || sessionResponse.getUser() == null) {
                        AccountCallback callback = accountCallback;
                        if (callback == null || callback.shouldShowFailure()) {
                            showFallbackMessage();
                        }
                    } else {
                        // A login by name stops pending requests before the new session and user
                        // fields are stored under the prefix. A session refresh keeps them, so
                        // requests that failed on the old session are resent (AuthenticationPolicy).
                        if (sessionToken == null) {
                            Api.stop();
                        }
                        long userId = sessionResponse.getUser().getUserId();
                        AccountManager.saveSession(new AccessToken(sessionResponse));
                        // After saveSession, user id, login name, encrypted password, display
                        // name, email and avatar are written in one commit under the prefix.
                        Preferences.edit().putLong(AccountManager.getUserKeyPrefix() + AppInfo.getResources().getString(PreferenceKeys.key_user_id), userId).putString(AccountManager.getUserKeyPrefix() + AppInfo.getResources().getString(PreferenceKeys.key_login_name), loginName).putString(AccountManager.getUserKeyPrefix() + AppInfo.getResources().getString(PreferenceKeys.key_password), AccountManager.encryptPassword(password)).putString(AccountManager.getUserKeyPrefix() + AppInfo.getResources().getString(PreferenceKeys.key_username), sessionResponse.getUser().getDisplayName()).putString(AccountManager.getUserKeyPrefix() + AppInfo.getResources().getString(PreferenceKeys.key_email), sessionResponse.getUser().getEmail()).putString(AccountManager.getUserKeyPrefix() + AppInfo.getResources().getString(PreferenceKeys.key_avatar), sessionResponse.getUser().getAvatar()).commit();
                        // For MY_TOP_DEALS the cached favorites posts are removed after the new
                        // account is stored.
                        if (App.is(App.MY_TOP_DEALS)) {
                            ContentDao.removePosts("favorites");
                        }
                        // onLogin fires only when showLoginNotification is true and a listener is
                        // set.
                        if (AccountManager.listener != null && showLoginNotification) {
                            AccountManager.listener.onLogin();
                        }
                        AccountCallback callback = accountCallback;
                        // The success toast shows when there is no callback or shouldShowSuccess
                        // returns true.
                        if (callback == null || callback.shouldShowSuccess()) {
                            showToastResource(PreferenceKeys.success_login);
                        }
                    }
                    // Set back to false after either branch, so the next login can start.
                    AccountManager.loggingIn = false;
                }

                @Override
                protected void beforeFailure(com.octo.android.robospice.persistence.exception.SpiceException exception) {
                    // On request failure the callback's result is ignored; the flag is also set
                    // back to false here.
                    AccountCallback callback = accountCallback;
                    if (callback != null) {
                        callback.shouldShowFailure();
                    }
                    AccountManager.loggingIn = false;
                }
            });
        }
    }
}
