package de.calbezo.core.ui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Helper class to deal with dynamically showing and hiding the keyboard on scenarios where Android is not capable of properly resizing the
 * screen, making possibly clickable stuff impossible to reach by the user.
 */
public class KeyboardUtil {

	private static final int KEYBOARD_HEIGHT_DP  = 128;
	private static final int POST_M_VISIBLE_DP   = 24;
	private static final int PRE_M_VISIBLE_DP    = 25;
	private View             decorView;
	private View             paddedView;
	/**
	 * Pads paddedView by the height hidden below the visible frame, but only once that height
	 * reaches KEYBOARD_HEIGHT_DP.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override public void onGlobalLayout() {
			final Rect currentFrame = new Rect();
			decorView.getWindowVisibleDisplayFrame(currentFrame);
			final float density    = decorView.getResources().getDisplayMetrics().density;
			final int   totalHeight = paddedView.getBottom();
			final int linesTotalHeight;
			// With a large top inset only the bottom edge counts. Otherwise the frame top is
			// subtracted as well.
			if (hasLargeTopInset(currentFrame.top, density)) {
				linesTotalHeight = totalHeight - currentFrame.bottom;
			} else {
				linesTotalHeight = totalHeight - currentFrame.bottom - currentFrame.top;
			}

			// The threshold is in pixels: 128 dp at density 2 is 256 px. A smaller gap clears the
			// padding.
			if (linesTotalHeight >= density * KEYBOARD_HEIGHT_DP) {
				// Each setPadding triggers another layout and so another call here, so the value
				// is checked first. Left, top and right padding are always reset to 0.
				if (paddedView.getPaddingBottom() != linesTotalHeight) {
					paddedView.setPadding(0, 0, 0, linesTotalHeight);
				}
			} else {
				if (paddedView.getPaddingBottom() != 0) {
					paddedView.setPadding(0, 0, 0, 0);
				}
			}
		}
	};

	/**
	 * Constructs {@link KeyboardUtil}. Note that this constructor will enable a {@link ViewTreeObserver.OnGlobalLayoutListener} to dynamically
	 * pad the given view when the keyboard is toggled.
	 *
	 * @param activity   an instance of {@link Activity}.
	 * @param paddedView an instance of {@link View} that receives the bottom padding while the keyboard is shown.
	 */
	public KeyboardUtil(@NonNull Activity activity, @NonNull View paddedView) {
		this.decorView = activity.getWindow().getDecorView();
		this.paddedView = paddedView;
		// Below API 19 no listener is registered and paddedView is never padded.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		}
	}

	/**
	 * Before M the bound is 25 dp, unrounded. From M on it is 24 dp, rounded up. At density 1.5
	 * that gives 37.5 px and 36 px.
	 */
	private static boolean hasLargeTopInset(int globalTop, float density) {
		boolean pre_marshmallow   = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
		boolean post_marshmallow  = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
		boolean boundClauseBefore = pre_marshmallow && globalTop >= PRE_M_VISIBLE_DP * density;
		boolean boundClauseAfter  = post_marshmallow && globalTop >= Math.ceil(POST_M_VISIBLE_DP * density);
		return boundClauseBefore || boundClauseAfter;
	}

	/**
	 * Utility method to toggle the keyboard through the use of the {@link InputMethodManager}. Does nothing unless the {@link Activity}
	 * currently has a focused view.
	 *
	 * @param activity an instance of {@link Activity}.
	 * @param view     an instance of {@link View}.
	 */
	public static void toggleKeyboard(@Nullable Activity activity, @NonNull View view) {
		// Nothing happens when activity is null or no view has focus.
		if (activity != null && activity.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
		}
	}

	public static void showKeyboard(final Activity activity, final View view) {
		view.requestFocus();
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
