package de.calbezo.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.squareup.picasso.PicassoProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import de.calbezo.app.main.MainActivity;
import de.calbezo.core.api.Api;
import stubs.api.ApiServer;

/**
 * Test host: what Android and the user do around the app. Starts the stand-in API server on the port that
 * countries.json names, hands the app's Api service to RoboSpice's bindService (Robolectric creates no bound
 * service by itself) and creates the providers Android would (Picasso's), launches activities and waits for
 * background work, idling the main looper.
 */
public final class AppHost {
	public static final int API_PORT = 8480;

	private AppHost() {
	}

	public static ApiServer startApi() {
		return ApiServer.start(API_PORT);
	}

	public static Application app() {
		final Application app = ApplicationProvider.getApplicationContext();
		Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
		final Api service = Robolectric.setupService(Api.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Api.class),
				service.onBind(new Intent(app, Api.class)));
		return app;
	}

	public static ActivityController<MainActivity> launch(final Intent intent) {
		final Application app = app();
		final Intent start = intent != null ? intent : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		start.setClass(app, MainActivity.class);
		return Robolectric.buildActivity(MainActivity.class, start).setup();
	}

	/** Idles the main looper until the condition holds (background requests post their results there). */
	public static void waitUntil(final String what, final BooleanSupplier condition) {
		final long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(25);
			} catch (final InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The texts of every shown TextView under the activity's window, in layout order. */
	public static List<String> visibleTexts(final Activity activity) {
		final List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(final View view, final List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
