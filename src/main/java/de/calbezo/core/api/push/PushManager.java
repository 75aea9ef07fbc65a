/*
 * Static notification helper shared by the push services. setListeners stores the registration
 * listener and the click and delete resolvers in static fields that showNotification and
 * PushHandlerService read, so it must run before any push is shown. On Android 8.0 and later,
 * notifications post to DEFAULT_CHANNEL_ID, which ensureChannel creates on demand inside a channel
 * group. showNotification builds one notification for the current push, may download an image for
 * it, builds an inbox-style group summary from ContentDao's stored new-post titles, posts one or
 * both depending on title count and API level, then plays the optional custom sound.
 */
package de.calbezo.core.api.push;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import de.calbezo.core.api.App;
import de.calbezo.core.api.ColorRes;
import de.calbezo.core.api.PluralResources;
import de.calbezo.core.api.StringResources;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.AppStorage;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.Preferences;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Create notification channels and show notifications.
 */
public final class PushManager
{
	/**
	 * Name of the custom sound file that getSoundFile resolves inside the app files directory and
	 * createSoundPlayer plays.
	 */
	public static final String SOUND_FILE_NAME = "push_sound";

	public static final String DEFAULT_CHANNEL_ID = "TMX_default";
	public static final String OTHER_CHANNEL_ID = "other";

	private static final String DEFAULT_GROUP_ID = "default";
	private static final String OTHER_GROUP_ID = "other";
	/**
	 * Group key shared by each single notification and the summary, so the system bundles them
	 * together.
	 */
	private static final String GROUP_KEY = "de.calbezo.core.api.push.default";

	private static RegistrationListener registrationListener;
	private static NotificationClickResolver clickResolver;
	private static NotificationDeleteResolver deleteResolver;

	/**
	 * Vibration patterns alternate off and on durations in milliseconds, starting with a delay;
	 * the default waits 0 ms, vibrates 300, pauses 500 and vibrates 300 again.
	 */
	private static final long[] DEAL_VIBRATION_PATTERN = {0, 100, 150, 100, 500, 100, 150, 100};
	private static final long[] DEFAULT_VIBRATION_PATTERN = {0, 300, 500, 300};

	/**
	 * Each call replaces all three static references at once, and all three must be set before the
	 * first push is handled.
	 */
	public static void setListeners(RegistrationListener regL, NotificationClickResolver clickL,
									NotificationDeleteResolver deleteL)
	{
		registrationListener = regL;
		clickResolver = clickL;
		deleteResolver = deleteL;
	}

	/**
	 * Registers the default notification channel required for push notifications on Android 8.0 and later.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public static boolean ensureDefaultChannel(Context context)
	{
		return ensureChannel(context, DEFAULT_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
	}

	/**
	 * Reads the push switch with a default of true, so push stays enabled until the user turns it
	 * off; isPushPreferenceOn reads the same key without a context.
	 */
	static boolean isPushEnabled(Context context)
	{
		return Preferences.getBoolean(context, StringResources.key_push, true);
	}

	/**
	 * Register system channel which is used for special kind of notifications.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public static boolean createOtherChannel(Context context)
	{
		// Channels exist only from Android 8.0, so older versions report success without doing
		// anything.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			return true;
		}
		try
		{
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager.getNotificationChannel(OTHER_CHANNEL_ID) != null)
			{
				return true;
			}
			manager.createNotificationChannelGroup(new NotificationChannelGroup(OTHER_GROUP_ID,
					context.getString(StringResources.notification_group_other)));
			NotificationChannel notificationChannel = new NotificationChannel(OTHER_CHANNEL_ID,
					context.getString(StringResources.notification_channel_system), NotificationManager.IMPORTANCE_LOW);
			notificationChannel.enableVibration(false);
			notificationChannel.enableLights(false);
			notificationChannel.setGroup(OTHER_GROUP_ID);
			manager.createNotificationChannel(notificationChannel);
			return true;
		}
		catch (Exception ex)
		{
			AppLogger.logErrorWithMessage("Failed to create 'other' notification channel", ex);
			return false;
		}
	}

	/**
	 * Get the custom push sound file.
	 */
	public static File getSoundFile()
	{
		return new File(AppStorage.getFilesDir(), SOUND_FILE_NAME);
	}

	private static long[] getVibrationPattern()
	{
		return App.is(App.DEAL_DOCTOR) ? DEAL_VIBRATION_PATTERN : DEFAULT_VIBRATION_PATTERN;
	}

