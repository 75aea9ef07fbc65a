/*
 * Maps each animation choice onto a FragmentTransaction before the commit. FADE uses the platform
 * fade animations, and every other constant uses the standard open transition.
 */
package de.calbezo.core.ui.fragment;

import androidx.fragment.app.FragmentTransaction;

/**
 * Animation applied when a screen is committed: FADE cross-fades, RIGHT opens the new screen on top
 * of the old one.
 */
public enum Transition {
    FADE,
    RIGHT;

    public void setFor(FragmentTransaction transaction) {
        if (this == FADE) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            // Every constant other than FADE takes this branch, so a newly added constant would
            // also get the open transition.
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
    }
}
