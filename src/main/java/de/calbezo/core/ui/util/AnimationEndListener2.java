package de.calbezo.core.ui.util;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListener;

/**
 * Handles a(View) like b(View) and ignores c(View).
 */
public abstract class AnimationEndListener2 implements ViewPropertyAnimatorListener {

    /**
     * This callback is left empty.
     */
    @Override
    public void c(View view) {
        // ignore
    }

    /**
     * Forwards to b(View), so subclasses only implement b.
     */
    @Override
    public void a(View view) {
        b(view);
    }

}
