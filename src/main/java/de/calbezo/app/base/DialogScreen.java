/*
 * Dialog screens addressed by enum constant. `createDialog` returns a new dialog fragment on each
 * call, while `create` throws because none of these is a full screen fragment. `toIntent` encodes
 * the constant as its ordinal under the "screen" extra, so reordering constants changes what
 * stored intents resolve to.
 */
package de.calbezo.app.base;

import android.content.Intent;
import android.graphics.Point;

import de.calbezo.app.account.LoginDialog;
import de.calbezo.app.account.LogoutDialog;
import de.calbezo.app.account.RegisterDialog;
import de.calbezo.app.main.CategoryFilterDialog;
import de.calbezo.app.main.NotificationDialogFragment;
import de.calbezo.app.main.RatingDialogFragment;
import de.calbezo.core.ui.base.IScreen;
import de.calbezo.core.ui.fragment.BaseDialogFragment;
import de.calbezo.core.ui.fragment.ImageDialog;
import de.calbezo.core.ui.fragment.ScreenFragment;

public enum DialogScreen implements IScreen {

    LOGIN,
    REGISTER,
    ACCOUNT,
    RATING,
    IMAGE,
    NOTIFICATION,
    CATEGORIES;

    @Override
    public ScreenFragment create() {
        // Always throws; these constants are only usable through `createDialog`.
        throw new UnsupportedOperationException();
    }

    @Override
    public BaseDialogFragment createDialog() {
        switch (this) {
            case LOGIN:
                return new LoginDialog();
            case REGISTER:
                return new RegisterDialog();
            case ACCOUNT:
                return new LogoutDialog();
            case RATING:
                return new RatingDialogFragment();
            case IMAGE:
                return new ImageDialog();
            case NOTIFICATION:
                return new NotificationDialogFragment();
            case CATEGORIES:
                return new CategoryFilterDialog();
            default:
                // Reached only by a constant without a case, which then fails with an `Error`.
                throw new Error();
        }
    }

    @Override
    public Intent toIntent() {
        return new Intent().putExtra("screen", ordinal());
    }

    /**
     * The location is ignored and the intent is the same as from `toIntent()`.
     */
    public Intent toIntent(Point screenLocation) {
        return toIntent();
    }
}
