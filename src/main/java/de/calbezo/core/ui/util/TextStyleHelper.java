/*
 * Marks fields as invalid and clears those marks again. setTextStyle shows one field's error and
 * moves focus to it, while applyTextStyles clears the errors of many fields. Clearing all fields
 * first and then marking one leaves only that field flagged.
 */
package de.calbezo.core.ui.util;

import android.widget.TextView;

/**
 * Shows and clears the error state of input fields.
 */
public final class TextStyleHelper {

    /** Shows the error text from the string resource on the field and focuses it. */
    public static void setTextStyle(TextView textView, int stringRes) {
        if (textView != null) {
            // stringRes must be a valid string id, or getString throws
            // Resources.NotFoundException.
            textView.setError(textView.getContext().getString(stringRes));
            textView.requestFocus();
        }
    }

    /** Clears the error of every given field; null fields are skipped. */
    public static void applyTextStyles(TextView... textViews) {
        for (TextView textView : textViews) {
            if (textView != null) {
                textView.setError(null);
            }
        }
    }
}
