/*
 * A SwitchCompat whose constructors apply the styled font and scale the text size by the
 * preference scale factor.
 */
package de.calbezo.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.SwitchCompat;

import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.util.TypefaceHelper;

public class Switch extends SwitchCompat {
	public Switch(Context context) {
		super(context);
		applyScaledTextSize();
	}

	private void applyScaledTextSize() {
		// The size is read before the font is applied, so the scaling starts from the size the
		// superclass set.
		float size = getTextSize();
		TypefaceHelper.applyStyledFont(this);
		setTextSize( TypedValue.COMPLEX_UNIT_PX, size * Preferences.getScaleFactor());
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyScaledTextSize();
	}

	public Switch(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyScaledTextSize();
	}
}
