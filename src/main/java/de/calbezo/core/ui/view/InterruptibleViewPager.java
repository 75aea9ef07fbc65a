/*
 * ViewPager whose swiping can be switched off and on. While it is locked, it neither intercepts
 * nor handles touch events, so they stay with other views.
 */
package de.calbezo.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import de.calbezo.core.base.AppLogger;

public class InterruptibleViewPager extends ViewPager {

    /**
     * False by default, so a new pager swipes normally.
     */
    private boolean swipeLocked;

    public InterruptibleViewPager(Context context) {
        super(context);
    }

    public InterruptibleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void lockSwiping() {
        swipeLocked = true;
    }

    public void unlockSwiping() {
        swipeLocked = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // If the superclass throws while handling the event, the error is logged and the event is
        // reported as not intercepted.
        try {
            return !swipeLocked && super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            AppLogger.logErrorThrowable(e);
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Same rule for the pager's own touch handling: locked or failing events return false.
        try {
            return !swipeLocked && super.onTouchEvent(event);
        } catch (Exception e) {
            AppLogger.logErrorThrowable(e);
            return false;
        }
    }

}
