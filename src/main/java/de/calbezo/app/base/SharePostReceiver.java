/*
 * Handles a broadcast to share content: a post found under the intent's "item" id is shared with
 * PostHelper, and in any other case the intent's data is shared as a link text.
 */
package de.calbezo.app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.resources.StringResources;

import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.base.AppUtils;

public class SharePostReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		final long itemId = intent.getLongExtra("item", 0);

		// A missing "item" extra reads as 0, and this goes to the fallback share, as does an id
		// whose post lookup returns null.
		if (itemId > 0 && ContentDao.getPost(itemId) != null) {
			PostHelper.sharePost(ContentDao.getPost(itemId), context);
		} else {
			AppUtils.shareText(context, StringResources.share_title, context.getString(StringResources.share_subject, context.getString(StringResources.app_name)), null, intent.getData().toString(), StringResources.success_copy_link);
		}
	}

}
