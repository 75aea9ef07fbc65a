/*
 * Builds, shows and dismisses the app's dialogs. Alert dialogs are assembled with the androidx
 * AlertDialog.Builder through newBuilder or newBuilderWithMessage. The ready-made version and
 * image-error dialogs in this class are all displayed through showBuilder, which passes the shown
 * dialog to TypefaceHelper. Progress dialogs use the platform ProgressDialog. Showing and
 * dismissing log runtime failures instead of throwing them, and report the failure by returning
 * null or false.
 */
package de.calbezo.core.ui.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;

import app.res.StringResources;

import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.AppUtils;

/**
 * Dialogs / Alerts / AlertDialogs / Progress
 * Builder von androidx.appcompat.app.AlertDialog
 */
public final class DialogHelper {

    /**
     * @param context  context
     * @param title    string ressource (0 for none)
     * @param message  string ressource (0 for none)
     * @return         builder of type androidx.appcompat.app.AlertDialog.Builder
     */
    public static Builder newBuilder(Context context, int title, int message) {
        Builder builder = new Builder(context);
        // Only positive ids are set, so 0 (or any non-positive value) leaves the title or message
        // out.
        if (title > 0) builder.setTitle(title);
        if (message > 0) builder.setMessage(message);
        return builder;
    }

    // Dialog showing the changes of a newly installed app version
    public static void showNewVersionDialog(Context context, String changelog) {
        // The changelog is turned from HTML into styled text before it becomes the message. The OK
        // button has a null listener, so it only closes the dialog.
        Builder builder = newBuilderWithMessage(
                context, StringResources.installed_new_app_version,
                AppUtils.htmlToSpanned(changelog));
        builder.setPositiveButton(android.R.string.ok, null);
        showBuilder(builder);
    }

    // base dialog
    public static Builder newBuilderWithMessage(
            Context context,
            int title,
            CharSequence message) {
        // Same as newBuilder except that the message is already text, so a null message, not 0,
        // means none.
        Builder builder = new Builder(context);
        if (title > 0)      builder.setTitle(title);
        if (message != null) builder.setMessage(message);
        return builder;
    }

    public static ProgressDialog showProgressDialog(Context context, int message) {
        // Defaults to indeterminate, a spinner with no progress value.
        return showProgressDialog(context, message, true);
    }

    public static ProgressDialog showProgressDialog(Context context, int message, boolean indeterminate) {
        // Resolves the string resource with the given context before delegating.
        return showProgressDialog(context, context.getString(message), indeterminate);
    }

    public static ProgressDialog showProgressDialog(Context context, String message, boolean indeterminate) {
        android.app.ProgressDialog dialog = new android.app.ProgressDialog(context);
        dialog.setMessage(message);
        // Cancelable, so the user can close it. A determinate dialog switches to the horizontal
        // bar style so that progress values can be shown.
        dialog.setCancelable(true);
        dialog.setIndeterminate(indeterminate);
        if (!indeterminate) dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // If show() throws a RuntimeException, the error is logged and null is returned instead of
        // a dialog, so callers must check for null.
        try {
            dialog.show();
            return dialog;
        } catch (RuntimeException e) {
            AppLogger.logErrorThrowable(e);
            return null;
        }
    }

    public static boolean dismissDialog(Dialog dialog) {
        // Returns true only when a non-null, showing dialog was dismissed. An
        // IllegalArgumentException from dismiss is logged and reported as false.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                return true;
            } catch (IllegalArgumentException e) {
                AppLogger.logErrorThrowable(e);
            }
        }
        return false;
    }

    public static AlertDialog showBuilder(Builder builder) {
        // The dialog is handed to TypefaceHelper only after builder.show() has created and
        // displayed it.
        AlertDialog dialog = builder.show();
        TypefaceHelper.applyAppCompatDialogFonts(dialog);
        return dialog;
    }

    public static void showUpdateDialog(final Context context, String changelog) {
        // Without a changelog the message falls back to the please_update_app string. It is
        // resolved here because newBuilderWithMessage takes text, not a resource id.
        Builder builder = newBuilderWithMessage(
                context, StringResources.found_new_app_version,
                changelog != null ? AppUtils.htmlToSpanned(changelog)
                        : context.getString(StringResources.please_update_app));
        // The positive button calls AppUtils.rateApp with this context. The neutral button has no
        // listener and only closes the dialog.
        builder.setPositiveButton(StringResources.update_now, (dialog, which) -> AppUtils.rateApp(context, false));
        builder.setNeutralButton(StringResources.update_later, null);
        showBuilder(builder);
    }

    public static void showImageLoadError(Context context) {
        // A null context shows nothing instead of failing.
        if (context != null) {
            Builder builder = newBuilder(context,
                    StringResources.app_error_image_unable_to_load,
                    StringResources.app_error_image_try_different_source);
            builder.setPositiveButton(android.R.string.ok, null);
            showBuilder(builder);
        }
    }
}
