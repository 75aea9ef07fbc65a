/*
 * Feeds alternating accelerometer readings and checks the result. A PostDetailActivity must be
 * started for a post the server holds, with the global_posts text extra. Then the drawer's
 * top-deals item must show a PostsList whose cache key is top_deals and which contains a known
 * row.
 */
package de.calbezo.flavours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;

import de.calbezo.app.AppHost;
import de.calbezo.app.R;
import de.calbezo.app.details.PostDetailActivity;
import de.calbezo.app.main.MainActivity;
import de.calbezo.app.posts.PostsList;
import de.calbezo.app.posts.PostsUi;
import de.calbezo.app.WithApiServer;

/** CHINA_GADGETS (flavour 1): start; shaking the phone opens a random deal, the drawer's top deals open their tab. */
@RunWith(RobolectricTestRunner.class)
public class ChinaGadgetsTest extends WithApiServer {
	@Test
	public void shakeOpensARandomDealAndTopDealsTab() throws InterruptedException {
		final ShadowSensorManager sensors = shadowOf((SensorManager) AppHost.app().getSystemService(Context.SENSOR_SERVICE));
		final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor is added before FlavourHost.start, so it already exists when the activity
		// looks it up.
		sensors.addSensor(accelerometer);
		final MainActivity activity = FlavourHost.start(null, null);
		AppHost.waitUntil("deals", () -> PostsUi.shown(activity, PostsList.class) != null);
		for (int i = 0; i < 8; i++) { // a shake: the phone swings to and fro every 150 ms
			// i % 2 * 30 gives x = 0, 30, 0, 30 and so on. Eight readings make four swings of 30
			// on the x axis.
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {i % 2 * 30, 0, 0}).build());
			// idleFor moves the main looper's clock forward by 150 ms so that posted work runs.
			// The sleep on the next line moves real time forward as well.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
			Thread.sleep(150); // the listener reads the wall clock
		}
		AppHost.waitUntil("random deal", () -> shadowOf(activity).peekNextStartedActivity() != null);
		final Intent random = shadowOf(activity).getNextStartedActivity();
		assertEquals(PostDetailActivity.class.getName(), random.getComponent().getClassName());
		assertEquals("global_posts", random.getStringExtra("text"));
		// getLongExtra defaults to 0, so a missing item extra fails here unless the server holds a
		// post with id 0.
		assertTrue(api.posts.containsKey(random.getLongExtra("item", 0)));

		((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menu_top_deals, 0);
		AppHost.waitUntil("top deals tab", () -> PostsUi.shown(activity, PostsList.class) != null && "top_deals".equals(PostsUi.shown(activity, PostsList.class).getCacheKey()));
		PostsUi.row(PostsUi.shown(activity, PostsList.class), "Robot vacuum with mop");
	}
}
