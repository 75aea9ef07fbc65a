/*
 * Single observer for a downloaded assets body. On success it writes the body's byte stream to
 * AppStorage under the version passed at construction. On error it removes the stored
 * last-assets-update preference and logs the throwable.
 */
package de.calbezo.core.api.observers;

import de.calbezo.core.api.PreferenceKeys;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.AppStorage;
import de.calbezo.core.base.Preferences;

import io.reactivex.observers.DisposableSingleObserver;

import okhttp3.ResponseBody;

public class AssetsUpdateCallback extends DisposableSingleObserver<ResponseBody> {

    private final String version;

    public AssetsUpdateCallback(final String lVersion) {
        version = lVersion;
    }

    @Override
    public void onSuccess(final ResponseBody lResponseBody) {
        AppStorage.saveStream(lResponseBody.byteStream(), version);
    }

    @Override
    public void onError(final Throwable lThrowable) {
        Preferences.removeValue(PreferenceKeys.key_app_last_assets_update);
        AppLogger.logErrorThrowable(lThrowable);
    }
}
