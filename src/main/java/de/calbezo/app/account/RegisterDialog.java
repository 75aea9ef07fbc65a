/*
 * Registration dialog that validates username, email and password in that order and marks the
 * first empty one with an error. With all three filled, it shows a progress dialog and calls
 * `AccountManager.register`. On success autofill is committed and both dialogs close. On failure
 * only the progress dialog closes, so the form stays open for correction.
 */
package de.calbezo.app.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.view.autofill.AutofillManager;

import app.resources.StringResources;

import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.ui.fragment.RegisterFragment;
import de.calbezo.core.ui.util.AutofillUtil;
import de.calbezo.core.ui.util.DialogHelper;

public class RegisterDialog extends RegisterFragment {

    @Override
    protected void onRegister(String username, String email, String password, String passwordRepeat) {
        // check parameters
        if (username.isEmpty()) {
            // Checks stop at the first empty field; with email and password both empty, only the
            // email input is flagged.
            setTextStyle(usernameInput, StringResources.app_error_empty_username);
        } else if (email.isEmpty()) {
            setTextStyle(emailInput, StringResources.app_error_empty_email);
        } else if (password.isEmpty()) {
            setTextStyle(passwordInput, StringResources.app_error_empty_password);
        } else {
            // The progress dialog is captured by both callbacks so either outcome closes it.
            final Dialog dialog = DialogHelper.showProgressDialog(
                    getActivity(), StringResources.please_wait);

            AccountManager.register(getActivity(), username, email, password, new AccountManager.AccountCallback() {

                @Override
                @SuppressLint("NewApi")
                public boolean shouldShowSuccess() {
                    // Autofill is committed only when it is enabled for the activity and a manager
                    // is available.
                    if (AutofillUtil.isAutofillEnabled(RegisterDialog.this.getActivity())) {
                        AutofillManager autofillManager = AutofillUtil.getAutofillManager(RegisterDialog.this.getActivity());

                        if (autofillManager != null) {
                            autofillManager.commit();
                        }
                    }

                    DialogHelper.dismissDialog(dialog);

                    // The progress dialog is closed first, then the registration dialog.
                    RegisterDialog.this.dismiss();

                    return true;
                }

                @Override
                public boolean shouldShowFailure() {
                    DialogHelper.dismissDialog(dialog);

                    return true;
                }
            });
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // The account hint is shown only in the `HOLIDAY_GURU` app.
        if (App.is(App.HOLIDAY_GURU)) {
            accountHintView.setVisibility(View.VISIBLE);
        }
    }
}
