/*
 * SecondaryTextView that styles itself with TypefaceHelper.applyAccentStyle and the gray color
 * resource in place of the inherited custom font.
 */
package de.calbezo.core.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import app.res.ColorResources;

import de.calbezo.core.ui.util.TypefaceHelper;

public class PlainSecondaryTextView extends SecondaryTextView {

    /**
     * Replaces the inherited applyCustomFont so that it applies the gray accent style.
     */
    @Override
    protected void applyCustomFont() {
        TypefaceHelper.applyAccentStyle(this, ColorResources.gray);
    }

    public PlainSecondaryTextView(Context context) {
        super(context);
        // The gray accent style is applied again once the superclass constructor has returned.
        TypefaceHelper.applyAccentStyle(this, ColorResources.gray);
    }

    public PlainSecondaryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypefaceHelper.applyAccentStyle(this, ColorResources.gray);
    }

    public PlainSecondaryTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypefaceHelper.applyAccentStyle(this, ColorResources.gray);
    }

    @TargetApi(21)
    public PlainSecondaryTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
