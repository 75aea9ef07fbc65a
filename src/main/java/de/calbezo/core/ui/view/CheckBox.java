/*
 * CheckBox that, outside the layout editor, applies TypefaceHelper's styled font at construction
 * and scales its text size by Preferences.getScaleFactor.
 */
package de.calbezo.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatCheckBox;

import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.util.TypefaceHelper;

public class CheckBox extends AppCompatCheckBox {

    public CheckBox(Context context) {
        super(context);
        applyScaledTextSize();
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyScaledTextSize();
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyScaledTextSize();
    }

    private void applyScaledTextSize() {
        if (isInEditMode()) {
            // not available in editor
            return;
        }
        // The current pixel size is multiplied once per construction. For example, 16 px with a
        // factor of 1.25 becomes 20 px.
        float textSize = getTextSize();
        TypefaceHelper.applyStyledFont(this);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * Preferences.getScaleFactor());
    }

}
