/*
 * Completable observer that only logs errors through AppLogger; completion is ignored.
 */
package de.calbezo.core.api.observers;

import de.calbezo.core.base.AppLogger;

public class ErrorLoggingSubscriber extends io.reactivex.observers.DisposableCompletableObserver {

    @Override
    public void onError(final Throwable lThrowable) {
        AppLogger.logErrorThrowable(lThrowable);
    }

    @Override
    public void onComplete() {

    }
}
