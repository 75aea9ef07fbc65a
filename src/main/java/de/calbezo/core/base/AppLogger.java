package de.calbezo.core.base;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/**
 * Static logger shared by the whole app. With debug mode on, every call writes to Logcat. With it
 * off, info, warning and debug calls are dropped, and only the error calls reach Crashlytics.
 */
public final class AppLogger {

    /**
     * Null until initialize or setTag runs.
     */
    private static String tag;
    private static boolean debugEnabled;

    /**
     * Initializes the logger
     *
     * @param context the application context
     */
    public static void initialize(final Context context) {
        // Set first so that any Logcat output from this point on carries the package name as its
        // tag.
        setTag(context.getPackageName());

        try {
            // Only the word "debug", in any letter case, turns debug mode on. Any other value, or
            // a failed lookup, leaves it off.
            debugEnabled = "debug".equalsIgnoreCase(context.getString(StringResources.COMPILE_MODE));
        } catch (final Exception e) {
            // Must be assigned before the Crashlytics setup below, because that setup reads
            // isDebugEnabled().
            debugEnabled = false;
            final CrashlyticsCore.Builder coreBuilder = new CrashlyticsCore.Builder();
            coreBuilder.disabled(isDebugEnabled());
            final Crashlytics.Builder crashlyticsBuilder = new Crashlytics.Builder();
            crashlyticsBuilder.core(coreBuilder.build());
            Fabric.with(context, new Kit[]{crashlyticsBuilder.build()});
            // Logged only after Crashlytics is set up. With debug mode now off, this goes to
            // Crashlytics.logException.
            AppLogger.logErrorThrowable(e);
            // Returning here also skips WebView debugging, which would need debug mode anyway.
            return;
        }

        final CrashlyticsCore.Builder coreBuilder = new CrashlyticsCore.Builder();
        coreBuilder.disabled(isDebugEnabled());
        final Crashlytics.Builder crashlyticsBuilder = new Crashlytics.Builder();
        crashlyticsBuilder.core(coreBuilder.build());
        Fabric.with(context, new Kit[]{crashlyticsBuilder.build()});

        // setWebContentsDebuggingEnabled is only available from KitKat (API 19) on.
        if (debugEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Sets the tag that should be used for all logging
     */
    public static void setTag(final String tag) {
        AppLogger.tag = tag;
    }

    /**
     * Returns whether debugging is enabled
     */
    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    //=================================================================================
    // INFO LOG MESSAGES
    //=================================================================================

    /**
     * Logs an information message
     *
     * @param message the message
     */
    public static void logInfo(final String message) {
        if (debugEnabled) {
            Log.i(tag, message);
        }
    }

    /**
     * Logs a throwable as an information message
     *
     * @param throwable the throwable containing the stack trace included in the message
     */
    public static void logInfoThrowable(final Throwable throwable) {
        if (debugEnabled && throwable != null) {
            Log.i(tag, throwable.getClass().getName(), throwable);
        }
    }

    //=================================================================================
    // WARNING LOG MESSAGES
    //=================================================================================

    /**
     * Logs a warning message with an additional throwable
     *
     * @param description the description text that should be added to the message
     * @param throwable   the throwable containing the stack trace included in the message
     */
    public static void logWarningWithMessage(final String description, final Throwable throwable) {
        if (debugEnabled && throwable != null) {
            Log.w(tag, description, throwable);
        }
    }

    /**
     * Logs an exception tried to be thrown but caught with a warning message
     *
     * @param throwable the exception that was caught
     */
    public static void logWarningThrowable(final Throwable throwable) {
        if (debugEnabled && throwable != null) {
            Log.w(tag, throwable.getClass().getName(), throwable);
        }
    }

    //=================================================================================
    // ERROR LOG MESSAGES
    //=================================================================================

    /**
     * Logs an error message
     *
     * @param message the error message
     */
    public static void logError(final String message) {
        // With debug mode off, the message is only added to the Crashlytics log. It is not
        // recorded as an exception.
        if (debugEnabled) {
            Log.e(tag, message);
        } else {
            Crashlytics.log(message);
        }
    }

    /**
     * Logs an error message with an additional throwable
     *
     * @param description the description text that should be added to the message
     * @param throwable   the throwable containing the stack trace included in the message
     */
    public static void logErrorWithMessage(final String description, final Throwable throwable) {
        // A null throwable drops the whole call in both modes, the description included.
        if (debugEnabled && throwable != null) {
            Log.e(tag, description, throwable);
        } else if (throwable != null) {
            // With debug mode off, the description and the stack trace are sent together as one
            // Crashlytics log entry.
            Crashlytics.log(description + "\n" + stackTraceOf(throwable));
        }
    }

    /**
     * Logs an error message from a throwable
     *
     * @param throwable the throwable containing the stack trace logged
     */
    public static void logErrorThrowable(final Throwable throwable) {
        // A null throwable is ignored in both modes.
        if (debugEnabled && throwable != null) {
            Log.e(tag, throwable.getClass().getName(), throwable);
        } else if (throwable != null) {
            Crashlytics.logException(throwable);
        }
    }

    /**
     * Provides you with a response containing a Stack Trace description of
     * the throwable
     *
     * @param throwable the throwable containing the stack trace to be returned
     * @return the full stack trace behind the error as a String
     */
    public static String stackTraceOf(final Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    //=================================================================================
    // DEBUG LOG MESSAGES
    //=================================================================================

    /**
     * Logs a debug message
     *
     * @param message the message
     */
    public static void logDebug(final String message) {
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }

    /**
     * Logs a throwable as a debug message
     *
     * @param throwable the throwable containing the stack trace included in the message
     */
    public static void logDebugThrowable(final Throwable throwable) {
        if (debugEnabled && throwable != null) {
            Log.d(tag, throwable.getClass().getName(), throwable);
        }
    }

    /**
     * Logs a debug message with an additional throwable
     *
     * @param description the description text that should be added to the message
     * @param throwable   the throwable containing the stack trace included in the message
     */
    public static void logDebugWithMessage(final String description, final Throwable throwable) {
        if (debugEnabled && throwable != null) {
            Log.d(tag, description, throwable);
        }
    }
}
