package de.calbezo.core.api.observers;

import de.calbezo.core.base.ErrorLogger;

/**
 * Logs every error passed to it and does nothing in the no-argument callback.
 */
public class ErrorLoggingSubscriber extends e.b.v.a_2 {

    @Override
    public void a(final Throwable lThrowable) {
        ErrorLogger.logErrorThrowable(lThrowable);
    }

    @Override
    public void a() {

    }
}
