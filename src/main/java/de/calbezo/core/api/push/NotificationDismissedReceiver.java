/*
 * Handles the delete intents of push notifications by updating stored push state through
 * ContentDao. Preferences is set up first on every broadcast, because the receiver can run on its
 * own.
 */
package de.calbezo.core.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.base.Preferences;

/**
 * Receives the delete intents of push notifications: a dismissed post notification (extra "item"
 * = post id) drops that post from the new posts, a dismissed summary drops all of them.
 */
public class NotificationDismissedReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Preferences.init(context);
		// A missing extra reads as 0, so any delete intent without a post id clears the whole push
		// state.
		long postId = intent.getLongExtra("item", 0);
		if (postId != 0)
		{
			ContentDao.removeNewPost(postId);
		}
		else
		{
			ContentDao.clearPushState();
		}
	}
}
