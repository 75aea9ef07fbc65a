/*
 * Base for settings screens built on the framework PreferenceActivity: onCreate sets a settings
 * layout with its own toolbar, titles and styles it from subclass values, then inflates the
 * subclass's preference XML. On phones the screen is locked to portrait. Before Lollipop,
 * onCreateView swaps plain form widgets for AppCompat ones. Helpers attach change and click
 * listeners by string-resource key, and TrackingChangeListener reports each change through Action.
 */
package de.calbezo.core.ui.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.res.AttrIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;

import de.calbezo.core.base.Action;

public abstract class ToolbarPreferenceActivity extends PreferenceActivity {
    protected abstract int getTitleRes();
    protected abstract int getPreferencesXmlRes();
    protected int getNavigationIconRes() {
        return DrawableIds.ic_arrow_back_24dp;
    }
    protected int getToolbarColor() {
        return Config.toolbarTitleColor;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones get portrait after super.onCreate, whereas ToolbarActivity requests it
        // beforehand.
        if(getResources().getBoolean(ResourceIds.is_tablet) == false) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(LayoutIds.activity_settings);
        // The settings layout must contain this toolbar, since the next calls use it without a
        // check.
        Toolbar toolbar = findViewById(ResourceIds2.toolbar);
        toolbar.setTitle(getTitleRes());
        toolbar.setNavigationIcon(getNavigationIconRes());
        // The navigation arrow finishes the activity unless onNavigationClick is overridden.
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        // A toolbar color of 0 or less falls back to white, so this title is always recolored.
        ToolbarActivity.styleToolbarTitle(toolbar, getToolbarColor() > 0 ? getToolbarColor() : android.R.color.white);
        addPreferencesFromResource(getPreferencesXmlRes());
    }
    private void applyRippleBackground(View view) {
        // Resolves the theme's selectable item background and recycles the array once the drawable
        // is taken.
        TypedArray typedArray = obtainStyledAttributes(new int[]{AttrIds.selectableItemBackground});
        view.setBackground(typedArray.getDrawable(0));
        typedArray.recycle();
    }
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = super.onCreateView(name, context, attrs);
        // A view the framework already created is kept; substitution applies only when it returned
        // null.
        if (view != null) {
            return view;
        }
        // Before Lollipop the preference widgets are replaced by their tinted AppCompat versions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Maps the tag name to a widget kind; unknown names keep -1 and end in null.
            int type = -1;
            switch (name) {
                case "EditText":
                    type = 0;
                    break;
                case "Spinner":
                    type = 1;
                    break;
                case "RadioButton":
                    type = 2;
                    break;
                case "CheckedTextView":
                    type = 3;
                    break;
                case "CheckBox":
                    type = 4;
                    break;
                case "Switch":
                    type = 5;
                    break;
            }
            if (type == 0) {
                return new AppCompatEditText(this, attrs);
            }
            if (type == 1) {
                return new AppCompatSpinner(this, attrs);
            }
            if (type == 2) {
                return new AppCompatRadioButton(this, attrs);
            }
            // The checkable widgets also get the ripple background.
            if (type == 3) {
                AppCompatCheckedTextView textView = new AppCompatCheckedTextView(this, attrs);
                applyRippleBackground(textView);
                return textView;
            }
            if (type == 4) {
                AppCompatCheckBox checkBox = new AppCompatCheckBox(this, attrs);
                applyRippleBackground(checkBox);
                return checkBox;
            }
            if (type == 5) {
                SwitchCompat switchCompat = new SwitchCompat(this, attrs);
                applyRippleBackground(switchCompat);
                return switchCompat;
            }
        }
        // Null lets the default inflation create the view.
        return null;
    }
    protected void onNavigationClick(View view) {
        finish();
    }
    protected final Preference findPreferenceById(int key) {
        // key is a string resource id whose text is the preference key.
        return findPreference(getString(key));
    }
    protected final void trackPreference(int key, Action action) {
        setPreferenceChangeListener(key, new TrackingChangeListener(action));
    }
    protected final void setPreferenceChangeListener(int key, Preference.OnPreferenceChangeListener listener) {
        Preference preference = findPreferenceById(key);
        // A key with no matching preference in the XML is ignored.
        if (preference != null) {
            preference.setOnPreferenceChangeListener(listener);
        }
    }
    protected final void setPreferenceClickListener(int key, Preference.OnPreferenceClickListener listener) {
        Preference preference = findPreferenceById(key);
        if (preference != null) {
            preference.setOnPreferenceClickListener(listener);
        }
    }
    public final Intent createIntent(Class<?> activityClass) {
        return new Intent(this, activityClass);
    }
    /**
     * Tracks each change of one preference through its Action and mirrors two of the settings into
     * user properties.
     */
    public class TrackingChangeListener implements Preference.OnPreferenceChangeListener {
        private Action action;
        public TrackingChangeListener(Action action) {
            this.action = action;
        }
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // The string form of the new value is tracked, for example "true" for a checkbox.
            action.track(value.toString());
            if (action == Action.SETTINGS_GRID) {
                // For the grid setting, true maps to grid and any other value to list.
                Action.setUserProperty("settings_list_layout", value.equals(Boolean.TRUE) == true ? "grid" : "list");
            }
            else if (action == Action.SETTINGS_SHOW_EXPIRED) {
                Action.setUserProperty("show_expired_deals", value.equals(Boolean.TRUE));
            }
            // Returning true lets the preference store the new value.
            return true;
        }
    }
}
