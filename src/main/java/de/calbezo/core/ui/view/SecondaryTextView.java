/*
 * ScalableTextView that scales text by Preferences.getScaleFactor, the same factor that Button and
 * CheckBox apply.
 */
package de.calbezo.core.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import de.calbezo.core.base.Preferences;

public class SecondaryTextView extends ScalableTextView {

    /**
     * The layout editor gets 1.0, because preferences are not read there.
     */
    @Override
    protected float getTextScale() {
        return isInEditMode() ? 1.0f : Preferences.getScaleFactor();
    }

    public SecondaryTextView(Context context) {
        super(context);
    }

    public SecondaryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SecondaryTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public SecondaryTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
