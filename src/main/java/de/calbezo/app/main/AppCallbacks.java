/*
 * Reacts to app-wide events from Meta. Update messages and update dialogs are shown only over a
 * foreground ToolbarActivity, and refresh and asset events are forwarded as AppEvents. On each
 * activity start it registers the stored push token and fetches notices. Fetched notices are
 * sorted, notices not yet seen are shown as one-off dialogs, and the time of the check is stored
 * in preferences.
 */
package de.calbezo.app.main;

import android.content.Context;
import android.text.TextUtils;

import app.resources.StringResources;

import de.calbezo.app.base.DialogScreen;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.App;
import de.calbezo.core.api.Callback;
import de.calbezo.core.api.Meta;
import de.calbezo.core.api.model.Notice;
import de.calbezo.core.api.push.PushReceiverService;
import de.calbezo.core.api.request.NotificationsRequest;
import de.calbezo.core.api.types.ModelList;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.base.ToastUtils;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.ScreenNavigator;
import de.calbezo.core.ui.base.ToolbarActivity;
import de.calbezo.core.ui.fragment.ScreenFragment;
import de.calbezo.core.ui.util.DialogHelper;

import java.util.Collections;
import java.util.Date;

class AppCallbacks implements Meta.Callbacks {

	@Override
	public void onUpdateMessage(Context context, String message) {
		// A null message leads to a toast saying a new version was installed, instead of the
		// dialog.
		if (context instanceof ToolbarActivity && ((ToolbarActivity) context).isInForeground()) {
			if (message != null) {
				DialogHelper.showNewVersionDialog(context, message);
			}
			else {
				ToastUtils.showToastResource(context, StringResources.installed_new_app_version);
			}
		}
	}

	@Override
	public void onUpdateAvailable(Context context, String message) {
		if (context instanceof ToolbarActivity && ((ToolbarActivity) context).isInForeground()) {
			DialogHelper.showUpdateDialog(context, message);
		}
	}

	@Override
	public void onAppRefreshed() {
		final ScreenFragment fragment = ScreenNavigator.getPreviousScreen();
		if (fragment != null && fragment.usesToolbar() && fragment.isActive()) {
			fragment.updateLayoutMargins();
		}
	}

	@Override
	public void onAssetsUpdated() {
		AppEvent.ICON_FONT_LOADED.postToCurrentActivity();
	}

	@Override
	public void onMetaDataRefreshed() {
		AppEvent.PUSHED_POSTS_UPDATED.postToCurrentActivity();
	}

	@Override
	public void onError(Throwable t) {
	}

	@Override
	public void onActivityStarted(final Context context) {
		PushReceiverService.registerToken(
				context,
				Preferences.getString(StringResources.key_push_token)
		);

		// The notice fetch runs only where App.isNot(HOLIDAY_GURU) is false, and never on the
		// onboarding screen. Results are cached under "notifications", with 60000 passed as the
		// cache argument.
		if (!App.isNot(App.HOLIDAY_GURU) && !(context instanceof OnboardingActivity)) {
			Api.executeCached(new NotificationsRequest(AppInfo.getVersionCode(context)), "notifications", 60000, new Callback<ModelList>() {
				@SuppressWarnings("ComparatorCombinators")
				@Override
				public void onSuccess(ModelList data) {
					if (!data.isEmpty() && context instanceof ToolbarActivity) {
							// Notices are ordered by level, then expiry date, then creation date,
							// all ascending, so dialogs are requested in that order.
							Collections.sort(data, (m0, m1) -> {
							int result = m0.getLevel().compareTo(m1.getLevel());
							if (result != 0) {
								return result;
							}
							result = m0.getExpiresAt().compareTo(m1.getExpiresAt());
							if (result != 0) {
								return result;
							}
							return m0.getCreatedAt().compareTo(m1.getCreatedAt());
						});
						ToolbarActivity activity = (ToolbarActivity) context;
						if (activity.isInForeground()) {
							// lastRead is compared with each notice's creation time in
							// milliseconds.
							long lastRead = Preferences.getLong(StringResources.key_app_last_notification);
							Date now = new Date();
							for (Notice notice : data) {
								// only notices with a message that are not expired and newer than the last check
								if (!TextUtils.isEmpty(notice.getMessage())
										&& notice.getExpiresAt().after(now) && notice.getCreatedAt().getTime() > lastRead) {
									// showFragmentOnce receives the notice serialized to JSON as
									// its text argument.
									activity.showFragmentOnce(DialogScreen.NOTIFICATION.createDialog().setTextArg(AppInfo.getGson().toJson(notice)));
								}
							}
							// The check time is saved even when no notice qualified, so a notice
							// created before this moment is not shown on a later start.
							lastRead = now.getTime();
							Preferences.putLong(StringResources.key_app_last_notification, lastRead);
						}
					}
				}
			});
		}
	}

	@Override
	public void onActivityStopped(Context activity) {
	}
}
