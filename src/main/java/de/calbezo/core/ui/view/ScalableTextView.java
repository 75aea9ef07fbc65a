/*
 * Extends this package's TextView and, in every constructor, multiplies the text size set by the
 * superclass by the factor from getTextScale. The onBeforeScale hook is called after the size is
 * read and before the new size is set.
 */
package de.calbezo.core.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

public abstract class ScalableTextView extends TextView {
	public ScalableTextView(Context context) {
		super(context);
		applyScale();
	}

	/**
	 * Runs from the constructors, so subclass overrides of getTextScale and onBeforeScale execute
	 * before the subclass's own field initializers and must not rely on them.
	 */
	private void applyScale() {
		float size = getTextSize();
		onBeforeScale();
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size * getTextScale());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Clear an existing selection on touch down by setting the text again
		if (getSelectionStart() != getSelectionEnd()) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				CharSequence text = getText();
				setText(null);
				setText(text);
			}
		}

		return super.dispatchTouchEvent(event);
	}

	public ScalableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyScale();
	}

	public ScalableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyScale();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ScalableTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		applyScale();
	}

	protected abstract float getTextScale();

	protected void onBeforeScale() {
	}
}
