/*
 * Slides a view in or out along one axis with a ViewCompat property animation. The view is made
 * visible before the animation starts and is set to GONE once a hide animation ends.
 */
package de.calbezo.core.ui.util;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

public final class ViewSlideAnimator {

    public static void slideHorizontally(final View view, final boolean hide, float toSlideX) {
        view.setVisibility(View.VISIBLE);
        ViewPropertyAnimatorCompat animator = ViewCompat.animate(view);
        // Hiding moves the view by toSlideX times its width, and showing moves it back to 0. For
        // example, toSlideX -1 on a 200 px wide view slides it to -200.
        animator.translationX(toSlideX * (hide ? view.getWidth() : 0));
        animator.setListener(new ViewAnimationEndListener() {
            @Override
            public void onAnimationEnd(View animatedView) {
                if (hide) view.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    public static void slideVertically(final View view, final boolean hide, float toSlideY, final Runnable onEnd) {
        view.setVisibility(View.VISIBLE);
        ViewPropertyAnimatorCompat animator = ViewCompat.animate(view);
        animator.translationY(toSlideY * (hide ? view.getHeight() : 0));
        animator.setListener(new ViewAnimationEndListener() {
            @Override
            public void onAnimationEnd(View animatedView) {
                // onEnd runs after the visibility change, for both showing and hiding.
                if (hide) view.setVisibility(View.GONE);
                onEnd.run();
            }
        });
        animator.start();
    }

}
