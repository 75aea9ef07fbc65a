/*
 * SecondaryTextView that calls TypefaceHelper.applyFont with true from the onBeforeScale hook of
 * its parent classes.
 */
package de.calbezo.core.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import de.calbezo.core.ui.util.TypefaceHelper;

public class ButtonTextView extends SecondaryTextView {

    public ButtonTextView(Context context) {
        super(context);
    }

    public ButtonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ButtonTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Button, by contrast, passes false to the same applyFont call.
     */
    @Override
    protected void onBeforeScale() {
        TypefaceHelper.applyFont(this, true);
    }

}
