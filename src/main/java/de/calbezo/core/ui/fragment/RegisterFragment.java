/*
 * Base for a registration dialog. The register button, the go-to-login button and the keyboard
 * actions of the password and referral fields all route to onClick. The go-to-login button calls
 * onGoToLogin, which does nothing by default. Any other source checks the trimmed email against
 * Patterns.EMAIL_ADDRESS. On a match it calls onRegister with all four trimmed values; otherwise
 * it marks the email field with an error.
 */
package de.calbezo.core.ui.fragment;

import android.text.InputFilter;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ResourceIds2;
import app.res.StringResources;

public abstract class RegisterFragment extends BaseDialogFragment implements View.OnClickListener,
        TextView.OnEditorActionListener {
    protected Button registerButton;
    protected EditText usernameInput, emailInput, passwordInput, referralInput;
    protected View accountHintView;
    protected Button goToLoginButton;

    @Override
    protected int getTitleRes() {return StringResources.register;}

    protected abstract void onRegister(String username, String email, String password, String referral);

    protected void onGoToLogin() {}

    @Override
    protected void initViews(final View view) {
        usernameInput = view.findViewById(ResourceIds2.etUsername);
        // Caps the username at 32 characters, whether typed or pasted. setFilters replaces any
        // filters the layout declared.
        usernameInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(32)});
        emailInput = view.findViewById(ResourceIds2.etEmail);
        passwordInput = view.findViewById(ResourceIds2.etPassword);
        passwordInput.setOnEditorActionListener(this);
        referralInput = view.findViewById(ResourceIds2.etReferral);
        // With this listener, the keyboard action on either the password or the referral field
        // submits the form.
        referralInput.setOnEditorActionListener(this);
        accountHintView = view.findViewById(ResourceIds2.tvAccountHint);
        registerButton = view.findViewById(ResourceIds2.bRegister);
        registerButton.setOnClickListener(this);
        goToLoginButton = view.findViewById(ResourceIds2.bGoToLogin);
        goToLoginButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(final View view) {
        // This compares by identity. Editor actions pass an input field, so they always take the
        // register path.
        if (view == goToLoginButton) {
            onGoToLogin();
        } else {
            // Styles are reset before validation, so the email error set below is applied after
            // this reset.
            applyTextStyles(new TextView[]{usernameInput, emailInput, passwordInput, referralInput});

            final String email = getTrimmedText(emailInput);
            // An empty email does not match, so it takes the error path and onRegister is not
            // called.
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                onRegister(getTrimmedText(usernameInput), email,
                        getTrimmedText(passwordInput), getTrimmedText(referralInput));
            } else {
                setTextStyle(emailInput, StringResources.app_error_invalid_email);
            }
        }
    }

    @Override
    public final boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
        // Any editor action submits and is consumed.
        onClick(view);
        return true;
    }

    @Override
    protected int getLayoutRes() {return LayoutIds.dialog_fragment_register;}

    @Override
    public String getTrackingName() {return "Register";}
}
