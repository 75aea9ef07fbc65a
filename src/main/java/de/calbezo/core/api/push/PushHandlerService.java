/*
 * Turns a push intent queued by PushReceiverService into a shown notification on a
 * JobIntentService worker. onHandleWork sets up Preferences, ignores intents without extras and
 * logs any exception, so a bad payload never escapes the job. handlePushIntent normalizes the
 * message and post id, tracks receipt, lets ContentDao decide whether a post push is kept, and
 * hands the resulting titles to showPushNotification. That method takes click and delete intents
 * from PushManager's resolvers, posts through PushManager.showNotification and tracks the push as
 * shown only when posting succeeded.
 */
package de.calbezo.core.api.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import de.calbezo.core.api.DrawableRes;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.Emoticons;
import de.calbezo.core.base.Preferences;

import java.util.Collections;
import java.util.List;

/**
 * Handles the push messages passed on by {@link PushReceiverService} and shows them as notifications.
 */
public class PushHandlerService extends JobIntentService
{
	static final int JOB_ID = 10000;

	private static final String EXTRA_POST_ID = "post_id";
	private static final String EXTRA_IMAGE = "image";
	private static final String EXTRA_LARGE_IMAGE = "large_image";
	private static final String EXTRA_MESSAGE = "message";
	private static final String EXTRA_POST_TYPE = "post_type";
	private static final String EXTRA_ID = "id";

	/**
	 * All work for this class must be enqueued with the same JOB_ID, as JobIntentService requires.
	 */
	static void enqueueWork(Context context, Intent intent)
	{
		enqueueWork(context, PushHandlerService.class, JOB_ID, intent);
	}

	private void handlePushIntent(Intent intent)
	{
		String postIdString = intent.getStringExtra(EXTRA_POST_ID);
		String postType = intent.getStringExtra(EXTRA_POST_TYPE);
		// Empty, missing or "0" ids mean no post, so "123" yields 123 while "0" yields null; a
		// non-numeric id throws and is logged by onHandleWork.
		Long postId = !TextUtils.isEmpty(postIdString) && !"0".equals(postIdString) ? Long.parseLong(postIdString)
				: null;
		String rawMessage = intent.getStringExtra(EXTRA_MESSAGE);
		if (rawMessage == null)
		{
			return;
		}
		String message = Emoticons.replaceEmoticons(rawMessage);
		String postTitle = postId != null
				? Post.formatTitleWithId(postType, postId, message)
				: postType + " - " + message;
		Action.PUSH_RECEIVED.track(postTitle);
		// For a post, a null result from addNewPost means the post was filtered out; non-post
		// pushes get a one-element list so showNotification has a first title to use.
		List<String> categoryTitles = postId != null ? ContentDao.addNewPost(postId, message) : Collections.singletonList(message);
		if (postId != null && categoryTitles == null)
		{
			Action.PUSH_FILTERED.track(postTitle);
			return;
		}
		showPushNotification(postType, categoryTitles, postId, intent.getStringExtra(EXTRA_ID),
				message,
				intent.getStringExtra(EXTRA_IMAGE),
				intent.getStringExtra(EXTRA_LARGE_IMAGE));
	}

	@Override
	protected void onHandleWork(Intent intent)
	{
		Preferences.init(this);
		if (intent == null || intent.getExtras() == null)
		{
			return;
		}
		try
		{
			handlePushIntent(intent);
		}
		catch (Exception ex)
		{
			AppLogger.logErrorThrowable(ex);
		}
	}

	/**
	 * @param titles post titles or categories for notifications
	 */
	private synchronized void showPushNotification(String postType, List<String> titles,
												   Long postId, String pushId, String message, String imageUrl, String largeImageUrl)
	{
		Intent clickIntent = postId != null
				? PushManager.getClickResolver().createPostClickIntent(this, postId, message, pushId)
				: PushManager.getClickResolver().createClickIntent(this, message);
		android.content.Intent deleteIntent = postId != null
				? PushManager.getDeleteResolver().createPostDeleteIntent(this, postId)
				: PushManager.getDeleteResolver().createDeleteIntent(this);
		boolean result = PushManager.showNotification(this, clickIntent, deleteIntent, message, imageUrl,
				largeImageUrl, DrawableRes.notification_icon, titles);

		if (result)
		{
			String postTitle = postId != null
					? Post.formatTitleWithId(postType, postId, message)
					: postType + " - " + message;
			Action.PUSH_SHOWN.track(postTitle);
		}
	}
}
