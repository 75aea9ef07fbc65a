/*
 * Text scale comes from Preferences.getScale, whereas SecondaryTextView uses getScaleFactor.
 */
package de.calbezo.core.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import de.calbezo.core.base.Preferences;

/**
 * A scalable text view using the primary text scale.
 */
public class PrimaryTextView extends ScalableTextView {

    /**
     * The layout editor gets 1.0, because preferences are not read there.
     */
    @Override
    protected float getTextScale() {
        return isInEditMode() ? 1.0f : Preferences.getScale();
    }

    public PrimaryTextView(Context context) {
        super(context);
    }

    public PrimaryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrimaryTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public PrimaryTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
