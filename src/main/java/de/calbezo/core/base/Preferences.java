package de.calbezo.core.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Lint's commit warning is silenced because the edit methods hand out editors that the caller must
 * commit or apply.
 */
@SuppressLint("CommitPrefEdits")
public final class Preferences {

    /**
     * Keyed by preferences name, with the null key holding the default preferences. A name is
     * present only after init or ensurePreferences has opened it.
     */
    private static final Map<String, SharedPreferences> preferencesCache = new HashMap<>();

    private static Config config;

    /**
     * @param config config
     */
    public static void setConfig(Config config) {
        // Must be set before init, or only the default preferences get opened.
        Preferences.config = config;
    }

    /**
     * @param context context;
     */
    public static synchronized void init(Context context) {
        // Preferences are opened through the application context, so none are tied to a
        // shorter-lived context.
        Context applicationContext = context.getApplicationContext();

        // Ensure default preferences
        ensurePreferences(null, applicationContext);

        // Ensure all named preferences
        if (config != null) {
            // Every name the config returns is opened now, so later lookups by that name find a
            // cached instance.
            for (String name : config.getSettingsKeys(applicationContext)) {
                ensurePreferences(name, applicationContext);
            }
        }
    }

    /**
     * @param name string
     * @return SharedPreferences
     */
    public static SharedPreferences getPreferences(String name) {
        // Returns null for a name that was never ensured. Every accessor below dereferences the
        // result, so init must run first.
        return preferencesCache.get(name);
    }


    /**
     * @return boolean
     */
    public static boolean isGridEnabled() {
        // Until the user sets the grid option, its value follows the tablet resource.
        return getBoolean(StringResources.key_basic_grid, AppInfo.getResources().getBoolean(ConfigResources.is_tablet));
    }

    /**
     * @return Preferences.isFontScaleAtLeast
     */
    public static boolean isLargeFont() {
        return isFontScaleAtLeast(1.15f);
    }

    /**
     * @return boolean
     */
    public static boolean isShowExpired() {
        return getBoolean(StringResources.key_basic_show_expired, true);
    }

    /**
     * @return boolean
     */
    public static boolean isHighDensity() {
        // DENSITY_DEVICE_STABLE exists only from Android N, so the version check must come first.
        // The method is true when the screen is drawn denser than the device default, e.g. after
        // the display size is enlarged.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                (DisplayMetrics.DENSITY_DEVICE_STABLE < AppInfo.getResources().getDisplayMetrics().densityDpi);
    }

    /**
     * Calling this again for a name is harmless. It opens each name at most once and shares a lock
     * with init.
     */
    public static synchronized void ensurePreferences(String name, Context context) {
        SharedPreferences preferences = preferencesCache.get(name);
        if (preferences == null) {
            preferences = openPreferences(name, context);
            preferencesCache.put(name, preferences);
        }
    }

    public static long getLong(int resKey) {
        return getLong(null, resKey);
    }

    public static String getString(int resKey) {
        return getString(null, resKey);
    }

    public static Set<String> getStringSet(int resKey) {
        return getStringSet(null, resKey);
    }

    public static void removeValue(int resKey) {
        removeValue(null, resKey);
    }

    public static String getString(String name, int resKey) {
        return getString(name, resKey, null);
    }

    public static Set<String> getStringSet(String name, int resKey) {
        // A missing key yields a new empty set, never null.
        return getPreferences(name).getStringSet(AppInfo.getResources().getString(resKey), new HashSet<String>());
    }

    public static void removeValue(String name, int resKey) {
        removeKey(name, AppInfo.getResources().getString(resKey));
    }

    /**
     * @param name string
     * @param resKey string
     * @return long
     */
    public static long getLong(String name, int resKey) {
        return getLong(name, resKey, 0);
    }

    /**
     * @param key String
     */
    public static void removeKey(String key) {
        removeKey(null, key);
    }

