/*
 * Switch preference for a custom notification LED color. The color is stored as a hex string under
 * its own preference key, falling back to the `led` color resource. Switching on, or clicking
 * while on, opens a color picker seeded with the current color. The chosen color is tracked and
 * stored, and the switch is re-checked so the summary text and its color update. Switching off
 * removes the stored color, so `getColor` returns the default again.
 */
package de.calbezo.app.settings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pes.androidmaterialcolorpickerdialog.ColorPicker;
import com.pes.androidmaterialcolorpickerdialog.ColorPickerCallback;

import app.resources.ColorRes;
import app.resources.StringResources;

import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.preference.SwitchPreference;

public class PushLedPreference extends SwitchPreference implements ColorPickerCallback {
	private ColorPicker colorPicker;

	private TextView summaryView;

	public PushLedPreference(Context context) {
		super(context);
	}

	public static String getColor() {
		// Falls back to the default color whenever no value is stored, for example after the
		// switch was turned off.
		return Preferences.getString(StringResources.key_push_led_color, getDefaultColor());
	}

	private void showPicker() {
		// Only the red, green and blue channels are passed to the picker, so any alpha in the
		// stored string is not carried over.
		int color = Color.parseColor(getColor());
		colorPicker = new ColorPicker((Activity) getContext(), Color.red(color), Color.green(color), Color.blue(color));
		colorPicker.setCallback(this);
		colorPicker.show();
	}

	@Override
	public void onColorChosen(int selectedColor) {
		String hexColor = AppInfo.toHexString(selectedColor);

		Action.SETTINGS_PUSH_LED.track(hexColor);
		Preferences.putString(StringResources.key_push_led_color, hexColor);

		setChecked(true); // triggers setSummary() & updates text color

		// `colorPicker` is set in `showPicker`, which always runs before this callback can fire.
		colorPicker.dismiss();
	}

	@Override
	protected boolean callChangeListener(Object newValue) {
		boolean handled = super.callChangeListener(newValue);

		// Opens the picker only when the change was accepted and the new value is `Boolean.TRUE`
		// (compared by identity); switching off opens nothing.
		if (handled && newValue == Boolean.TRUE) {
			showPicker();
		}

		return handled;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		// Kept so `setChecked` can recolor the summary later; it stays null until the first bind.
		summaryView = view.findViewById(android.R.id.summary);

		if (isChecked()) {
			summaryView.setTextColor(Color.parseColor(getColor()));
		}
	}

	@Override
	protected void onClick() {
		// Clicking the row while it is on reopens the picker instead of toggling, so the switch
		// stays on.
		if (isChecked()) {
			showPicker();
		} else {
			super.onClick();
		}
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);

		if (!checked) {
			Preferences.removeValue(StringResources.key_push_led_color);

			setSummary(null);
		} else {
			String color = getColor();

			// The summary is chosen by comparing strings: a stored value equal to
			// `getDefaultColor()` shows the default text, and any other value shows the custom
			// text.
			setSummary(color.equals(getDefaultColor()) ? StringResources.settings_push_led_default : StringResources.settings_push_led_custom);

			if (summaryView != null) {
				summaryView.setTextColor(Color.parseColor(color));
			}
		}
	}

	public PushLedPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(21)
	public PushLedPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(21)
	public PushLedPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected boolean isTinted() {
		return true;
	}

	public static String getDefaultColor() {
		// `Integer.toHexString` of the ARGB int includes alpha: an opaque green 0xFF00FF00 gives
		// "#ff00ff00".
		return '#' + Integer.toHexString(AppInfo.getColor(ColorRes.led));
	}
}
