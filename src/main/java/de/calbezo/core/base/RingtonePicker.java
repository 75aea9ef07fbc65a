/*
 * Lets the user pick a sound from one chooser that offers both local audio files and the system
 * ringtone picker, and copies a chosen file into app storage. startRingtonePicker launches the
 * chooser for a result under REQUEST_RINGTONE, which the caller must match in its result callback.
 * importRingtone can record the source Uri under LAST_RINGTONE_KEY, and the next picker intent
 * preselects that Uri.
 */
package de.calbezo.core.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcelable;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class RingtonePicker {

    public static final int REQUEST_RINGTONE = 89;

    private static final String AUDIO_MIME_TYPE = "audio/*";

    private static final String LAST_RINGTONE_KEY = "audio_provider_key_last_selected_ringtone";

    /**
     * @param activity activity
     * @param type int
     */
    public static void startRingtonePicker (Activity activity, int type) {
        activity.startActivityForResult(createRingtonePickerIntent(activity, type), REQUEST_RINGTONE);
    }

    /**
     * @param context Context
     * @param type int
     * @return Intent
     */
    private static Intent createRingtonePickerIntent (Context context, int type) {

        Intent frontendIntent = new Intent(Intent.ACTION_GET_CONTENT);
        frontendIntent.setType(AUDIO_MIME_TYPE);
        frontendIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        Intent mainIntent = Intent.createChooser(frontendIntent, context.getString(StringResources.audio_selection));

        final List<Intent> intentList = new ArrayList<>();

        final Intent backendIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        backendIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, type);
        // Preselects the last remembered source Uri, or none when the key is absent. Reading it
        // relies on Preferences.init having already cached the default preferences.
        backendIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Preferences.containsKey(LAST_RINGTONE_KEY) ? AppUtils.parseUri(Preferences.getDefaultPreferences().getString(LAST_RINGTONE_KEY, null)) : null);
        backendIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        backendIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(type));

        intentList.add(backendIntent);

        // The ringtone picker is added as an extra initial entry beside the apps that answer the
        // audio GET_CONTENT request.
        mainIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[0]));

        return mainIntent;

    }

    /**
     * @param uri Uri
     * @param fileName String
     * @param context Context
     * @param shouldRememberIntent boolean
     * @return Uri
     * @throws FileNotFoundException the FileNotFoundException
     */
    @SuppressLint("CommitPrefEdits")
    public static Uri importRingtone (Uri uri, String fileName, Context context, boolean shouldRememberIntent) throws FileNotFoundException {

        InputStream inputStream = context.getContentResolver().openInputStream(uri);

        // Returns a file Uri for the saved copy, not the source Uri. The source Uri is what gets
        // remembered below.
        Uri ringtoneUri = Uri.fromFile(AppStorage.saveStream(inputStream, fileName));

        if (shouldRememberIntent) {
            // apply() writes asynchronously, so the value is readable at once but may reach disk
            // later.
            Preferences.edit().putString(LAST_RINGTONE_KEY, uri.toString()).apply();
        }

        return ringtoneUri;

    }

}
