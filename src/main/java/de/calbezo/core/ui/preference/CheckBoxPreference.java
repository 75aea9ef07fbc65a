/*
 * A framework CheckBoxPreference that applies the app fonts to its row view when the row is
 * created. It calls TypefaceHelper.applyPreferenceFonts with the isTinted flag. The constructors
 * only pass their arguments through.
 */
package de.calbezo.core.ui.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import de.calbezo.core.ui.util.TypefaceHelper;

public class CheckBoxPreference extends android.preference.CheckBoxPreference {
    public CheckBoxPreference(final Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(final ViewGroup parent) {
        final View view = super.onCreateView(parent);
        // Runs only when a new row view is inflated, not on every rebind.
        TypefaceHelper.applyPreferenceFonts(view, isTinted());

        return view;
    }

    /**
     * Hook for subclasses. Returning true passes the tinted flag to the font helper.
     */
    protected boolean isTinted() {return false;}

    public CheckBoxPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The four-argument framework constructor exists only from Lollipop on, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CheckBoxPreference(final Context context, final AttributeSet attrs, final int defStyle,
                              final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }
}
