/*
 * Asks the user to rate the app. Showing the dialog records the start time, and both buttons close
 * it through the back-press path. "Rate now" and "dismiss" with the checkbox ticked both set the
 * rated flag, which DrawerStrategy's RATE item also sets. When the dialog closes without that
 * flag, the dismissal is tracked and the maximum days without rating is reset to the value
 * configured for after a dismissal.
 */
package de.calbezo.app.main;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.resources.IntegerRes;
import app.resources.LayoutResources;
import app.resources.ResourceIds;
import app.resources.StringResources;

import de.calbezo.core.api.App;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.fragment.BaseDialogFragment;

public class RatingDialogFragment extends BaseDialogFragment {

    @Override
    protected int getLayoutRes() {
        return LayoutResources.dialog_fragment_rating;
    }

    @Override
    protected void onDialogShown(AlertDialog dialog) {
        if (App.is(App.DEAL_DOCTOR)) {
            // DEAL_DOCTOR makes the window background transparent, so only the layout's own
            // background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCanceledOnTouchOutside(false);
        // The start time is overwritten each time the dialog is shown.
        Preferences.putLong(StringResources.key_app_rate_start_time, System.currentTimeMillis());
    }

    @Override
    protected void initViews(View view) {
        TextView message = view.findViewById(ResourceIds.tvMessage);
        message.setText(AppUtils.htmlToSpanned(AppInfo.getResources().getString(StringResources.rate_dialog_message)));

        CheckBox checkBox = view.findViewById(ResourceIds.cbDisable);
        view.findViewById(ResourceIds.bRateNow).setOnClickListener(v -> {
            Action.RATING_GO.track();
            // The store opens only while the fragment is active, but the rated flag is set either
            // way.
            if (isActive()) {
                AppUtils.rateApp(getActivity(), true);
            }
            Preferences.putBoolean(StringResources.key_app_is_rated, true);
            handleBackPress();
        });

        view.findViewById(ResourceIds.bDismiss).setOnClickListener(v -> {
            // The checkbox is null-checked because the layout may not contain it; ticking it stops
            // future prompts by marking the app as rated.
            if (checkBox != null && checkBox.isChecked()) {
                Action.RATING_DISABLE.track();
                Preferences.putBoolean(StringResources.key_app_is_rated, true);
            }
            handleBackPress();
        });
    }

    @Override
    protected void onDialogDismissed() {
        // Both button handlers set the flag before closing, so this runs only for real dismissals,
        // such as back or "dismiss" without the checkbox.
        if (!Preferences.getBoolean(StringResources.key_app_is_rated, false)) {
            Action.RATING_DISMISS.track();
            Preferences.putInt(StringResources.key_app_max_days_without_rating,
                    AppInfo.getResources().getInteger(IntegerRes.max_days_without_rating_after_dismissal));
        }
    }

    @Override
    public String getTrackingName() {
        return "Rating";
    }

    @Override
    protected int getTitleRes() {
        return 0;
    }
}
