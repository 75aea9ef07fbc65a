/*
 * Firebase entry point for token refreshes and incoming push messages. onNewToken stores the
 * token, clears the registered flag and calls registerToken, which acts only while that flag is
 * missing. Offline, registerToken tracks the failure and notifies the registration listener;
 * online, it sends the device through FilterManager.updateDevice and sets the flag on success.
 * onMessageReceived drops pushes when push is disabled and otherwise copies the payload fields
 * into an intent queued on PushHandlerService.
 */
package de.calbezo.core.api.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.octo.android.robospice.persistence.exception.SpiceException;

import de.calbezo.core.api.StringResources;
import de.calbezo.core.api.dao.FilterManager;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.Preferences;

import java.util.Map;

/**
 * Receives the Push messages and passes them to a service which displays them as a local message(In the notification center).
 */
public class PushReceiverService extends FirebaseMessagingService
{
	public static final String EXTRA_SILENT = "silent";
	public static final String EXTRA_TYPE = "type";
	/**
	 * Post id
	 */
	public static final String EXTRA_POST_ID = "post_id";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_IMAGE = "image";
	public static final String EXTRA_LARGE_IMAGE = "large_image";
	public static final String EXTRA_CATEGORY_IDS = "category_ids";
	public static final String EXTRA_TAG_IDS = "tag_ids";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_POST_TYPE_KEY = "post_type";
	public static final String TYPE_KEY = "type";
	public static final String EXTRA_ID = "id";

	public static final String TYPE_WP_POST = "wp_post";

	/**
	 * Calls are serialized on the class lock; null or empty tokens are ignored.
	 */
	public static synchronized void registerToken(Context context, String token)
	{
		if (token == null || token.isEmpty())
		{
			return;
		}
		//Without a network connection the registration listener is notified right away.
		if (!AppUtils.isNetworkConnected(context))
		{
			if (!Preferences.contains(StringResources.key_push_token_registered))
			{
				Action.PUSH_INOPERABLE.track("Network unavailable");
				PushManager.getRegistrationListener().onRegistered();
			}
		}
		else //Has Internet connection
		{
			if (!Preferences.contains(StringResources.key_push_token_registered))
			{
				FilterManager.updateDevice(context, FilterManager.getDevice(), new FilterManager.DeviceCallback()
				{
					@Override
					public void onSuccess(Device device, boolean isNewDevice)
					{
						// Only a successful server update sets the flag, so an error leaves it
						// unset and a later registerToken call tries again.
						Preferences.putBoolean(StringResources.key_push_token_registered, true);
					}

					@Override
					public void onError(SpiceException exception)
					{
						Action.PUSH_INOPERABLE.track("Push token " + token + " could not be registered on our server: "
								+ exception.getMessage());
						PushManager.getRegistrationListener().onRegistered();
					}
				});
			}
		}
	}

	/**
	 * Stores a new push token from Firebase and registers it.
	 *
	 * @param token new push token we got from Firebase
	 */
	@Override
	public void onNewToken(String token)
	{
		super.onNewToken(token);
		Preferences.init(this);

		AppLogger.logInfo("Refreshed push token");

		Preferences.putString(StringResources.key_push_token, token);

		// Clearing the flag forces registerToken to send the new token even if an older one was
		// registered.
		Preferences.removeValue(StringResources.key_push_token_registered);
		if (token != null)
		{
			registerToken(this, token);
		}
		else if (!TextUtils.isEmpty(Preferences.getString(StringResources.key_push_token, null)))
		{
			registerToken(this, Preferences.getString(StringResources.key_push_token));
		}
	}

	/**
	 * Display received push message locally to user in the Notification Center.
	 */
	@Override
	public void onMessageReceived(RemoteMessage message)
	{
		Preferences.init(this);

		Map<String, String> data = message.getData();

		// The type comes from the data key type, else from RemoteMessage.getMessageType, else
		// defaults to post; a payload with neither therefore counts as post.
		String type = data.get(EXTRA_TYPE);
		if (type == null)
		{
			type = message.getMessageType();
		}
		type = type != null ? type : "post";
		//Checks if push is enabled in the settings of the app
		if (!PushManager.isPushEnabled(getApplicationContext()))
		{
			// Disabled pushes are only tracked with their post id and title, and nothing is
			// queued.
			Action.PUSH_FILTERED.track("disabled - " + data.get(EXTRA_POST_ID) + " - " + data.get(EXTRA_TITLE));
		}
		else
		{
			Intent intent = new Intent(this, PushHandlerService.class);

			// Only wp_post payloads carry post_id and post_type to the handler; any other type
			// arrives without a post id and is shown as a plain message.
			if (data.get(TYPE_KEY) != null && TYPE_WP_POST.equals(data.get(TYPE_KEY)))
			{
				intent.putExtra(EXTRA_POST_ID, data.get(EXTRA_POST_ID))
						.putExtra(EXTRA_POST_TYPE_KEY, data.get(EXTRA_POST_TYPE_KEY));
			}
			if (data.get(EXTRA_LARGE_IMAGE) != null)
			{
				intent.putExtra(EXTRA_LARGE_IMAGE, data.get(EXTRA_LARGE_IMAGE));
			}
			// Missing payload keys become null extras, so a push without a message is then dropped
			// by PushHandlerService.
			intent.putExtra(EXTRA_TYPE, type)
					.putExtra(EXTRA_SILENT, data.get(EXTRA_SILENT))
					.putExtra(EXTRA_ID, data.get(EXTRA_ID))
					.putExtra(EXTRA_MESSAGE, data.get(EXTRA_MESSAGE))
					.putExtra(EXTRA_IMAGE, data.get(EXTRA_IMAGE));
			PushHandlerService.enqueueWork(this, intent);
		}
	}
}
