/*
 * Tiles the wrapped drawable over its own bounds at the wrapped drawable's intrinsic size, moving
 * that single drawable to each tile position in turn.
 */
package de.calbezo.core.ui.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.appcompat.graphics.drawable.DrawableWrapper;

public class RepeatingDrawable extends DrawableWrapper {
	private boolean drawing = true;

	/**
	 * Left empty so the wrapper's bounds are not passed on to the wrapped drawable; draw sets its
	 * bounds for each tile instead.
	 */
	@Override
	protected void onBoundsChange(Rect bounds) {
	}

	/**
	 * Initializes the wrapper.
	 *
	 * @param drawable Drawable to wrap
	 */
	public RepeatingDrawable(Drawable drawable) {
		super(drawable);
	}

	@Override
	public void draw(Canvas canvas) {
		// Cleared while tiling so that the setBounds calls on the wrapped drawable do not pass
		// invalidate or schedule requests on to the callback.
		drawing = false;

		Rect b = getBounds();
		Drawable d = getWrappedDrawable();
		// Intrinsic width and height must be positive, or the loops never move past the bounds.
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();

		for (int x = b.left; x < b.right + w - 1; x += w) {
			for (int y = b.top; y < b.bottom + h - 1; y += h) {
				d.setBounds(x, y, x + w, y + h);
				d.draw(canvas);
			}
		}

		drawing = true;
	}

	@Override
	public void invalidateDrawable(Drawable who) {
		if(drawing) {
			super.invalidateDrawable(who);
		}
	}

	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		if(drawing) {
			super.scheduleDrawable(who, what, when);
		}
	}

	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {
		if(drawing) {
			super.unscheduleDrawable(who, what);
		}
	}
}
