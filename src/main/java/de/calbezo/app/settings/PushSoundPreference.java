/*
 * Switch preference for a custom notification sound. Switching on when no imported sound file
 * exists, or clicking while on, starts the notification ringtone picker. The hosting activity must
 * forward the picker result to `onRingtoneResult`. That method previews the sound with a
 * `MediaPlayer`, imports it as "push_sound" and stores a title that becomes the summary. Switching
 * off deletes the sound file and the stored title. `stopPlayback` releases the preview player and
 * is meant to be called when the host pauses.
 */
package de.calbezo.app.settings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.AttributeSet;

import app.resources.StringResources;

import de.calbezo.core.api.push.PushManager;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.AppStorage;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.base.RingtonePicker;
import de.calbezo.core.base.ToastUtils;
import de.calbezo.core.ui.preference.SwitchPreference;

public class PushSoundPreference extends SwitchPreference {
	private MediaPlayer player;

	public PushSoundPreference(Context context) {
		super(context);
	}

	private void openRingtonePicker() {
		RingtonePicker.startRingtonePicker((Activity) getContext(), RingtoneManager.TYPE_NOTIFICATION);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);

		// Turning off deletes the imported file, so the next switch-on finds no file and opens the
		// picker again.
		if (!checked) {
			setSummary(null);

			AppStorage.deleteRecursively(PushManager.getSoundFile());

			Preferences.removeValue(StringResources.key_push_sound_title);
		}

		// Reached in both states; when on, it shows the stored sound title.
		setSummary(Preferences.getString(StringResources.key_push_sound_title));
	}

	private void resetIfMissing() {
		// Unchecks only when no sound file exists, so a cancelled or failed pick keeps a
		// previously imported sound.
		if (!PushManager.getSoundFile().exists()) {
			setChecked(false);
		}
	}

	public void onRingtoneResult(int requestCode, int resultCode, Intent data) {
		// Only results with request code 89 are handled; all others are ignored.
		if (requestCode == 89) {

			if (resultCode == Activity.RESULT_OK) {
				try {
					// A system ringtone comes back in the picked-URI extra; any other pick comes
					// back as the intent data. The flag also chooses how the sound is imported and
					// titled.
					boolean pickedSystem = data.hasExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

					Uri uri = pickedSystem ? data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI) : data.getData();

					// `MediaPlayer.create` returns null when the URI cannot be played; that case
					// shows the audio error toast.
					player = MediaPlayer.create(getContext(), uri);

					if (player != null) {
						player.start();

						RingtonePicker.importRingtone(uri, "push_sound", getContext(), pickedSystem);

						MediaMetadataRetriever retriever = new MediaMetadataRetriever();
						retriever.setDataSource(getContext(), uri);

						// System ringtones take their title from `RingtoneManager`; other files
						// take it from the file's title metadata.
						String title = pickedSystem ? RingtoneManager.getRingtone(getContext(), uri).getTitle(getContext()) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);

						if (title == null) {
							title = uri.toString().replaceAll(".*?/", "").replaceAll(".*?%2F", "");
						}

						Preferences.putString(StringResources.key_push_sound_title, title);

						setSummary(title);

						Action.SETTINGS_PUSH_SOUND.track(title);
					} else {
						resetIfMissing();
						ToastUtils.showToastResource(getContext(), StringResources.app_error_audio);
					}
				} catch (Exception e) {
					AppLogger.logErrorThrowable(e);

					resetIfMissing();
					ToastUtils.showToastResource(getContext(), StringResources.app_error_audio);
				}
			} else {
				resetIfMissing();
			}
		}
	}

	@Override
	protected boolean callChangeListener(Object newValue) {
		boolean handled = super.callChangeListener(newValue);

		// The picker opens only for an accepted switch-on with no sound file yet; an existing
		// imported file is reused.
		if (handled && newValue == Boolean.TRUE && !PushManager.getSoundFile().exists()) {
			openRingtonePicker();
		}

		return handled;
	}

	@Override
	protected void onClick() {
		// Clicking while on opens the picker to change the sound rather than switching off.
		if (isChecked()) {
			openRingtonePicker();
		} else {
			super.onClick();
		}
	}

	/**
	 * Clearing `player` makes repeated calls do nothing after the first.
	 */
	public void stopPlayback() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	public PushSoundPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(21)
	public PushSoundPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(21)
	public PushSoundPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected boolean isTinted() {
		return true;
	}
}
