package de.calbezo.core.ui.base;

import android.animation.Animator;
import android.view.View;

import de.calbezo.core.ui.util.AnimationEndListener;

/**
 * Hides the activity's backgroundSheet once the animation ends, so it no longer takes layout space.
 */
class HideOnAnimationEndListener extends AnimationEndListener {
    final MasterDetailActivity activity;
    HideOnAnimationEndListener(MasterDetailActivity activity) {
        super();
        this.activity = activity;
    }
    @Override
    public void onAnimationEnd(Animator animator) {
        activity.backgroundSheet.setVisibility(View.GONE);
    }
}
