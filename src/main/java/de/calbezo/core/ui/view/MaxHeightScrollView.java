/*
 * ScrollView whose height can be capped by a maxHeight XML attribute. When the value is positive,
 * onMeasure replaces the parent's height spec with an AT_MOST spec of that size.
 */
package de.calbezo.core.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import app.res.core.values.StyleableResources;

public class MaxHeightScrollView extends ScrollView {

    /**
     * Stored in pixels. 0, the default, means no cap, as with the one-argument constructor, which
     * reads no attributes.
     */
    private int maxHeight;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyMaxHeightAttribute(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyMaxHeightAttribute(context, attrs);
    }

    @TargetApi(21)
    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyMaxHeightAttribute(context, attrs);
    }

    private void applyMaxHeightAttribute(Context context, AttributeSet attrs) {
        if (isInEditMode()) {
            // not available in editor
            return;
        }
        if (attrs != null) {
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs, StyleableResources.MaxHeightScrollView);
            // A missing attribute gives 0. recycle must follow the read, since the TypedArray is
            // released for reuse.
            maxHeight = styledAttrs.getDimensionPixelSize(StyleableResources.MaxHeightScrollView_maxHeight, 0);
            styledAttrs.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, maxHeight 300 px gives AT_MOST 300, so the view is measured at most 300 px
        // tall. The parent's own height spec is not consulted in that case.
        int heightSpec = (maxHeight > 0)
                ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
                : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

}
