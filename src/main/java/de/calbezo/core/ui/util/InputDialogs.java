/*
 * Shows dialogs with one text field per given title and checks the entered text before closing.
 * showInputDialog builds the fields, shows the dialog and returns the fields, so callers can then
 * set input types or filters. The email and username variants wrap the caller's InputValidator in
 * a format or length check. That check runs first, and the caller's validator is called only when
 * it passes. Errors travel as a SparseIntArray from field index to string resource id, and a null
 * result closes the dialog.
 */
package de.calbezo.core.ui.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.util.SparseIntArray;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;

import com.google.android.material.textfield.TextInputLayout;

import app.res.core.values.DimenResources;
import app.res.StringResources;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.ui.view.TextInputEditText;

public final class InputDialogs {

    /**
     * Receives the trimmed text of every field in field order. It returns null to accept, or a map
     * from field index to an error string resource id to show on that field. An empty, non-null
     * map keeps the dialog open without showing any error.
     */
    public interface InputValidator {
        SparseIntArray validate(String... input);
    }

    public static void showEmailInput(Activity activity, final InputValidator validator) {
        // The single returned field is switched to an email input type after the dialog is already
        // showing.
        showInputDialog(activity, new InputValidator() {
            @Override
            public SparseIntArray validate(String... input) {
                // The email is lowercased before matching and is passed to the caller lowercased.
                // An invalid address puts the invalid-email error on field 0.
                String email = input[0].toLowerCase();
                if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) return validator.validate(email);
                else {
                    SparseIntArray errors = new SparseIntArray();
                    errors.put(0, StringResources.app_error_invalid_email);
                    return errors;
                }
            }
        }, StringResources.app_error_empty_email, AppInfo.getResources().getString(StringResources.login_email))[0]
                .setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
    }

    public static void showUsernameInput(Activity activity, final InputValidator validator) {
        // The returned field gets a 32-character LengthFilter. Names shorter than 3 characters,
        // for example "ab", get the too-short error on field 0 without reaching the caller's
        // validator.
        showInputDialog(activity, new InputValidator() {
            @Override
            public SparseIntArray validate(String... input) {
                String username = input[0];
                if (username.length() >= 3) return validator.validate(username);
                else {
                    SparseIntArray errors = new SparseIntArray();
                    errors.put(0, StringResources.app_error_query_too_short);
                    return errors;
                }
            }
        }, StringResources.app_error_no_username, AppInfo.getResources().getString(StringResources.username))[0]
                .setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(32)});
    }

    public static void showUsernameAndEmailInput(Activity activity, final InputValidator validator) {
        EditText[] fields = showInputDialog(activity, new InputValidator() {
            @Override
            public SparseIntArray validate(String... input) {
                String username = input[0];
                String email = input[1].toLowerCase();
                SparseIntArray errors = new SparseIntArray();
                // Both checks always run, so both fields can show an error at once. For example,
                // "ab" and "x@" put errors at index 0 and 1. The caller's validator sees the input
                // only once both checks pass.
                if (username.length() < 3) errors.put(0, StringResources.app_error_query_too_short);
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) errors.put(1, StringResources.app_error_invalid_email);
                if (errors.size() == 0) return validator.validate(username, email);
                else return errors;
            }
        }, StringResources.app_error_no_username_and_email,
                AppInfo.getResources().getString(StringResources.username),
                AppInfo.getResources().getString(StringResources.login_email));
        // Field 0 is the username and field 1 the email, in the order the field titles were
        // passed.
        fields[0].setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(32)});
        fields[1].setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
    }

    public static EditText[] showInputDialog(
            final Activity activity,
            final InputValidator validator,
            int title, CharSequence... fieldTitles) {
        // Both buttons are declared with a listener that does nothing. Their real click handlers
        // are installed on the buttons after the dialog is shown.
        final DialogInterface.OnClickListener emptyListener = (dialog, which) -> {
        };
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // Padding is applied on the left, top and right only, from the input_dialog_padding
        // dimension.
        final int margin = activity.getResources().getDimensionPixelSize(DimenResources.input_dialog_padding);
        content.setPadding(margin, margin, margin, 0);

        final EditText[] fields = new EditText[fieldTitles.length];
        final TextInputLayout[] inputLayouts = new TextInputLayout[fieldTitles.length];
        for (int i = 0; i < fieldTitles.length; i++) {
            final TextInputLayout inputLayout = new TextInputLayout(activity);
            final EditText field = new TextInputEditText(activity);
            inputLayouts[i] = inputLayout;
            fields[i] = field;
            inputLayout.setHint(fieldTitles[i]);
            // Typing in a field clears only that field's error.
            field.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int before,
                                              int count) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    inputLayout.setError(null);
                }
            });
            inputLayout.addView(field);
            content.addView(inputLayout);
        }

        // Message 0 means no message.
        Builder builder = DialogHelper.newBuilder(activity, title, 0);
        builder.setPositiveButton(android.R.string.ok, emptyListener);
        builder.setNegativeButton(android.R.string.cancel, emptyListener);
        builder.setView(content);

        // AlertDialog.getButton returns the buttons only once the dialog has been created, so
        // showing must come before the listener setup below.
        final AlertDialog dialog = (AlertDialog) DialogHelper.showBuilder(builder);

        // validate input when positive button pressed,
        // the listener replaces the default behaviour that would dismiss the dialog
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(v -> {
            // Each click first clears every error, then collects the trimmed text of each field in
            // order.
            String[] inputs = new String[fieldTitles.length];
            for (int i = 0; i < fieldTitles.length; i++) {
                inputLayouts[i].setError(null);
                inputs[i] = fields[i].getText().toString().trim();
            }
            SparseIntArray errors = validator.validate(inputs);
            // A null result accepts the input and dismisses the dialog. Any non-null result, even
            // an empty one, keeps the dialog open.
            if (errors == null) {
                dialog.dismiss();
                // closes the keyboard after a short delay
                new Handler(Looper.getMainLooper()).postDelayed(
                        () -> AppInfo.hideKeyboard(activity), 100);
            } else {
                boolean keyboardShown = false;
                // SparseIntArray keeps keys in ascending order, so focus goes to the lowest
                // failing field. For example, errors at 1 and 0 focus field 0.
                for (int i = 0; i < errors.size(); i++) {
                    TextInputLayout inputLayout = inputLayouts[errors.keyAt(i)];
                    inputLayout.setError(activity.getString(errors.valueAt(i)));
                    if (!keyboardShown) {
                        inputLayout.requestFocus();
                        keyboardShown = true;
                    }
                }
            }
        });
        // Cancel dismisses at once and hides the keyboard without delay. The validator is not
        // called.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> {
            dialog.dismiss();
            // closes the keyboard
            AppInfo.hideKeyboard(activity);
        });

        // The returned fields belong to the dialog that is already showing, so callers' changes
        // apply while it is visible.
        return fields;
    }

}
