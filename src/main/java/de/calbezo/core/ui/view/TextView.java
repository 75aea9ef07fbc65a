/*
 * An AppCompatTextView that applies the styled font unless the layout turns it off, clears an
 * existing selection when a touch begins, and turns a negative selection on spannable text into a
 * selection of the whole text. The constructor without attributes always applies the font; the
 * others read the useCustomFont attribute first.
 */
package de.calbezo.core.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import res.core.values.generated.StyleableRes;

import de.calbezo.core.ui.util.TypefaceHelper;

public class TextView extends AppCompatTextView {
    public TextView(Context context) {
        super(context);
        applyCustomFont();
    }

    private void applyFontAttribute(Context context, AttributeSet attrs) {
        boolean applyFont = true;

        // When there are no attributes, or the attribute is absent, the font is applied by
        // default.
        if(attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, StyleableRes.TextView);

            try {
                applyFont = ta.getBoolean(StyleableRes.TextView_useCustomFont, true);
            }
            finally {
                // Recycled in finally so the TypedArray is released even if reading the attribute
                // throws.
                ta.recycle();
            }
        }

        if(applyFont) {
            applyCustomFont();
        }
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontAttribute(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFontAttribute(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        applyFontAttribute(context, attrs);
    }

    /**
     * Protected so subclasses can change or suppress how the font is applied; the constructors
     * call it.
     */
    protected void applyCustomFont() {
        TypefaceHelper.applyStyledFont(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Clear an existing selection on touch down by setting the text again
        if (getSelectionStart() != getSelectionEnd()) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Setting null and then the same text again drops the selection before the touch
                // is passed to the superclass.
                CharSequence text = getText();
                setText(null);
                setText(text);
            }
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // An invalid selection on spannable text selects the whole text
        if ((selStart < 0 || selEnd < 0) && getText() instanceof Spannable) {
            Selection.setSelection((Spannable)getText(), 0, getText().length());
        } else {
            super.onSelectionChanged(selStart, selEnd);
        }
    }
}
