/*
 * Holds process-wide app state in static fields that init fills from the Application: the
 * ANDROID_ID setting, the package name, a Gson instance and the Resources that the resource
 * helpers here read. init also sets up AppLogger, Preferences and AppStorage, and registers a
 * lifecycle tracker. The tracker keeps the stored Resources pointing at the current activity's and
 * counts started activities to report session start, screens and session end to Action. The other
 * static methods derive version, locale, user agent, bar heights, colors and drawables from that
 * state, so init must run first; before it the getters return null.
 */
package de.calbezo.core.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;

import java.text.Collator;
import java.util.Locale;

public final class AppInfo {

    /**
     * Returned by getUserAgent when there is no context or the version lookup fails.
     */
    public static final String defaultUserAgent = "Example-App-android";
    /**
     * Built once for the default locale at class load; it does not follow later changes to
     * getLocale.
     */
    public static final Collator collator = Collator.getInstance();

    private static String androidId;
    private static String packageName;
    private static Resources resources;
    private static Gson gson;
    /**
     * Number of activities between onStart and onStop; reset to 0 by init.
     */
    private static int activityCount;

    private static class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Points the shared Resources at the new activity before Preferences is initialised
            // with that activity.
            updateResources(activity);
            Preferences.init(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            updateResources(activity);
            activityCount++;
            // The first start moves the count from 0 to 1 and opens a session. Going from A to B
            // starts B before A stops, so the count goes 1→2→1 and B is tracked as a screen, not
            // as a new session.
            if (activityCount == 1) {
                Action.trackSessionStart(activity.getClass().getName());
            } else {
                Action.trackScreen(activity.getClass().getName());
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            updateResources(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Falls back to the application context's Resources between this pause and the next
            // onActivityResumed.
            refreshResources(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;
            // Only the stop of the last started activity ends the session.
            if (activityCount == 0) {
                Action.trackSessionEnd();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}
    }

    public static int getVersionCode(Context context) {
        try {
            // Looks up the stored package name, so init must have run; the context only supplies
            // the PackageManager.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.logErrorThrowable(e);
            // 0 marks a failed lookup, which getUserAgent treats as "no version".
            return 0;
        }
    }

    public static Locale getLocale() {
        // On API 24 and later the first entry of the locale list is used; older versions have only
        // the single locale field. Both read whichever Resources is currently stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getResources().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            return getResources().getConfiguration().locale;
        }
    }

    public static int getStatusBarHeight() {
        // Below Lollipop 0 is returned without any lookup.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? getDimensionByName("status_bar_height", 24) : 0;
    }

    public static Gson getGson() {
        return gson;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static Resources getResources() {
        return resources;
    }

    public static String getAndroidId() {
        return androidId;
    }

    @SuppressLint("HardwareIds")
    public static void init(Application application, Gson gson, Preferences.Config config) {
        // The session counter starts from zero for the tracker registered below.
        activityCount = 0;
        AppInfo.androidId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        AppInfo.packageName = application.getPackageName();
        // Resources and the package name are stored before the other initialisers run, so the
        // getters above already work during them.
        updateResources(application);
        AppLogger.initialize(application);
        Preferences.setConfig(config);
        Preferences.init(application);
        AppStorage.init(application);
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        // A null Gson falls back to a default instance; it is assigned last, so getGson returns
        // null until init has finished.
        AppInfo.gson = gson != null ? gson : new Gson();
    }

    public static String getUserAgent(Context context) {
        if (context != null) {
            int versionCode = getVersionCode(context.getApplicationContext());
            String versionName = getVersionName(context.getApplicationContext());
            // Both fallback values count as failure: versionCode 0 and the "unknown" name from
            // getVersionName.
            if (versionCode > 0 && !TextUtils.equals(versionName, "unknown")) {
                // For example, versionName 1.2 with code 12 gives "pkg/1.2 (build: 12; locale:
                // de_DE; android: 13; device model: …)", where pkg is the context's package name.
                return getPackageName(context.getApplicationContext()) + "/" + versionName + " (build: " + versionCode + "; locale: " + getLocale() + "; android: " + Build.VERSION.RELEASE + "; device model: " + Build.MODEL + ")";
            }
        }
        return defaultUserAgent;
    }

    public static String getDeviceInfo(Context context) {
        // Reports the version code only, not the version name, with line breaks between the
        // fields.
        return "App: " + getPackageName(context) + "\nApp-Version: " + getVersionCode(context) + "\nLocale " + getLocale() + "\n\nAndroid Release: " + Build.VERSION.RELEASE + " (Incremental:" + Build.VERSION.INCREMENTAL + ", Codename: " + Build.VERSION.CODENAME + ")\nSDK Version: " + Build.VERSION.SDK_INT + "\n\nDevice: " + Build.DEVICE + "\nModel: " + Build.MODEL;
    }

    public static int getNavigationBarHeight(Context context) {
            // Below Lollipop 0 is returned without touching the display.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return 0;
            }
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            display.getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            // Real metrics cover the whole display and getMetrics only the app's area, so a
            // smaller app area in either direction counts as a navigation bar. For example,
            // 1080x2400 real against 1080x2274 differs by 126, and the system's
            // navigation_bar_height is returned, not the 126 itself; if that dimen is absent the
            // fallback is 56 dp.
            return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0 ? getDimensionByName("navigation_bar_height", 56) : 0;
    }

    public static void updateResources(Context context) {
        // Only a non-null Resources that differs from the stored one replaces it.
        if (context != null && context.getResources() != null && resources != context.getResources()) {
            AppInfo.resources = context.getResources();
        }
    }

    public static float getAspectRatio() {
        float width = getResources().getDisplayMetrics().widthPixels;
        float height = getResources().getDisplayMetrics().heightPixels;
        // Long side over short side, so the result is at least 1 in either orientation; 1080x2400
        // gives 2400/1080 ≈ 2.22.
        return Math.max(width, height) / Math.min(width, height);
    }

    // Switches to the resources of the application context
    public static void refreshResources(Context context) {
        updateResources(context.getApplicationContext());
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.logErrorWithMessage("Unknown app version name", e);
            // The "unknown" sentinel is what getUserAgent compares against.
            return "unknown";
        }
    }

    public static String getHexColor(int id) {
        return toHexString(getColor(id));
    }

    // The alpha channel is dropped
    public static String toHexString(int argb) {
        // The 0xFFFFFF mask keeps the RGB bits and %06X pads to six upper-case digits, so
        // 0x800000FF becomes #0000FF.
        return String.format("#%06X", (0xFFFFFF & argb));
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static void hideKeyboard(Activity activity) {
        // Without a focused view there is no window token to pass, so nothing is done.
        if (activity != null && activity.getWindow() != null && activity.getWindow().getCurrentFocus() != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getWindow().getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static int getDimensionByName(String name, int defaultResourceDp) {
        // getIdentifier searches the platform's own dimens and returns 0 when none has this name,
        // which selects the dp fallback.
        int navbarResourceId = getResources().getIdentifier(name, "dimen", "android");
        // The fallback scales dp by density and truncates, e.g. 24 dp at density 2.75 gives 66 px.
        return navbarResourceId > 0 ?
                getResources().getDimensionPixelSize(navbarResourceId) : (int) (defaultResourceDp * getResources().getDisplayMetrics().density);
    }

    public static int getColor(int colorResId) {
        // A null theme resolves the color without theme attributes.
        return androidx.core.content.res.ResourcesCompat.getColor(getResources(), colorResId, null);
    }

    public static Drawable getDrawable(int id, Resources.Theme theme) {
        Drawable drawable = null;
        try {
            // A NotFoundException from the vector attempt is logged at debug level only.
            drawable = androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(getResources(), id, theme);
        } catch (Resources.NotFoundException e) {
            AppLogger.logDebugThrowable(e);
        }
        // A null or failed vector attempt falls back to ResourcesCompat.getDrawable, which loads
        // other drawable types.
        if (drawable == null) {
            drawable = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), id, theme);
        }
        return drawable;
    }
}
