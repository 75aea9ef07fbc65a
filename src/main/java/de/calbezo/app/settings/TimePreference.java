/*
 * A dialog preference that edits a time of day. The time is stored as a string that parseHour and
 * parseMinute split on a colon. The hour and minute fields are set from the persisted or default
 * string in onSetInitialValue and copied into a 24-hour TimePicker when the dialog binds. They
 * change on a positive close only when the time differs and the change listener accepts it, and
 * then the summary and stored string change with them. The TimePicker calls used depend on the SDK
 * level.
 */
package de.calbezo.app.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import de.calbezo.core.base.TimeOfDay;
import de.calbezo.core.ui.preference.ThemedDialogPreference;

public class TimePreference extends ThemedDialogPreference {
    private int hour;
    private int minute;
    /**
     * Created in onCreateDialogView, which runs before onBindDialogView and onDialogClosed use it.
     */
    private TimePicker timePicker;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Labels the dialog buttons with the platform's OK and Cancel strings.
        initButtons(context);
    }

    public TimePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initButtons(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TimePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initButtons(context);
    }

    private void initButtons(Context context) {
        setPositiveButtonText(context.getString(android.R.string.ok));
        setNegativeButtonText(context.getString(android.R.string.cancel));
    }

    public String formatTime() {
        return TimeOfDay.format(hour, minute);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // setHour and setMinute exist only from API 23, so older devices use setCurrentHour and
        // setCurrentMinute.
        if (Build.VERSION.SDK_INT < 23) {
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);
        } else {
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        }
    }

    @Override
    protected boolean isTinted() {
        return true;
    }

    @Override
    protected View onCreateDialogView() {
        timePicker = new TimePicker(getContext());
        timePicker.setIs24HourView(true);
        return timePicker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            int newHour, newMinute;
            // Same API split as in onBindDialogView; getCurrentHour returns an Integer that is
            // unboxed here.
            if (Build.VERSION.SDK_INT < 23) {
                newHour = timePicker.getCurrentHour();
                newMinute = timePicker.getCurrentMinute();
            } else {
                newHour = timePicker.getHour();
                newMinute = timePicker.getMinute();
            }
            // The listener is asked while hour and minute still hold the shown time (a listener
            // may read formatTime() as the value to fall back to); all change only if it accepts.
            if (newHour != hour || newMinute != minute) {
                final String time = TimeOfDay.format(newHour, newMinute);
                if (callChangeListener(time)) {
                    hour = newHour;
                    minute = newMinute;
                    setSummary(time);
                    persistString(time);
                }
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as a string such as "22:00", so onSetInitialValue gets a String.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        final String time;
        // With restoreValue the stored string wins, falling back to the given default or "00:00".
        // Without it the default is used directly and must be non-null.
        if (restoreValue) {
            if (defaultValue == null) {
                time = getPersistedString("00:00");
            } else {
                time = getPersistedString(defaultValue.toString());
            }
        } else {
            time = defaultValue.toString();
        }
        setSummary(time);
        // For example "22:30" gives hour 22 and minute 30.
        hour = parseHour(time);
        minute = parseMinute(time);
    }

    public static int parseHour(String time) {
        // Reads the part before the first colon. A non-numeric part throws NumberFormatException,
        // and in parseMinute a string without a colon throws ArrayIndexOutOfBoundsException.
        return Integer.parseInt(time.split(":")[0]);
    }

    public static int parseMinute(String time) {
        return Integer.parseInt(time.split(":")[1]);
    }
}
