// Stand-in for com.crashlytics.android.Crashlytics (Crashlytics SDK, not served by any Maven registry).
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "CrashlyticsCore";
    private static boolean disabled;

    /**
     * The stub writes only to logcat, while Crashlytics keeps messages and exceptions for its
     * crash reports.
     */
    public static void log(String msg) {
        if (!disabled) {
            Log.i(TAG, msg);
        }
    }

    public static void logException(Throwable throwable) {
        if (!disabled) {
            Log.e(TAG, "Crashlytics logged exception", throwable);
        }
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            disabled = core != null && core.isDisabled();
            return new Crashlytics();
        }
    }
}
