/*
 * A checkbox preference that passes every checked value it receives to
 * Action.setAnonymousTrackingEnabled after the superclass stores it. The constructors only pass
 * their arguments through.
 */
package de.calbezo.core.ui.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import de.calbezo.core.base.Action;

public class AnonymousTrackingCheckBoxPreference extends CheckBoxPreference {
    public AnonymousTrackingCheckBoxPreference(final Context context) {
        super(context);
    }

    @Override
    public void setChecked(final boolean checked) {
        super.setChecked(checked);

        // This runs on every setChecked call, even when the value is unchanged. That includes the
        // call the framework makes when it applies the persisted or default value, so tracking
        // follows the stored setting from the start.
        Action.setAnonymousTrackingEnabled(checked);
    }

    public AnonymousTrackingCheckBoxPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AnonymousTrackingCheckBoxPreference(final Context context, final AttributeSet attrs,
                                               final int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AnonymousTrackingCheckBoxPreference(final Context context, final AttributeSet attrs, final int defStyle,
                                               final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }
}
