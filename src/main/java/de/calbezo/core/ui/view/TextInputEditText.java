/*
 * A Material TextInputEditText that applies the styled font through TypefaceHelper after each
 * superclass constructor finishes.
 */
package de.calbezo.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import de.calbezo.core.ui.util.TypefaceHelper;

public class TextInputEditText extends com.google.android.material.textfield.TextInputEditText {
	public TextInputEditText(Context context) {
		super(context);
		TypefaceHelper.applyStyledFont(this);
	}

	public TextInputEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypefaceHelper.applyStyledFont(this);
	}

	public TextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypefaceHelper.applyStyledFont(this);
	}
}
