/*
 * Runs one Robolectric session from a main method, starting the app the way Android would and
 * reporting what ends up on screen. main runs the single test through JUnitCore, so the
 * Robolectric runner and native graphics apply. The test starts the API and chat servers, launches
 * MainActivity with the launcher intent or the -Dstart.intent property, follows one explicit
 * activity start, waits until the visible texts stop changing, then prints the texts and saves a
 * PNG of the window. Both servers are stopped in finally, even when a step fails.
 */
package de.calbezo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.api.ApiServer;
import stubs.chat.ChatServer;

/**
 * The README's start command (not a test of the suite): brings up the stand-in servers, starts the app as Android
 * would (DealApp, then the launcher intent or the intent given in -Dstart.intent: a URI to VIEW, or share:URI for an
 * image shared into the app), idles until the screen is settled, prints its texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	public static void main(final String[] args) {
		final Result result = JUnitCore.runClasses(StartApp.class);
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		// Exit code 0 only when the run passed, with each failure's trace printed to stderr first.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		final ApiServer api = AppHost.startApi();
		final ChatServer chat = ChatServer.start(8481);
		try {
			final String given = System.getProperty("start.intent", "");
			Intent intent = null;
			if (given.startsWith("share:")) {
				intent = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.parse(given.substring(6)));
			} else if (!given.isEmpty()) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(given));
			}
			Activity shown = AppHost.launch(intent).get();
			final Intent next = shadowOf(shown).getNextStartedActivity();
			// Follows only an activity started by an explicit component; an implicit intent, or no
			// intent at all, keeps the launched activity.
			if (next != null && next.getComponent() != null) { // e.g. onboarding on a first start
				shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get();
			}
			List<String> texts = AppHost.visibleTexts(shown);
			// quiet counts back-to-back rounds with unchanged texts, at about 50 ms each, so 30
			// quiet rounds is roughly 1.5 s. The 400-round cap ends the wait even if the screen
			// keeps changing.
			for (int quiet = 0, round = 0; quiet < 30 && round < 400; round++) { // settled: 1.5 s without change
				AppHost.waitUntil("idle", () -> true);
				Thread.sleep(50);
				final List<String> now = AppHost.visibleTexts(shown);
				quiet = now.equals(texts) ? quiet + 1 : 0;
				texts = now;
			}
			System.out.println("== " + shown.getClass().getSimpleName() + " ==");
			texts.forEach(System.out::println);
			final View root = shown.getWindow().getDecorView();
			// The bitmap takes the decor view's laid-out size. A zero width or height would make
			// createBitmap throw.
			final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			final File png = new File("target/start.png");
			try (OutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== screenshot: " + png.getAbsolutePath());
		} finally {
			chat.stop();
			api.stop();
		}
	}
}
