/*
 * Static helpers that play the part of Android and the user around the app in Robolectric tests.
 * app() is the entry point the other helpers go through: it prepares each test's fresh Application
 * with providers, a default preference and a bound Api service before any activity starts.
 * waitUntil is the only way tests wait. It idles the main looper in a loop, so results that
 * background work posts there actually run. visibleTexts and webView walk view trees depth-first,
 * which gives layout order.
 */
package de.calbezo.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.facebook.internal.FacebookInitProvider;
import com.squareup.picasso.PicassoProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import de.calbezo.app.main.MainActivity;
import de.calbezo.core.api.Api;
import de.calbezo.core.base.ImageProvider;
import de.calbezo.core.base.Preferences;
import stubs.api.ApiServer;

/**
 * Test host: what Android and the user do around the app. Starts the stand-in API server on the port that
 * countries.json names, hands the app's Api service to RoboSpice's bindService (Robolectric creates no bound
 * service by itself) and creates the providers Android would (the app's image provider, Picasso's, Facebook's SDK init), launches activities and waits for
 * background work, idling the main looper.
 */
public final class AppHost {
	public static final int API_PORT = 8480;

	private AppHost() {
	}

	public static ApiServer startApi() {
		return ApiServer.start(API_PORT);
	}

	/**
	 * Every launch path calls this, so each test's new Application gets the providers and the
	 * bound service before an activity asks for them. Each provider is registered under the
	 * authority its library uses: the package name, or the package name plus a suffix.
	 */
	public static Application app() {
		final Application app = ApplicationProvider.getApplicationContext();
		Robolectric.setupContentProvider(ImageProvider.class, app.getPackageName());
		Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
		Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
		// Writes the value only when the key is missing, so a test that set its own last-update
		// time keeps it.
		if (!Preferences.getDefaultPreferences().contains("key_app_last_lists_update")) {
			// a returning user: the lists are current, so meta.json's list date stops no start request (Meta.refreshLists)
			Preferences.getDefaultPreferences().edit().putLong("key_app_last_lists_update", System.currentTimeMillis()).commit();
		}
		// Robolectric creates the service and calls onBind once. From then on, any bindService for
		// Api.class receives that binder.
		final Api service = Robolectric.setupService(Api.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Api.class),
				service.onBind(new Intent(app, Api.class)));
		return app;
	}

	/** The apps a phone has besides this one: the system chooser, a browser, a mail app and the store (for ACTION_VIEW/SENDTO). */
	public static void installDeviceApps() {
		// Registers the activities and filters with the shadow package manager, so resolveActivity
		// and startActivity find a match for these intents.
		final ShadowPackageManager pm = shadowOf(app().getPackageManager());
		// The null passes a null array to the varargs parameter, so the chooser filter gets no
		// data scheme and matches on its action alone.
		handles(pm, "android/com.android.internal.app.ChooserActivity", Intent.ACTION_CHOOSER, null);
		handles(pm, "com.example.browser/.Browser", Intent.ACTION_VIEW, "http", "https");
		handles(pm, "com.example.mail/.Compose", Intent.ACTION_SENDTO, "mailto");
		handles(pm, "com.example.store/.Details", Intent.ACTION_VIEW, "market");
	}

	/**
	 * Registers the component, then adds a filter with the action, CATEGORY_DEFAULT and each
	 * scheme. Without CATEGORY_DEFAULT, implicit intents started with startActivity would not
	 * match.
	 */
	private static void handles(final ShadowPackageManager pm, final String component, final String action, final String... schemes) {
		final ComponentName name = ComponentName.unflattenFromString(component);
		final IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// The null check covers the explicit null passed for the chooser; a missing vararg list
		// would arrive as an empty array instead.
		for (int i = 0; schemes != null && i < schemes.length; i++) {
			filter.addDataScheme(schemes[i]);
		}
		pm.addActivityIfNotPresent(name);
		pm.addIntentFilterForActivity(name, filter);
	}

	/**
	 * Preferences keeps the first Application's SharedPreferences in a static map for the process, while Robolectric
	 * starts every test with a new Application and empty preferences (TestDealApp also forgets them at each start).
	 */
	public static void forgetPreferences() throws ReflectiveOperationException {
		// Reaches the private static map by reflection and clears it, so the next Preferences call
		// binds to the current Application. This breaks if the field is renamed.
		final java.lang.reflect.Field cache = de.calbezo.core.base.Preferences.class.getDeclaredField("preferencesCache");
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
	}

	public static ActivityController<MainActivity> launch(final Intent intent) {
		final Application app = app();
		// A null intent means a launcher start. In both cases setClass replaces any component the
		// caller set, so the intent always targets MainActivity.
		final Intent start = intent != null ? intent : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		start.setClass(app, MainActivity.class);
		return Robolectric.buildActivity(MainActivity.class, start).setup();
	}

	/** Idles the main looper until the condition holds (background requests post their results there). */
	public static void waitUntil(final String what, final BooleanSupplier condition) {
		// Deadline of 15 seconds from the first call. The condition is still checked once more
		// after the time runs out, before fail throws.
		final long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idles before every check, so results posted by finished background work are
			// delivered before the condition reads them.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// A 25 ms pause between rounds gives background threads time to post their
				// results.
				Thread.sleep(25);
			} catch (final InterruptedException e) {
				// An interrupt becomes a test failure instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	/** The texts of every shown TextView under the activity's window, in layout order. */
	public static List<String> visibleTexts(final Activity activity) {
		return visibleTexts(activity.getWindow().getDecorView());
	}

	/** The texts of every shown TextView under the view, in layout order. */
	public static List<String> visibleTexts(final View view) {
		final List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	/** The shown texts of a dialog (empty once it is dismissed). */
	public static List<String> visibleTexts(final Dialog dialog) {
		final List<String> texts = new ArrayList<>();
		if (dialog != null && dialog.isShowing()) {
			collect(dialog.getWindow().getDecorView(), texts);
		}
		return texts;
	}

	/**
	 * Walks depth-first in child order. A view that is not VISIBLE hides its whole subtree, and
	 * TextViews with empty text add nothing. Visibility of the start view's ancestors is not
	 * checked.
	 */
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

	/** The first WebView in the view tree. */
	public static WebView webView(final View view) {
		// Returns the first WebView in pre-order, or null when the tree has none. It ignores
		// visibility, unlike collect.
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			final WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
