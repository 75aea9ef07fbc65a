/*
 * Binds one activity view from inside the constructor, so bindView runs before subclass field
 * initializers. A missing view is skipped, and NoSuchFieldError or ClassCastException is logged at
 * debug level.
 */
package de.calbezo.core.ui.base;

import android.app.Activity;
import android.view.View;

import de.calbezo.core.base.AppLogger;

public abstract class ViewBinder<V extends View> {
    public abstract int getViewId();
    public abstract void bindView(V view);
    public ViewBinder(Activity activity) {
        try {
            View view = activity.findViewById(getViewId());
            if (view != null) {
                bindView((V) view);
            }
        } catch (NoSuchFieldError | ClassCastException e) {
            AppLogger.logDebugThrowable(e);
        }
    }
}
