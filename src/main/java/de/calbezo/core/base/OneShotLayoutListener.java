package de.calbezo.core.base;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * a ViewTreeObserver.OnGlobalLayoutListener that fires only once and removes itself from the view afterwards
 */
public abstract class OneShotLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View view;

    /**
     * Registers itself at once, before any subclass constructor body runs. A null view is never
     * registered, so runOnLayout never fires.
     */
    public OneShotLayoutListener(final View v) {
        view = v;
        if(view != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    /**
     * removes a global OnGlobalLayoutListener from the view
     *
     * @param view      the view from which the listener should be removed
     * @param listener  the listener that should be removed
     */
    public static void removeLayoutListener(final View view, final ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    @Override
    public void onGlobalLayout() {

        // If this returns false, the listener stays registered and is asked again on the next
        // layout pass.
        if (shouldHandleLayout()) {
            // Removed before running, so a layout triggered by runOnLayout cannot call it a second
            // time.
            removeLayoutListener(view, this);
            runOnLayout();
        }
    }

    /**
     * @return true if the layout should be handled in your implementation
     */
    protected boolean shouldHandleLayout() {
        return true;
    }

    /**
     * run your code here, for instance call {@link android.view.View#getHeight()} to retrieve the
     * view's height when the layout is known
     */
    protected abstract void runOnLayout();
}
