/*
 * A ViewPager that takes its height from one child. On each measure it measures that child with
 * unbounded height and, if the result is positive, fixes its own height to it. A page-change
 * listener stores the selected position and requests layout, and an optional listener is told when
 * the height to be used is positive.
 */
package de.calbezo.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import de.calbezo.core.base.AppLogger;

public class WrapContentViewPager extends ViewPager {
    private int currentPage;

    public interface OnMeasuredListener {
        void onMeasured();
    }

    private OnMeasuredListener measuredListener;

    public WrapContentViewPager(Context context) {
        super(context);
        addOnPageChangeListener(new PageChangeListener());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // Page 0 uses child 0. Any other page uses child 1, except when an adapter exists,
            // currentPage is at or beyond its count and the count is not 2, which picks child 2.
            // For example, currentPage 5 with count 4 gives child 2.
            int i = currentPage == 0 ? 0 : (getAdapter() == null || currentPage < getAdapter().getCount() || getAdapter().getCount() == 2 ? 1 : 2);

            View child = getChildAt(i);
            if (child != null) {
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int h = child.getMeasuredHeight();
                if (h > 0)
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            }

        } catch (Exception e) {
            // On any exception the original height spec is kept.
            AppLogger.logErrorThrowable(e);
        }

        // Called before super.onMeasure on every measure pass with a positive height, so it can
        // fire more than once.
        if (measuredListener != null) {
            if (MeasureSpec.getSize(heightMeasureSpec) > 0) {
                measuredListener.onMeasured();
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnMeasuredListener(OnMeasuredListener listener) {
        measuredListener = listener;
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            requestLayout();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new PageChangeListener());
    }
}
