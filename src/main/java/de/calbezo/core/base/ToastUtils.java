package de.calbezo.core.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public final class ToastUtils {

    /**
     * Shows a Toast containing the provided text (obtained by the provided string resource)
     *
     * @param context the current context in which the toast will be launched
     * @param stringResourceId id of the string resource to be displayed
     */
    public static void showToastResource(final Context context, final int stringResourceId) {
        if (context != null) {
            showToastText(context, context.getString(stringResourceId));
        }
    }

    /**
     * Shows a Toast with a text tooltip near the provided view instead of the center of the screen.
     * The text will be determined by the view's content description.
     *
     * @param view the view
     * @return true only if Toast was shown
     */
    @SuppressLint({"RtlHardcoded", "ShowToast"})
    public static boolean showToastNearView(final View view) {

        final Toast toast;
        try {
            // Any failure returns false, so the long click is not consumed.
            toast = Toast.makeText(view.getContext(), view.getContentDescription(), Toast.LENGTH_SHORT);
        } catch (final Exception e) {
            AppLogger.logErrorThrowable(e);
            return false;
        }
        final Rect frame = new Rect();

        // Unwraps only one ContextWrapper level. If no Activity is found there, the frame stays
        // empty and positions are not offset.
        final Context baseContext = view.getContext() instanceof ContextWrapper ? ((ContextWrapper) view.getContext()).getBaseContext() : view.getContext();
        if (baseContext instanceof Activity) {
            ((Activity) baseContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        }

        final int[] screenPos = new int[2];
        view.getLocationInWindow(screenPos);
        final int viewLeft = screenPos[0] - frame.left;
        final int viewTop = screenPos[1] - frame.top;

        final DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // UNSPECIFIED lets the toast report its natural size.
        final int widthMs = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.UNSPECIFIED);
        final int heightMs = View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.UNSPECIFIED);

        toast.getView().measure(widthMs, heightMs);
        final int width = toast.getView().getMeasuredWidth();
        final int height = toast.getView().getMeasuredHeight();

        // Centres the toast horizontally over the view.
        final int offsetX = (view.getWidth() - width) / 2;
        // Take a 40px-high toast on a 2000px screen. A view at top 300 and 100 high puts the toast
        // at y 420, 20px below the view. A view at top 1500 puts it at y 1440, ending 20px above
        // the view.
        final int offsetY = viewTop - height < metrics.heightPixels / 2 ? viewTop + view.getHeight() : viewTop - height * 2;
        toast.setGravity(Gravity.TOP | Gravity.LEFT, viewLeft + offsetX, offsetY + height / 2);

        toast.show();
        return true;
    }

    /**
     * Shows a Toast containing the provided text
     *
     * @param context the current context in which the toast will be launched
     * @param text the text to be displayed
     */
    public static void showToastText(final Context context, final String text) {
        if (context != null) {
            try {
                // Toast duration SHORT or LONG depending on the text length
                final int duration = text.split(" ").length < 10 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;

                Toast.makeText(context, text, duration).show();

            } catch (final Exception e) {
                AppLogger.logErrorThrowable(e);
            }
        }
    }

    /**
     * Shows a Toast with its content description whenever the view is long clicked
     *
     * @param view the view the listener is being set to
     */
    public static void enableToastOnLongClick(final View view) {
        // Consumes the long click only when the toast was actually shown.
        view.setOnLongClickListener(ToastUtils::showToastNearView);
    }
}
