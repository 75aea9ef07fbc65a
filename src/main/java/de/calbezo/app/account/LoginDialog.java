/*
 * Login dialog that validates the entered fields, then hands the credentials to
 * `AccountManager.login` while a progress dialog is shown. An empty username or password marks the
 * matching input with an error text and sends nothing. On success the callback commits autofill
 * data, tracks the login and sets the logged_in user property. Password reset follows the same
 * pattern through `AccountManager.resetPassword`. Confirming opens the register dialog instead of
 * logging in.
 */
package de.calbezo.app.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.view.autofill.AutofillManager;

import app.resources.StringResources;

import de.calbezo.app.base.DialogScreen;
import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.CountryManager;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.ui.fragment.LoginFragment;
import de.calbezo.core.ui.util.AutofillUtil;
import de.calbezo.core.ui.util.DialogHelper;

public class LoginDialog extends LoginFragment {

    @Override
    protected String getHeaderTitle() {
        // The header title is formatted with the current country's display name.
        return AppInfo.getResources().getString(
                StringResources.login_for_app, CountryManager.getCurrentCountry().getDisplayName());
    }

    @Override
    protected void onConfirmed() {
        // start register dialog
        getToolbarActivity().showDialogScreen(DialogScreen.REGISTER);
    }

    @Override
    protected void onLogin(String username, String password) {
        // Username is checked first, so with both fields empty only the username error is shown.
        if (username.isEmpty()) {
            setTextStyle(usernameInput, StringResources.app_error_empty_username);
        } else if (password.isEmpty()) {
            setTextStyle(passwordInput, StringResources.app_error_empty_password);
        } else {
            // The progress dialog is captured by both callbacks so it is closed whatever the
            // outcome.
            final Dialog dialog = DialogHelper.showProgressDialog(
                    getActivity(), StringResources.please_wait);

            AccountManager.login(getActivity(), true, null, username, password, new AccountManager.AccountCallback() {
                @Override
                @SuppressLint("NewApi")
                public boolean shouldShowSuccess() {
                    // Autofill is committed only after a successful login, so the platform's save
                    // prompt is offered for credentials that worked; a null manager is skipped.
                    if (AutofillUtil.isAutofillEnabled(LoginDialog.this.getActivity())) {
                        AutofillManager autofillManager = AutofillUtil.getAutofillManager(LoginDialog.this.getActivity());

                        if (autofillManager != null) {
                            autofillManager.commit();
                        }
                    }

                    Action.LOGIN.track();
                    Action.setUserProperty("logged_in", true);

                    // The progress dialog is closed before the login dialog itself.
                    DialogHelper.dismissDialog(dialog);

                    LoginDialog.this.dismiss();

                    return true;
                }

                @Override
                public boolean shouldShowFailure() {
                    // On failure only the progress dialog closes, leaving the login form open for
                    // another try.
                    DialogHelper.dismissDialog(dialog);

                    return true;
                }
            });
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // The account hint is made visible only in the `HOLIDAY_GURU` app; elsewhere it keeps the
        // visibility from the base layout.
        if (App.is(App.HOLIDAY_GURU)) {
            accountHintView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResetPassword(String email, String username) {
        // An empty email shows the empty-username error on the username input, the same field used
        // for login.
        if (email.isEmpty()) {
            setTextStyle(usernameInput, StringResources.app_error_empty_username);
        } else {
            final Dialog dialog = DialogHelper.showProgressDialog(
                    getActivity(), StringResources.please_wait);

            AccountManager.resetPassword(getActivity(), email, new AccountManager.AccountCallback() {
                @Override
                public boolean shouldShowSuccess() {
                    DialogHelper.dismissDialog(dialog);

                    // On success both dialogs close; on failure below, only the progress dialog
                    // does.
                    LoginDialog.this.dismiss();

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
}
