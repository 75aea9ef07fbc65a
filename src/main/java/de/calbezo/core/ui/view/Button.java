/*
 * Button that, outside the layout editor, applies the app font at construction and scales its text
 * size by Preferences.getScaleFactor.
 */
package de.calbezo.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.util.TypefaceHelper;

public class Button extends androidx.appcompat.widget.AppCompatButton {

    public Button(Context context) {
        super(context);
        applyScaledTextSize();
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyScaledTextSize();
    }

    public Button(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyScaledTextSize();
    }

    private void applyScaledTextSize() {
        if (isInEditMode()) {
            // not available in editor
            return;
        }
        // The size, in pixels, is read before the font is applied and is multiplied once. For
        // example, 14 px with a factor of 1.5 becomes 21 px.
        float textSize = getTextSize();
        TypefaceHelper.applyFont(this, false);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * Preferences.getScaleFactor());
    }

}
