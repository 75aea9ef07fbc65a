/*
 * Base listener for androidx view property animations whose subclasses write only onAnimationEnd.
 * A start does nothing, and a cancel runs the same end code, so the end work happens whether the
 * animation finishes or is cut short.
 */
package de.calbezo.core.ui.util;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListener;

/**
 * Handles onAnimationCancel like onAnimationEnd and ignores onAnimationStart.
 */
public abstract class ViewAnimationEndListener implements ViewPropertyAnimatorListener {

    /**
     * This callback is left empty.
     */
    @Override
    public void onAnimationStart(View view) {
        // ignore
    }

    /**
     * Forwards to onAnimationEnd, so subclasses only implement onAnimationEnd.
     */
    @Override
    public void onAnimationCancel(View view) {
        onAnimationEnd(view);
    }

}