    /**
     * @return int
     */
    public static int getFontScalePercent() {
        // Order matters because the high-density cases must win. At scale 1.5, high density gives
        // 85 and otherwise 90. At 1.1, high density gives 100 and otherwise 104.
        if (Preferences.isHighDensity() && Preferences.isFontScaleAtLeast(1.5f))
            return 85;
        if (Preferences.isHighDensity() && Preferences.isFontScaleAtLeast(1.02f))
            return 100;
        if (Preferences.isFontScaleAtLeast(1.5f))
            return 90;
        if (Preferences.isFontScaleAtLeast(1.3f))
            return 100;
        if (Preferences.isFontScaleAtLeast(1.05f))
            return 104;
        // Scales below 1.05, or below 1.02 at high density, pass through truncated, e.g. 0.85
        // gives 85 and 1.03 gives 103.
        return (int) (AppInfo.getResources().getConfiguration().fontScale * 100);
    }

    /**
     * @return int
     */
    public static int getSystemFontScalePercent() {
        return (int) (AppInfo.getResources().getConfiguration().fontScale * 100);
    }

    /**
     * @return float
     */
    public static float getScale() {
        return getFontScalePercent() / 100.0f;
    }

    /**
     * @return float
     */
    public static float getScaleFactor() {
        // Enlargement is softened by a cube root, e.g. 1.04 gives about 1.013. Shrinking is
        // deepened instead, e.g. 0.85 gives 0.7225.
        float scale = Preferences.getScale();
        if (scale >= 1.0f) {
            return (float) Math.cbrt(scale);
        } else {
            return scale * 0.85f;
        }
    }

    /**
     * @return SharedPreferences.Editor
     */
    public static SharedPreferences.Editor edit() {
        return edit(null);
    }

    /**
     * @param resKey string
     * @return boolean
     */
    public static boolean contains(int resKey) {
        return contains(null, resKey);
    }

    /**
     * @param name string
     * @param resKey string
     * @return boolean
     */
    public static boolean contains(String name, int resKey) {
        // Reports whether the key is stored, not the boolean stored under it.
        return contains(name, AppInfo.getResources().getString(resKey));
    }

