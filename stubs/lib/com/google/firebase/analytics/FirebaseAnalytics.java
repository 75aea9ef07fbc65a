// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics, not served by any Maven registry).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FA";
    private static FirebaseAnalytics instance;
    private boolean collectionEnabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /**
     * The stub only writes to logcat, while Firebase Analytics stores the event and uploads it.
     */
    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            Log.v(TAG, "Logging event: " + name + ", params: " + params);
        }
    }

    public void setUserId(String id) {
        Log.v(TAG, "Setting user id: " + id);
    }

    public void setUserProperty(String name, String value) {
        Log.v(TAG, "Setting user property: " + name + "=" + value);
    }

    public static class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_NAME = "item_name";
    }
}
