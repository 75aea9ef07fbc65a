/*
 * Runs the push path end to end against the stub API server. Firebase token callbacks register and
 * update a device, a restart reads device changes back, and opening the app from a push reports a
 * push_opened event. Delivered data messages become notifications whose click and dismiss intents
 * are followed, and an install referrer broadcast reaches its receiver. PushReceiverService
 * enqueues work, and the WorkQueue shadow records it so deliver can replay it on a
 * PushHandlerService. Results are awaited with AppHost.waitUntil rather than asserted at once.
 */
package de.calbezo.core.api.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLog;

import de.calbezo.app.AppHost;
import de.calbezo.app.WithApiServer;
import de.calbezo.app.details.PostDetailActivity;
import de.calbezo.app.main.MainActivity;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.dao.FilterManager;
import de.calbezo.core.base.Preferences;

/**
 * The WorkQueue shadow replaces the scheduler implementation for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushTest.WorkQueue.class)
public class PushTest extends WithApiServer {

	/** The system's job scheduler, keeping the work it is given (Robolectric's drops it) to hand it to the service. */
	@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
	public static class WorkQueue extends ShadowJobScheduler.ShadowJobSchedulerImpl {
		static final List<JobWorkItem> WORK = new ArrayList<>();

		@Implementation
		@Override
		public int enqueue(final JobInfo job, final JobWorkItem work) {
			WORK.add(work);
			// Still delegates, so the scheduler's own bookkeeping sees the job as well.
			return super.enqueue(job, work);
		}
	}

	@Before
	public void onboarded() {
		WorkQueue.WORK.clear();
		// Marks onboarding as done, committed synchronously, before any activity is launched.
		Preferences.getDefaultPreferences().edit().putBoolean("key_app_onboarding_done", true).commit();
	}

	/** Firebase hands the running app its token: the push server gets a device. */
	private static JsonObject registerDevice(final String token) {
		// The app is launched first, so the token reaches a running app.
		AppHost.launch(null);
		Robolectric.buildService(PushReceiverService.class).create().get().onNewToken(token);
		// Waits until the app holds a device id and the stub has a device under it.
		AppHost.waitUntil("device on the push server", () -> FilterManager.isDeviceRegistered() && api.devices.containsKey(FilterManager.getDeviceId()));
		return api.devices.get(FilterManager.getDeviceId());
	}

	/** Firebase delivers a data message; the system then runs the work the receiver enqueued. */
	private static void deliver(final String... keysAndValues) {
		final Bundle data = new Bundle();
		// Arguments alternate key and value; an odd count throws on the missing value.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			data.putString(keysAndValues[i], keysAndValues[i + 1]);
		}
		Robolectric.buildService(PushReceiverService.class).create().get().onMessageReceived(new RemoteMessage(data));
		// One handler service instance runs every recorded work item, in the order they were
		// enqueued.
		final PushHandlerService handler = Robolectric.buildService(PushHandlerService.class).create().get();
		// Walks a copy, so work enqueued while handling does not change the list being iterated.
		for (final JobWorkItem work : new ArrayList<>(WorkQueue.WORK)) {
			handler.onHandleWork(work.getIntent());
		}
		WorkQueue.WORK.clear();
	}

	private static List<Notification> notifications() {
		final Application app = AppHost.app();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void pushDeviceIsCreatedUpdatedReadAndToldAboutOpenedPushes() {
		// The first token creates the device on the push server.
		final JsonObject device = registerDevice("fcm-token-40");
		final String id = FilterManager.getDeviceId();
		assertEquals("Android", device.get("operating_system").getAsString());

		// A second token updates the same device rather than adding one, as the size check shows.
		Robolectric.buildService(PushReceiverService.class).create().get().onNewToken("fcm-token-41");
		AppHost.waitUntil("new token on the same device", () -> "fcm-token-41".equals(api.devices.get(id).get("token").getAsString())
				&& "fcm-token-41".equals(FilterManager.getDevice().getToken()));
		assertEquals(1, api.devices.size());
		// the device was changed on the push server; the app's next process reads it at its start
		synchronized (api) {
			// Changed under the api lock, like the test's other writes to the stub.
			api.devices.get(id).addProperty("night_sleep_from", "21:30:00");
		}
		// Running the application's onCreate again makes the app read the device from the server
		// as at a process start.
		AppHost.app().onCreate();
		AppHost.waitUntil("device read from the push server", () -> "21:30:00".equals(FilterManager.getDevice().getNightSleepFrom()));

		// An item id plus a push id is how an opened push reaches the app; the push id becomes the
		// event's value.
		AppHost.launch(new Intent().putExtra("item", 103L).putExtra("push_id", "push-7"));
		AppHost.waitUntil("push_opened event", () -> !api.eventsOf(id).isEmpty());
		assertEquals("push_opened", api.eventsOf(id).get(0).get("event").getAsString());
		assertEquals("push-7", api.eventsOf(id).get(0).get("value").getAsString());
	}

	@Test
	public void receivedPushShowsANotificationThatOpensThePost() throws Exception {
		AppHost.launch(null);
		// A wp_post message for post 102; its message text becomes the notification title.
		deliver("type", "wp_post", "post_id", "102", "post_type", "post", "message", "Robot vacuum with mop", "id", "push-8");
		assertEquals(1, notifications().size());
		final Notification shown = notifications().get(0);
		assertEquals("Robot vacuum with mop", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
		// The pushed post is recorded as new.
		assertEquals(1, ContentDao.getNewPostIds().size());

		// The content intent is read out of its PendingIntent to check where a click leads, then
		// launched to follow it.
		final Intent click = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), click.getComponent().getClassName());
		final MainActivity main = AppHost.launch(click).get();
		// MainActivity goes on to start PostDetailActivity for the pushed post.
		AppHost.waitUntil("post opened", () -> {
			final Intent next = shadowOf(main).peekNextStartedActivity();
			return next != null && PostDetailActivity.class.getName().equals(next.getComponent().getClassName());
		});

		// two more pushes; dismissing a notification marks only its own post as seen
		deliver("type", "wp_post", "post_id", "103", "post_type", "post", "message", "13-inch laptop, 16 GB RAM", "id", "push-9");
		deliver("type", "wp_post", "post_id", "113", "post_type", "post", "message", "Smartphone 128 GB", "id", "push-10");
		// New ids are newest first, 113 after 103, and 102 is no longer listed after it was
		// opened.
		assertEquals(Arrays.asList(113L, 103L), ContentDao.getNewPostIds());
		// Each pair names the notification to dismiss and the new ids expected afterwards:
		// dismissing 113 leaves 103, then dismissing 103 leaves none.
		for (final String[] dismissedAndLeft : new String[][] {{"Smartphone 128 GB", "[103]"}, {"13-inch laptop, 16 GB RAM", "[]"}}) {
			final Notification dismissed = notifications().stream()
					.filter(n -> dismissedAndLeft[0].equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))).findFirst().get();
			// The delete intent targets NotificationDismissedReceiver.
			assertEquals(NotificationDismissedReceiver.class.getName(), shadowOf(dismissed.deleteIntent).getSavedIntent().getComponent().getClassName());
			// Sending the delete intent acts as the user swiping the notification away.
			dismissed.deleteIntent.send();
			AppHost.waitUntil("left new: " + dismissedAndLeft[1], () -> dismissedAndLeft[1].equals(ContentDao.getNewPostIds().toString()));
		}
	}

	@Test
	public void installReferrerBroadcastReachesTheMeasurementReceiver() {
		// setPackage limits the broadcast to the app's own receivers.
		AppHost.app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(AppHost.app().getPackageName())
				.putExtra("referrer", "utm_source=newsletter"));
		// Delivery is detected through the log entry under tag FA that carries the referrer.
		AppHost.waitUntil("referrer logged", () -> ShadowLog.getLogsForTag("FA").stream()
				.anyMatch(l -> l.msg.equals("Install referrer extras are: utm_source=newsletter")));
	}
}
