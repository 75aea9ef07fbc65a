package de.calbezo.core.base;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends MutableLiveData<T> {

    private static final String TAG = "SingleLiveEvent";

    /**
     * Set by each setValue(T) and cleared by the first observer callback that sees it, so each value is
     * delivered once.
     */
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(LifecycleOwner owner, final Observer<? super T> observer) {

        if (hasActiveObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.");
        }

        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(T t) {
                // A value already consumed is not passed on again, e.g. when an observer becomes
                // active again.
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        });

    }

    @Override
    public void setValue(T t) {
        // Set before passing to super, so any callback it triggers finds the flag set.
        pending.set(true);
        super.setValue(t);
    }

    /**
     * Emits a null value to the observer.
     */
    public void sendEvent() {
        // Observers must accept a null value.
        setValue(null);
    }

}
