/*
 * A preference category whose title is recolored, given the styled font and scaled by the app's
 * scale factor each time its header view is created.
 */
package de.calbezo.core.ui.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res.ColorResources;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.util.TypefaceHelper;

public class PreferenceCategory extends android.preference.PreferenceCategory {
    public PreferenceCategory(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(final ViewGroup parent) {
        final View root = super.onCreateView(parent);

        final TextView titleView = root.findViewById(android.R.id.title);

        // getTextSize returns pixels, which is why COMPLEX_UNIT_PX is used below. Scaling starts
        // from the freshly inflated size, so it does not compound across calls. Example: 42px at a
        // factor of 1.25 becomes 52.5px.
        final float size = titleView.getTextSize();
        titleView.setTextColor(AppInfo.getColor(ColorResources.title));
        TypefaceHelper.applyStyledFont(titleView);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * Preferences.getScaleFactor());

        return root;
    }

    public PreferenceCategory(final Context context) {
        super(context);
    }

    public PreferenceCategory(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
}
