/*
 * A framework SwitchPreference that applies the app fonts when its row is created. On each bind it
 * searches the row's view tree for a Switch or SwitchCompat, makes it clickable and attaches a
 * listener. That listener runs callChangeListener and calls setChecked only if it returns true, so
 * the switch itself can be toggled by touch as well as the row.
 */
package de.calbezo.core.ui.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.widget.SwitchCompat;

import de.calbezo.core.ui.util.TypefaceHelper;

public class SwitchPreference extends android.preference.SwitchPreference {
    public SwitchPreference(final Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(final ViewGroup parent) {
        final View root = super.onCreateView(parent);
        TypefaceHelper.applyPreferenceFonts(root, isTinted());

        return root;
    }

    protected boolean isTinted() {return false;}

    // Makes the first nested switch clickable and forwards its changes to this preference
    private void bindSwitchListener(final ViewGroup viewGroup) {
        // Guards the entry call, whose cast result comes straight from the bound view.
        if (viewGroup == null) {
            return;
        }

        // One listener instance is created per call and shared by whichever widget this call
        // binds.
        final CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (callChangeListener(isChecked)) {
                    setChecked(isChecked);
                }
            }
        };

        // The search is depth first: a nested group is searched completely before its later
        // siblings.
        for (int i = 0, childCount = viewGroup.getChildCount(); i < childCount; i++) {
            final View child = viewGroup.getChildAt(i);
            // SwitchCompat does not extend Switch, so each needs its own branch.
            if (child instanceof Switch) {
                final Switch switchWidget = (Switch) child;
                switchWidget.setClickable(true);
                switchWidget.setOnCheckedChangeListener(listener);
                // Returning ends the loop at this level once a switch is bound.
                return;
            } else if (child instanceof SwitchCompat) {
                final SwitchCompat switchWidget = (SwitchCompat) child;
                switchWidget.setClickable(true);
                switchWidget.setOnCheckedChangeListener(listener);
                return;
            } else if (child instanceof ViewGroup) {
                bindSwitchListener((ViewGroup) child);
            }
        }
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);

        // Runs after super.onBindView, so the listener attached here is the last one set on the
        // switch.
        bindSwitchListener((ViewGroup) view);
    }

    public SwitchPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwitchPreference(final Context context, final AttributeSet attrs, final int defStyle,
                            final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }
}
