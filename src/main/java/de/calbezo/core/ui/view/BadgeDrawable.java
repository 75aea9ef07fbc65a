/*
 * Draws a filled circle with a centered white count near the top-right corner of its bounds, and
 * stays hidden while the count is "0". setCount stores the text and the visibility and then
 * invalidates. draw reads both, sizes the circle from the bounds, and shows "99+" for any text
 * longer than two characters.
 */
package de.calbezo.core.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.res.ColorResources;
import res.core.values.generated.DimensionRes;

import de.calbezo.core.base.AppInfo;

public class BadgeDrawable extends Drawable {
    private Paint backgroundPaint;
    private Paint textPaint;
    private Rect textBounds = new Rect();
    private String text = "";
    private boolean visible;

    public BadgeDrawable(Context context) {
        // The text size comes from a dimension resource through the app-wide resources, while the
        // background color is resolved against the application context.
        float textSize = AppInfo.getResources().getDimension(DimensionRes.badge_count_textsize);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(ContextCompat.getColor(context.getApplicationContext(), ColorResources.badge_background_color));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCount(String count) {
        text = count;
        // count must not be null, because it is compared directly; any text other than "0" (case
        // ignored) shows the badge.
        visible = !count.equalsIgnoreCase("0");
        this.invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!visible) return;

        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        // For bounds 0,0 to 40,40: width 40, radius 40/2/2 = 10, centerX (40-10-1)+5 = 34, centerY
        // 10-5 = 5, and the circle radius is 15, so the badge extends past the top and right
        // edges.
        float radius = Math.max(width, bounds.bottom - bounds.top) / 2f / 2f;
        float centerX = (width - radius - 1) + 5;
        float centerY = radius - 5;
        if (text.length() <= 2) {
            // Draw badge for number less than three digits
            canvas.drawCircle(centerX, centerY, (int) ((double) radius + 5.5f), backgroundPaint);
        } else {
            canvas.drawCircle(centerX, centerY, (int) ((double) radius + 6.5f), backgroundPaint);
        }
        // Half the measured glyph height is added to centerY so that the baseline places the text
        // roughly in the vertical middle of the circle.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        float textHeight = textBounds.bottom - textBounds.top;
        float textY = centerY + textHeight / 2f;
        if (text.length() > 2) {
            canvas.drawText("99+", centerX, textY, textPaint);
        } else {
            canvas.drawText(text, centerX, textY, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
