/*
 * Passes a view's touches to a GestureDetector that reports back to this class's
 * SimpleOnGestureListener callbacks, which subclasses override.
 */
package de.calbezo.core.ui.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureTouchListener extends android.view.GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;

    public GestureTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        gestureDetector.onTouchEvent(event);
        return false;
    }
}
