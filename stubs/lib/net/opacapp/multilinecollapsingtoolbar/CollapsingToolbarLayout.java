// Stand-in for the net.opacapp:multiline-collapsingtoolbar library (no Maven registry serves it).
package net.opacapp.multilinecollapsingtoolbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Material's collapsing toolbar that also keeps the laid-out expanded title (multi-line), which
 * DetailActivity reads through mCollapsingTextHelper.mTextLayout.
 */
public class CollapsingToolbarLayout extends com.google.android.material.appbar.CollapsingToolbarLayout {
    private final CollapsingTextHelper mCollapsingTextHelper = new CollapsingTextHelper();

    public CollapsingToolbarLayout(Context context) {
        super(context);
    }

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mCollapsingTextHelper.layoutTitle(getTitle(), getWidth() - getExpandedTitleMarginStart() - getExpandedTitleMarginEnd(), getResources());
    }
}

/** Holds the expanded title's text layout (34sp, the expanded title size). */
final class CollapsingTextHelper {
    private StaticLayout mTextLayout;

    void layoutTitle(CharSequence title, int width, Resources resources) {
        if (title == null || width <= 0) {
            mTextLayout = null;
            return;
        }
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // The size is fixed at 34sp here, whatever expanded title appearance is set; the real
        // helper uses the set appearance.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 34, resources.getDisplayMetrics()));
        mTextLayout = new StaticLayout(title, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    }
}
