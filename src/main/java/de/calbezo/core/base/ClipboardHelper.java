package de.calbezo.core.base;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.regex.Pattern;

public final class ClipboardHelper {

    /**
     * @param context Context
     * @param text string
     * @param successResId stringResource
     * @param errorResId stringResource
     * @return boolean
     */
    public static boolean copyToClipboard(Context context, String text, int successResId, int errorResId) {
        // Copies with a null label.
        return copyToClipboard(context, text, null, successResId, errorResId);
    }

    /**
     * @param context Context
     * @param text string
     * @param label string
     * @return boolean
     */
    public static boolean copyToClipboard(Context context, String text, String label) {
        // Silent variant with no toasts. Any failure is logged and returns false.
        try {
            getClipboardManager(context).setPrimaryClip(ClipData.newPlainText(label, text));
            return true;
        } catch (Exception e) {
            AppLogger.logErrorThrowable(e);
            return false;
        }
    }

    /**
     * @param context Context
     * @param text string
     * @param label string
     * @param successResId int
     * @param errorResId int
     * @return boolean
     */
    public static boolean copyToClipboard(Context context, String text, String label, int successResId, int errorResId) {
        try {
            getClipboardManager(context).setPrimaryClip(ClipData.newPlainText(label, text));
            ToastUtils.showToastResource(context, successResId);
            return true;
        } catch (Exception e) {
            AppLogger.logErrorThrowable(e);
            ToastUtils.showToastResource(context, errorResId);
            return false;
        }
    }

    /**
     * @param context Context
     * @param pattern pattern
     * @param successResId int
     * @param errorResId int
     * @return string
     */
    public static String pasteFromClipboard(Context context, Pattern pattern, int successResId, int errorResId) {
        try {

            ClipboardManager clipboard = getClipboardManager(context);

            if (clipboard.hasPrimaryClip()) {

                ClipData data = clipboard.getPrimaryClip();

                // The first item whose whole text matches the pattern wins. Surrounding whitespace
                // makes matches() fail.
                for (int index = 0; index < data.getItemCount(); index++) {

                    ClipData.Item item = data.getItemAt(index);

                    // An item without text makes matcher throw, and the catch then ends the search
                    // with the error toast.
                    if (pattern.matcher(item.getText()).matches()) {
                        ToastUtils.showToastResource(context, successResId);
                        return item.getText().toString();
                    }

                }

            }

        } catch (Exception e) {

            AppLogger.logErrorThrowable(e);

        }

        // Reached when there is no clip, no item matches, or an exception occurred. The caller
        // gets null.
        ToastUtils.showToastResource(context, errorResId);
        return null;

    }

    /**
     * @param context context
     * @return ClipboardManager
     */
    public static ClipboardManager getClipboardManager(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

}
