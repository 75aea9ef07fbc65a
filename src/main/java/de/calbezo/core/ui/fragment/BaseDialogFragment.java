package de.calbezo.core.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.ToastUtils;
import de.calbezo.core.ui.base.ToolbarActivity;
import de.calbezo.core.ui.util.DialogHelper;
import de.calbezo.core.ui.util.TextStyleHelper;
import de.calbezo.core.ui.util.TypefaceHelper;

/**
 * Dialog base with two creation paths. onCreateDialog() wraps the layout in an AlertDialog, and
 * onCreateView() inflates it directly only when onCreateDialog() has not run.
 */
public abstract class BaseDialogFragment extends DialogFragment implements
        DialogInterface.OnClickListener, DialogInterface.OnShowListener {

    /**
     * The same key strings as ScreenFragment, so arguments built for one can be read by the other.
     */
    public static final String KEY_ITEM = "item";
    public static final String KEY_TEXT = "text";
    public static final String KEY_INDEX = "index";

    private boolean dialogCreated;
    private DialogInterface.OnDismissListener dismissListener;
    private boolean skipDismissCallback;

    /** Returns the layout resource of the dialog content. */
    protected abstract int getLayoutRes();

    protected abstract int getTitleRes();

    protected abstract void initViews(View v);

    public abstract String getTrackingName();

    /** @return The text argument, or null if there are no arguments. */
    protected final String getTextArg() {
        return getArguments() == null || getArguments().isEmpty() ? null : getArguments().getString(KEY_TEXT);
    }

    public final BaseDialogFragment setTextArg(String text) {
        if (text != null) {
            ensureArguments().putString(KEY_TEXT, text);
        }
        return this;
    }

    protected final void showMessageRes(int stringResource) {
        ToastUtils.showToastResource(getActivity(), stringResource);
    }

    public final Bundle ensureArguments() {
        //noinspection ConstantConditions
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        return getArguments();
    }

    public void setDialogCreated(boolean dialogCreated) {
        this.dialogCreated = dialogCreated;
    }

    public final BaseDialogFragment setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // After onCreateDialog() has built the dialog, super is used so the layout is not inflated a second
        // time.
        if (dialogCreated) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        View view = inflater.inflate(getLayoutRes(), container, false);

        // A title is applied only for positive resource ids.
        if (getTitleRes() > 0) {
            getDialog().setTitle(getTitleRes());
        }
        initViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getTrackingName() != null) {
            Action.trackDialog(getTrackingName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set before building, so onCreateView() defers to super for this instance.
        dialogCreated = true;

        AlertDialog.Builder builder = DialogHelper.newBuilder(getActivity(), getTitleRes(), 0);
        View view = LayoutInflater.from(getActivity()).inflate(getLayoutRes(), null, false);

        initViews(view);
        builder.setView(view);
        configureDialog(builder);

        Dialog dialog = builder.create();
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The flag is cleared after one skip, so only the dismissal started in onShow bypasses the
        // callbacks. super.onDismiss always runs.
        if (skipDismissCallback) {
            skipDismissCallback = false;
        } else {
            onDialogDismissed();
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        }
        super.onDismiss(dialog);
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // Fonts and onDialogShown apply only while the host is active and resumed. Otherwise the
        // dialog is closed at once.
        if (isActive() && getToolbarActivity().isResumed()) {
            AlertDialog appCompatDialog = (AlertDialog) dialog;
            TypefaceHelper.applyAppCompatDialogFonts(appCompatDialog);
            onDialogShown(appCompatDialog);
        } else {
            // The host is no longer active: dismiss without running the dismiss callback
            skipDismissCallback = true;
            // Failures from dismissAllowingStateLoss() are logged, not rethrown.
            try {
                dismissAllowingStateLoss();
            } catch (Exception e) {
                AppLogger.logErrorThrowable(e);
            }
        }
    }

    @Override
    public void dismiss() {
        try {
            // Failures from super.dismiss() are logged, not rethrown.
            super.dismiss();
        } catch (Exception e) {
            AppLogger.logErrorThrowable(e);
        }
    }

    /** Closes the dialog while it is active. */
    public final void handleBackPress() {
        if (isActive()) {
            dismiss();
        }
    }

    protected final ToolbarActivity getToolbarActivity() {
        return (ToolbarActivity) getActivity();
    }

    protected final String getTrimmedText(TextView textView) {
        return textView != null ? textView.getText().toString().trim() : "";
    }

    protected final boolean isActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    protected final void setTextStyle(TextView textView, int fontStyle) {
        TextStyleHelper.setTextStyle(textView, fontStyle);
    }

    protected final void applyTextStyles(TextView... views) {
        TextStyleHelper.applyTextStyles(views);
    }

    /** By default, this method does nothing. */
    protected void configureDialog(AlertDialog.Builder builder) {

    }

    protected void onDialogDismissed() {

    }

    /** Called when the dialog is shown while the host is still active. */
    protected void onDialogShown(AlertDialog dialog) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
