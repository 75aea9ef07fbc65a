/*
 * Keeps navigation state for the whole process in static fields: the current and previous screen
 * fragments and three flags for transitioning, popping and suspended. getToolbarActivity asks the
 * current screen first and falls back to the previous one. Navigation counts as blocked while it
 * is suspended, or while popBackStackSafely runs a pop that it records.
 */
package de.calbezo.core.ui.base;

import android.os.Handler;

import androidx.fragment.app.FragmentManager;

import de.calbezo.core.base.AppLogger;
import de.calbezo.core.ui.fragment.ScreenFragment;

public final class ScreenNavigator {
	/**
	 * Compared against AppInfo.getAspectRatio() in PagerMaster.columnsFor to choose between the
	 * smaller and the larger column counts.
	 */
	public static final float DENSITY_THRESHOLD = 1.5151515f;
	private static final int RESET_DELAY_MS = 150;

	public static void setCurrentScreen(ScreenFragment screen) {
		currentScreen = screen;
	}

	public static void setPreviousScreen(ScreenFragment screen) {
		previousScreen = screen;
	}

	public static de.calbezo.core.ui.base.ToolbarActivity getToolbarActivity() {
		de.calbezo.core.ui.base.ToolbarActivity activity = null;
		if (getCurrentScreen() != null)
			activity = getCurrentScreen().getToolbarActivity();
		if (activity == null && getPreviousScreen() != null)
			activity = getPreviousScreen().getToolbarActivity();
		return activity;
	}

	public static ScreenFragment getCurrentScreen() {
		return currentScreen;
	}

	public static ScreenFragment getPreviousScreen() {
		return previousScreen;
	}

	public static boolean isTransitioning() {
		return transitioning;
	}

	public static boolean isNotPopping() {
		return !popping;
	}

	public static boolean isNavigationBlocked() {
		return suspended || popping;
	}

	public static void resumeNavigation() {
		suspended = false;
	}

	public static void setTransitioning(boolean transitioning) {
		ScreenNavigator.transitioning = transitioning;
	}

	public static void suspendNavigation() {
		suspended = true;
	}

	public static void pulseTransition() {
		setTransitioning(true);
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one, normally the main thread.
		new Handler().postDelayed(() -> setTransitioning(false), RESET_DELAY_MS);
	}

	public static void popBackStackSafely(FragmentManager manager, boolean recordPop) {
		// popping holds recordPop only while the synchronous pop below runs, and is set back to
		// false afterwards, also after a logged IllegalStateException.
		popping = recordPop;
		try {
			// A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack.
			manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} catch (IllegalStateException exception) {
			AppLogger.logErrorThrowable(exception);
		}
		popping = false;
	}

	private static ScreenFragment currentScreen;
	private static ScreenFragment previousScreen;
	private static boolean transitioning;
	private static boolean popping;
	private static boolean suspended;
}
