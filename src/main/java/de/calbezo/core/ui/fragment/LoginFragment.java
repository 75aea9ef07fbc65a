/*
 * Base for a login dialog. initViews fills in the header and wires the inline login button and the
 * password field's keyboard action to onClick, which restyles both fields and passes their trimmed
 * text to onLogin. configureDialog labels the positive button "register" and the neutral button
 * "reset password". onDialogShown then gives both buttons new click handlers: the positive one
 * calls onConfirmed, and the neutral one asks for confirmation first and calls onResetPassword on
 * yes. Subclasses supply the header text and all four callbacks.
 */
package de.calbezo.core.ui.fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.res.LayoutIds;
import app.res.ResourceIds2;
import app.res.StringResources;

import de.calbezo.core.ui.util.DialogHelper;

public abstract class LoginFragment extends BaseDialogFragment
        implements DialogInterface.OnClickListener, View.OnClickListener,
        TextView.OnEditorActionListener {
    protected EditText usernameInput, passwordInput;
    protected View accountHintView;

    @Override
    protected int getTitleRes() {return StringResources.login_title;}

    protected abstract String getHeaderTitle();

    protected abstract void onConfirmed();

    protected abstract void onLogin(String username, String password);

    protected abstract void onResetPassword(String username, String password);

    @Override
    protected void configureDialog(AlertDialog.Builder builder) {
        // The builder needs a listener to create each button, but the handlers that actually run
        // are installed later in onDialogShown.
        builder.setPositiveButton(StringResources.register, this);
        builder.setNeutralButton(StringResources.reset_password, this);
    }

    @Override
    protected void initViews(final View view) {
        ((TextView) view.findViewById(ResourceIds2.tvTitle)).setText(getHeaderTitle());

        usernameInput = view.findViewById(ResourceIds2.etUsername);
        passwordInput = view.findViewById(ResourceIds2.etPassword);
        // Only the password field gets the editor listener, so the keyboard action in the username
        // field does not submit.
        passwordInput.setOnEditorActionListener(this);
        accountHintView = view.findViewById(ResourceIds2.tvAccountHint);
        view.findViewById(ResourceIds2.bLogin).setOnClickListener(this);
    }

    @Override
    public final void onClick(final View view) {
        // Restyling happens before the values are read and handed to onLogin.
        applyTextStyles(new TextView[]{usernameInput, passwordInput});
        onLogin(getTrimmedText(usernameInput), getTrimmedText(passwordInput));
    }

    @Override
    public final boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
        // Every editor action submits, whatever its actionId. Returning true consumes the event.
        onClick(view);
        return true;
    }

    @Override
    protected int getLayoutRes() {return LayoutIds.dialog_fragment_login;}

    @Override
    protected void onDialogShown(final AlertDialog dialog) {
        // Setting a View.OnClickListener on an AlertDialog button replaces the default handler,
        // which would dismiss the dialog. The login dialog therefore stays open after either
        // button is pressed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onConfirmed();
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                applyTextStyles(new TextView[]{usernameInput, passwordInput});
                final AlertDialog.Builder builder = DialogHelper.newBuilder(getActivity(), 0, StringResources.reset_password_title);
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The inputs are read when yes is pressed, not when the confirmation was
                        // opened.
                        onResetPassword(getTrimmedText(usernameInput), getTrimmedText(passwordInput));
                    }
                });
                // The negative button reuses this fragment as its DialogInterface.OnClickListener.
                builder.setNegativeButton(android.R.string.no, LoginFragment.this);
                DialogHelper.showBuilder(builder);
            }
        });
    }

    @Override
    public String getTrackingName() {return "Login";}

}
