package de.calbezo.core.api.observers;

import de.calbezo.core.api.PreferenceKeys;
import de.calbezo.core.base.AppStorage;
import de.calbezo.core.base.ErrorLogger;
import de.calbezo.core.base.Preferences;

import e.b.v.c_2;

import okhttp3.c0;

/**
 * Saves a downloaded asset body under the version given to the constructor.
 */
public class AssetsUpdateCallback extends c_2<c0> {

    private final String version;

    public AssetsUpdateCallback(final String lVersion) {
        version = lVersion;
    }

    @Override
    public void b(final c0 lResponseBody) {
        AppStorage.saveStream(lResponseBody.a(), version);
    }

    @Override
    public void a(final Throwable lThrowable) {
        // After a failed download the last-update key is cleared, so no successful update stays
        // recorded.
        Preferences.removeValue(PreferenceKeys.key_app_last_assets_update);
        ErrorLogger.logErrorThrowable(lThrowable);
    }
}