	public static boolean isPushPreferenceOn()
	{
		return Preferences.getBoolean(StringResources.key_push, true);
	}

	public static NotificationClickResolver getClickResolver()
	{
		return clickResolver;
	}

	public static NotificationDeleteResolver getDeleteResolver()
	{
		return deleteResolver;
	}

	/**
	 * Downloads the image synchronously over HTTP and sets it as the large icon; in big style it
	 * also becomes the expanded picture with the given title and summary text, and the large icon
	 * is hidden in the expanded view. Any failure is only logged, so the notification still shows
	 * without an image.
	 */
	private static void loadLargeIcon(String url, NotificationCompat.Builder notification, boolean isBigStyle,
									  String dealTitle, CharSequence text)
	{
		try
		{
			URL httpUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) httpUrl.openConnection();
			connection.setDoInput(true);
			connection.connect();
			Bitmap largeIcon = BitmapFactory.decodeStream(connection.getInputStream());
			notification.setLargeIcon(largeIcon);
			if (isBigStyle)
			{
				NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
				style.bigPicture(largeIcon);
				style.bigLargeIcon((Bitmap) null);
				style.setBigContentTitle(dealTitle);
				style.setSummaryText(text);
				notification.setStyle(style);
			}
		}
		catch (Exception ex)
		{
			AppLogger.logErrorWithMessage("Could not load large icon", ex);
		}
	}

	static RegistrationListener getRegistrationListener()
	{
		return registrationListener;
	}

	private static NotificationCompat.Builder buildNotificationBuilder(Context context, CharSequence title,
															 CharSequence message, int smallIconRes, Intent clickIntent, Intent deleteIntent)
	{
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID);

		notificationBuilder.setSmallIcon(smallIconRes);
		notificationBuilder.setColor(AppInfo.getColor(ColorRes.accent));
		notificationBuilder.setContentTitle(title);
		notificationBuilder.setContentText(message);
		// The title's hash is the request code, so two pushes with the same title share one
		// PendingIntent whose extras FLAG_UPDATE_CURRENT replaces with the newer intent.
		notificationBuilder.setContentIntent(PendingIntent.getActivity(context, title.hashCode(), clickIntent,
				PendingIntent.FLAG_UPDATE_CURRENT));
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setDeleteIntent(PendingIntent.getBroadcast(context, title.hashCode(), deleteIntent,
				PendingIntent.FLAG_UPDATE_CURRENT));
		notificationBuilder.setGroup(GROUP_KEY);
		notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);

		// LED defaults to on and vibration to off when the preferences were never set; the LED
		// blinks 500 ms on and 2000 ms off.
		if (Preferences.getBoolean(StringResources.key_push_led, true))
		{
			notificationBuilder.setLights(getLedColor(), 500, 2000);
		}
		if (Preferences.getBoolean(StringResources.key_push_vibration, false))
		{
			notificationBuilder.setVibrate(getVibrationPattern());
		}
		return notificationBuilder;
	}

	@TargetApi(Build.VERSION_CODES.N)
	private static NotificationCompat.InboxStyle buildDealNotification(Context context, List<String> categoryTitles,
															  CharSequence title, int smallIconRes, CharSequence message)
	{
		// Builds the group summary: its title is the count text and its text the push message,
		// though applyInboxStyle later replaces that text with the first title bullet when titles
		// exist.
		NotificationCompat.Builder dealBuilder = new NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID);

		dealBuilder.setSmallIcon(smallIconRes);
		dealBuilder.setColor(AppInfo.getColor(ColorRes.accent));
		dealBuilder.setContentTitle(message);
		dealBuilder.setContentText(title);
		dealBuilder.setSubText(context.getString(StringResources.new_deal, context.getString(StringResources.app_name)));

		// Request codes add the title list's hash, and the delete request code adds 42 on top, so
		// the summary's content and delete PendingIntents use different codes from each other.
		dealBuilder.setContentIntent(PendingIntent.getActivity(context, title.hashCode() + categoryTitles.hashCode(),
				getClickResolver().createClickIntent(context, String.valueOf(message)),
				PendingIntent.FLAG_UPDATE_CURRENT));
		dealBuilder.setGroup(GROUP_KEY);
		dealBuilder.setGroupSummary(true);
		dealBuilder.setAutoCancel(true);
		// Flag 0 keeps an existing matching PendingIntent as it is instead of updating its extras.
		dealBuilder.setDeleteIntent(PendingIntent.getBroadcast(context, title.hashCode() + 42 + categoryTitles.hashCode(),
				getDeleteResolver().createDeleteIntent(context), 0));
		return applyInboxStyle(dealBuilder, categoryTitles);
	}

	private static NotificationCompat.InboxStyle applyInboxStyle(NotificationCompat.Builder builder, List<String> categoryTitles)
	{
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(builder);

		// Null or empty titles give a style without lines and leave the content text as the
		// builder had it.
		if (categoryTitles == null || (categoryTitles != null && categoryTitles.isEmpty()))
		{
			return inboxStyle;
		}
		// When highlightBrackets changes a title, the changed string is rendered as HTML through
		// htmlToSpanned; an unchanged title is used as plain text, and each line gets a bullet
		// prefix.
		String highlightedBigText = Post.highlightBrackets(categoryTitles.get(0));
		if (!TextUtils.equals(highlightedBigText, categoryTitles.get(0)))
		{
			builder.setContentText(new SpannableString(AppUtils.htmlToSpanned("• " + highlightedBigText)));
		}
		else
		{
			builder.setContentText((CharSequence) ("• " + categoryTitles.get(0)));
		}
		for (String postTitle : categoryTitles)
		{
			String highlightedTitle = Post.highlightBrackets(postTitle);
			if (!TextUtils.equals(highlightedTitle, postTitle))
			{
				inboxStyle.addLine(new SpannableString(AppUtils.htmlToSpanned("• " + highlightedTitle)));
			}
			else
			{
				inboxStyle.addLine("• " + postTitle);
			}
		}
		return inboxStyle;
	}

	public static boolean showNotification(Context context, Intent clickIntent, Intent deleteIntent,
										   String message, String imageUrl, String largeImageUrl, int smallIconRes, List<String> categoryTitles)
	{
		// Returns false and posts nothing when the default channel cannot be ensured.
		if (!ensureChannel(context, PushManager.DEFAULT_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT))
		{
			return false;
		}
		// The push message becomes the title and the first category title the text, so
		// categoryTitles must hold at least one entry.
		NotificationCompat.Builder notification = buildNotificationBuilder(context, message, categoryTitles.get(0), smallIconRes,
				clickIntent, deleteIntent);
		String highlightedBigText = Post.highlightBrackets(message);
		// A large image takes precedence over a small one and switches to big-picture style, using
		// the singular form of the new_deals plural as its title.
		if (largeImageUrl != null)
		{
			String dealTitle = context.getResources().getQuantityString(PluralResources.new_deals, 1, 1);
			loadLargeIcon(largeImageUrl, notification, true, dealTitle,
					TextUtils.equals(highlightedBigText, message) ? message
							: new SpannableString(AppUtils.htmlToSpanned(highlightedBigText)));
		}
		else if (imageUrl != null)
		{
			loadLargeIcon(imageUrl, notification, false, null, null);
		}

		String text = context.getResources().getQuantityString(PluralResources.new_deals, categoryTitles.size(),
				categoryTitles.size());

		// The summary lists every stored new-post title from ContentDao, not only this push's
		// titles, while its count text uses this push's title count.
		NotificationCompat.Style dealBuilder = buildDealNotification(context, ContentDao.getNewPostTitles(), message,
				smallIconRes, text);

		// The sound player is prepared before posting and started only after posting succeeds; on
		// failure it is released so it does not stay allocated.
		MediaPlayer player = createSoundPlayer(context);
		try
		{
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

			// With one title, the single notification is always posted and the summary only on
			// Android 7.0 and later; with several, the single one is posted only on 7.0 and later
			// and the summary always. The single notification's id is the message hash, so a push
			// with the same message replaces it, and the summary always uses id 0, replacing the
			// previous summary.
			if (categoryTitles.size() == 1)
			{
				notificationManager.notify(message.hashCode(), notification.build());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				{
					notificationManager.notify(0, dealBuilder.build());
				}
			}
			else if (categoryTitles.size() > 1)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				{
					notificationManager.notify(message.hashCode(), notification.build());
				}
				notificationManager.notify(0, dealBuilder.build());
			}
			if (player != null)
			{
				player.start();
			}
			return true;
		}
		catch (Exception ex)
		{
			AppLogger.logErrorWithMessage("Notification failed", ex);
			if (player != null)
			{
				player.release();
			}
			return false;
		}
	}

	/**
	 * @param clearPushState whether the stored push state is cleared as well
	 */
	public static void cancelNotifications(Context context, boolean clearPushState)
	{
		try
		{
			// Cancels a pending alarm for PushHandlerService matching request code 0, then every
			// notification of the app; failures are only logged, and the push state is still
			// cleared afterwards when requested.
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(PendingIntent.getService(context, 0, new Intent(context, PushHandlerService.class), 0));
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancelAll();
		}
		catch (Exception ex)
		{
			AppLogger.logErrorThrowable(ex);
		}
		if (clearPushState)
		{
			ContentDao.clearPushState();
		}
	}

	private static MediaPlayer createSoundPlayer(Context context)
	{
		MediaPlayer player = null;
		try
		{
			File soundFile = getSoundFile();
			// Plays only when the sound preference, off by default, is on and the custom file
			// exists; the player releases itself after playing, and any preparation failure yields
			// null so the push stays silent.
			if (Preferences.getBoolean(StringResources.key_push_sound, false) && soundFile.exists())
			{
				MediaPlayer soundPlayer = new MediaPlayer();
				soundPlayer.setDataSource(context, Uri.fromFile(soundFile));
				soundPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				soundPlayer.setOnCompletionListener(MediaPlayer::release);
				soundPlayer.prepare();
				player = soundPlayer;
			}
		}
		catch (Exception e)
		{
			AppLogger.logErrorWithMessage("Preparing notification sound failed", e);
		}
		return player;
	}

	/**
	 * Register given notification channel if it isn't already registered.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public static boolean ensureChannel(Context context, String channelId, int importance)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			return true;
		}
		try
		{
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel notificationChannel = manager.getNotificationChannel(channelId);
			//Notification channel is already registered.
			if (notificationChannel != null)
			{
				//Add channel to group if it doesn't have one.
				if (notificationChannel.getGroup() == null)
				{
					// Re-submitting the existing channel attaches the default group, which Android
					// allows only while the channel has no group yet.
					manager.createNotificationChannelGroup(new NotificationChannelGroup(DEFAULT_GROUP_ID,
							context.getString(StringResources.notification_group_default)));
					notificationChannel.setGroup(DEFAULT_GROUP_ID);
					manager.createNotificationChannel(notificationChannel);
				}
				return true;
			}
			manager.createNotificationChannelGroup(new NotificationChannelGroup(DEFAULT_GROUP_ID,
					context.getString(StringResources.notification_group_default)));
			NotificationChannel channel = new NotificationChannel(channelId,
					context.getString(StringResources.app_name), importance);
			// The vibration pattern is stored but vibration is disabled, while lights are on with
			// the colour from getLedColor.
			channel.setVibrationPattern(getVibrationPattern());
			channel.enableVibration(false);
			channel.setLightColor(getLedColor());
			channel.enableLights(true);
			channel.setGroup(DEFAULT_GROUP_ID);
			manager.createNotificationChannel(channel);
			return true;
		}
		catch (Exception ex)
		{
			AppLogger.logErrorWithMessage("Failed to create notification channel" + channelId, ex);
			return false;
		}
	}

	/**
	 * Get the LED color from the preferences if set, otherwise the default LED color.
	 */
	@ColorInt
	private static int getLedColor()
	{
		// A stored colour string such as "#FF0000" is parsed with Color.parseColor; without a
		// stored value the app's led colour resource is used.
		if (Preferences.contains(StringResources.key_push_led_color))
		{
			return Color.parseColor(Preferences.getString(StringResources.key_push_led_color));
		}
		return AppInfo.getColor(ColorRes.led);
	}

	/**
	 * Creates the intents that are fired when a notification is clicked.
	 */
	public interface NotificationClickResolver
	{
		/**
		 * @param message to display in the notification
		 */
		Intent createClickIntent(Context context, String message);

		/**
		 * @param message to display in the notification
		 */
		Intent createPostClickIntent(Context context, long postId, String message, String pushId);
	}

	/**
	 * Supplies the intents broadcast when a notification is dismissed; PushHandlerService uses the
	 * post variant when the push carries a post id.
	 */
	public interface NotificationDeleteResolver
	{
		Intent createDeleteIntent(Context context);

		Intent createPostDeleteIntent(Context context, long postId);
	}

	/**
	 * PushReceiverService calls onRegistered when token registration is skipped for lack of
	 * network or fails on the server.
	 */
	public interface RegistrationListener
	{
		void onRegistered();
	}
}
