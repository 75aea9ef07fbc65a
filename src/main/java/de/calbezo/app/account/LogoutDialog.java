/*
 * Logout confirmation dialog. The title string takes the username as a format argument, so
 * `configureDialog` formats it at build time instead of using the raw resource. The `bLogout`
 * button in the inflated layout logs out through `AccountManager` and then dismisses the dialog.
 */
package de.calbezo.app.account;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.main.resources.LayoutResources;
import app.resources.ResourceIds;
import app.resources.StringResources;

import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.ui.fragment.BaseDialogFragment;

public class LogoutDialog extends BaseDialogFragment {

    @Override
    protected int getLayoutRes() {
        return LayoutResources.dialog_fragment_account;
    }

    @Override
    protected int getTitleRes() {
        return StringResources.logged_in_as;
    }

    @Override
    protected void configureDialog(AlertDialog.Builder dialogBuilder) {
        dialogBuilder.setTitle(AppInfo.getResources()
                .getString(getTitleRes(), AccountManager.getUsername()));
    }

    @Override
    public String getTrackingName() {
        // "Account" is the name this dialog is tracked under.
        return "Account";
    }

    @Override
    protected void initViews(View view) {
        view.findViewById(ResourceIds.bLogout).setOnClickListener(v -> {
            AccountManager.logout(getActivity());
            dismiss();
        });
    }
}