    /**
     * @param name string
     * @param context Context
     */
    public static synchronized SharedPreferences openPreferences(String name, Context context) {
        Context applicationContext = context.getApplicationContext();
        // A null name selects the default preferences. Any other string selects a private file of
        // that name.
        return name != null
                ? applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE)
                : PreferenceManager.getDefaultSharedPreferences(applicationContext);
    }

    /**
     * @param key String
     * @return boolean
     */
    public static boolean containsKey(String key) {
        return contains(null, key);
    }

    /**
     * @param name name
     * @param key String
     * @return boolean
     */
    public static boolean contains(String name, String key) {
        return getPreferences(name).contains(key);
    }

    /**
     * @return SharedPreferences
     */
    public static SharedPreferences getDefaultPreferences() {
        return getPreferences(null);
    }

    /**
     * @return boolean
     */
    public static boolean getBoolean(int resKey, boolean defaultValue) {
        return getBoolean((String) null, resKey, defaultValue);
    }

    /**
     * @param name String
     * @return SharedPreferences.Editor
     */
    public static SharedPreferences.Editor edit(String name) {
        return getPreferences(name).edit();
    }

    /**
     * Reads a boolean from the default preferences of the given context.
     *
     * @param context Context
     * @param resKey string
     * @param defaultValue boolean
     * @return boolean
     */
    public static boolean getBoolean(Context context, int resKey, boolean defaultValue) {
        // Reads straight from the given context without the cache, so it works before init.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(resKey), defaultValue);
    }

    /**
     * @param resKey string
     * @return int
     */
    public static int getInt(int resKey) {
        return getInt(null, resKey);
    }

    /**
     * @param name string
     * @param resKey string
     * @return boolean
     */
    public static boolean getBoolean(String name, int resKey, boolean defaultValue) {
        return getPreferences(name).getBoolean(AppInfo.getResources().getString(resKey), defaultValue);
    }

    /**
     * @param name name
     * @param resKey string
     * @return int
     */
    public static int getInt(String name, int resKey) {
        return getInt(name, resKey, 0);
    }

    /**
     * @param resKey string
     * @param defaultValue int
     * @return int
     */
    public static int getInt(int resKey, int defaultValue) {
        return getInt(null, resKey, defaultValue);
    }

    /**
     * @param name name
     * @param key String
     */
    public static void removeKey(String name, String key) {
        // commit writes synchronously on the calling thread. The same holds for every put method
        // below.
        edit(name).remove(key).commit();
    }

    /**
     * @param name name
     * @param resKey string
     * @param defaultValue int
     * @return int
     */
    public static int getInt(String name, int resKey, int defaultValue) {
        return getPreferences(name).getInt(AppInfo.getResources().getString(resKey), defaultValue);
    }

    /**
     * @param resKey string
     * @param value boolean
     */
    public static void putBoolean(int resKey, boolean value) {
        putBoolean(null, resKey, value);
    }

    /**
     * @param resKey string
     * @param defaultValue long
     * @return long
     */
    public static long getLong(int resKey, long defaultValue) {
        return getLong(null, resKey, defaultValue);
    }

    /**
     * @param name name
     * @param resKey string
     * @param value boolean
     */
    public static void putBoolean(String name, int resKey, boolean value) {
        edit(name).putBoolean(AppInfo.getResources().getString(resKey), value).commit();
    }

    /**
     * @param name name
     * @param resKey string
     * @param defaultValue long
     * @return long
     */
    public static long getLong(String name, int resKey, long defaultValue) {
        return getPreferences(name).getLong(AppInfo.getResources().getString(resKey), defaultValue);
    }

    /**
     * @param resKey string
     * @param value int
     */
    public static void putInt(int resKey, int value) {
        putInt(null, resKey, value);
    }

    /**
     * @param resKey string
     * @param defaultValue String
     * @return String
     */
    public static String getString(int resKey, String defaultValue) {
        return getString(null, resKey, defaultValue);
    }

    /**
     * @param name name
     * @param resKey string
     * @param value int
     */
    public static void putInt(String name, int resKey, int value) {
        edit(name).putInt(AppInfo.getResources().getString(resKey), value).commit();
    }

    /**
     * @param name name
     * @param resKey string
     * @param defaultValue String
     * @return String
     */
    public static String getString(String name, int resKey, String defaultValue) {
        return getPreferences(name).getString(AppInfo.getResources().getString(resKey), defaultValue);
    }

    /**
     * @param resKey string
     * @param value long
     */
    public static void putLong(int resKey, long value) {
        putLong(null, resKey, value);
    }

    public static <T> T getObject(int resKey, Class<T> cls) {
        return getObject(null, resKey, cls);
    }

    public static <T> T getObject(String name, int resKey, Class<T> cls) {
        return getObject(name, AppInfo.getResources().getString(resKey), cls);
    }

    /**
     * @param name name
     * @param resKey string
     * @param value long
     */
    public static void putLong(String name, int resKey, long value) {
        edit(name).putLong(AppInfo.getResources().getString(resKey), value).commit();
    }

    public static <T> T getObject(String key, Class<T> cls) {
        return getObject(null, key, cls);
    }

    /**
     * @param resKey string
     * @param value String
     */
    public static void putString(int resKey, String value) {
        putString(null, resKey, value);
    }

    /**
     * @param name String
     * @param resKey string
     * @param value String
     */
    public static void putString(String name, int resKey, String value) {
        edit(name).putString(AppInfo.getResources().getString(resKey), value).commit();
    }

    public static <T> T getObject(String name, String key, Class<T> cls) {
        try {
            // A missing key gives null. A value that fails to parse is logged and also gives null,
            // so callers cannot tell the two apart.
            String json = getPreferences(name).getString(key, null);
            return (json != null)
                    ? AppInfo.getGson().fromJson(json, cls)
                    : null;
        } catch (Exception e) {
            AppLogger.logErrorThrowable(e);
            return null;
        }
    }

    public static <T> T getObject(int resKey, TypeToken<T> typeToken) {
        return getObject(null, resKey, typeToken);
    }

    public static <T> T getObject(String name, int resKey, TypeToken<T> typeToken) {
        return getObject(name, AppInfo.getResources().getString(resKey), typeToken);
    }

    public static <T> T getObject(String key, TypeToken<T> typeToken) {
        return getObject(null, key, typeToken);
    }

    /**
     * @param resKey string
     * @param value Set
     */
    public static void putStringSet(int resKey, Set<String> value) {
        putStringSet(null, resKey, value);
    }

    public static <T> T getObject(String name, String key, TypeToken<T> typeToken) {
        try {
            // A missing key parses as "[]", so T must be a type Gson can build from a JSON array.
            return AppInfo.getGson().fromJson(getPreferences(name).getString(key, "[]"), typeToken.getType());
        } catch (Exception e) {
            AppLogger.logErrorThrowable(e);
            // This fallback runs outside the try, so if T cannot be read from "[]" the exception
            // reaches the caller.
            return AppInfo.getGson().fromJson("[]", typeToken.getType());
        }
    }

    /**
     * @param name name
     * @param resKey string
     * @param value Set
     */
    public static void putStringSet(String name, int resKey, Set<String> value) {
        edit(name).putStringSet(AppInfo.getResources().getString(resKey), value).commit();
    }

    public static <T> void putObject(int resKey, T value) {
        putObject(null, resKey, value);
    }

    public static <T> void putObject(String name, int resKey, T value) {
        putObject(name, AppInfo.getResources().getString(resKey), value);
    }

    public static <T> void putObject(String key, T value) {
        putObject(null, key, value);
    }

    public static <T> void putObject(String name, String key, T value) {
        // Gson serialises by the runtime class here, so generic element types are not recorded.
        // Use the TypeToken overload for those.
        edit(name).putString(key, AppInfo.getGson().toJson(value)).commit();
    }

    public static <T> void putObject(int resKey, T value, TypeToken<T> typeToken) {
        putObject(null, resKey, value, typeToken);
    }

    public static <T> void putObject(String name, int resKey, T value, TypeToken<T> typeToken) {
        putObject(name, AppInfo.getResources().getString(resKey), value, typeToken);
    }

    public static <T> void putObject(String key, T value, TypeToken<T> typeToken) {
        putObject(null, key, value, typeToken);
    }

    public static <T> void putObject(String name, String key, T value, TypeToken<T> typeToken) {
        edit(name).putString(key, AppInfo.getGson().toJson(value, typeToken.getType())).commit();
    }

    /**
     * @param scale float
     * @return boolean
     */
    public static boolean isFontScaleAtLeast(float scale) {
        // Inclusive, so a scale exactly equal to the threshold counts.
        return AppInfo.getResources().getConfiguration().fontScale >= scale;
    }

    /**
     * @param context context
     * @return ShakeListener.Sensitivity
     */
    public static ShakeListener.Sensitivity getShakeSensitivity(Context context) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(StringResources.key_basic_shake_sensitivity),
                context.getString(StringResources.settings_basic_shake_sensitivity_default));
        // valueOf throws unless the stored string, or the default resource, is exactly LOW, MEDIUM
        // or HIGH.
        return ShakeListener.Sensitivity.valueOf(value);
    }

    /**
     * Supplies the names of the preference files that init opens besides the default one.
     */
    public interface Config {
        /**
         * @param context context
         * @return Set
         */
        Set<String> getSettingsKeys(Context context);
    }
}
