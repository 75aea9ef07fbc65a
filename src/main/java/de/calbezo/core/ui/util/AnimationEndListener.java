/*
 * Redeclaring onAnimationEnd as abstract forces subclasses to implement it, while the adapter
 * keeps the other callbacks as no-ops.
 */
package de.calbezo.core.ui.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener for code that only reacts to the end of an animation.
 */
public abstract class AnimationEndListener extends AnimatorListenerAdapter {

    @Override
    public abstract void onAnimationEnd(Animator animation);
}
