/*
 * Drives the WebViewClient of a web screen directly, with no real taps and no page rendering. The
 * first test feeds URLs to shouldOverrideUrlLoading and reads each result from the fragment
 * manager (for dialogs) or from the shadow activity's queue of started intents (for screens and
 * the browser). The second feeds hand-built requests to shouldInterceptRequest and uses a local
 * socket to see what the client sends. Both build ContainerActivity from Screen.ABOUT's intent and
 * rely on WithApiServer for the API server on port 8480.
 */
package app.web.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.res.values.ViewIds;
import de.calbezo.app.AppHost;
import de.calbezo.app.base.ContainerActivity;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.CountryManager;
import de.calbezo.core.api.model.Country;
import de.calbezo.app.WithApiServer;

/** Links tapped inside a web page (here the About page): which stay in the page and where the others go. */
@RunWith(RobolectricTestRunner.class)
public class BaseWebScreenTest extends WithApiServer {
	/**
	 * Returns the simple class name of the first DialogFragment the activity holds, or null if it
	 * holds none. It also dismisses that dialog, so the next call cannot report the same one
	 * again.
	 */
	private static String shownDialog(final ContainerActivity activity) {
		// A condition that is already true makes waitUntil idle the main looper exactly once,
		// which commits the dialog transactions the link tap posted.
		AppHost.waitUntil("idle", () -> true);
		for (final Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof DialogFragment) {
				((DialogFragment) f).dismissAllowingStateLoss();
				return f.getClass().getSimpleName();
			}
		}
		return null;
	}

	@Test
	public void linksGoToTheirScreensDialogsOrTheBrowser() {
		// Registers a browser for http and https VIEW intents, so the outside link at the end can
		// resolve to an activity.
		AppHost.installDeviceApps();
		final Intent start = Screen.ABOUT.toIntent().setClass(AppHost.app(), ContainerActivity.class).putExtra("text", "About");
		final ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, start).setup().get();
		final WebView web = activity.findViewById(ViewIds.wv);
		final Country.Urls urls = CountryManager.getCurrentCountry().getUrls();
		// Link handling is checked only after the page's own URL has loaded, so the client sees
		// the About page as its current page.
		AppHost.waitUntil("about page", () -> urls.aboutUrl.equals(web.getUrl()));
		final WebViewClient client = shadowOf(web).getWebViewClient();
		// Empties the queue of started intents, so each getNextStartedActivity below returns the
		// intent of the link just tapped.
		shadowOf(activity).clearNextStartedActivities();

		// False means the WebView loads the URL itself. Here the linked site's pages stay inside
		// the web view.
		assertFalse("linked site stays", client.shouldOverrideUrlLoading(web, urls.linkedSiteUrl + "/page"));
		assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8480/files/deal.png"));
		assertEquals("ImageDialog", shownDialog(activity));
		assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8480/site/login"));
		assertEquals("LoginDialog", shownDialog(activity));

		// Appending "8/" to the profile URL prefix gives user id 8, which reaches the profile
		// screen as the long extra "item".
		assertTrue(client.shouldOverrideUrlLoading(web, urls.profile + "8/"));
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Strips everything up to the last dot, so both ".ProfileActivity" and a fully qualified
		// name compare as "ProfileActivity".
		assertEquals("ProfileActivity", next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		assertEquals(8L, next.getLongExtra("item", 0));
		// The item id comes from the URL fragment: "#deal-1004" gives item 1004. The path segment
		// "bonus-deals" comes back as the text extra "bonus_deals".
		assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8480/site/bonus-deals/#deal-1004"));
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(1004L, next.getLongExtra("item", 0));
		assertEquals("bonus_deals", next.getStringExtra("text"));

		// A host the app does not know leaves as a VIEW intent whose data is the unchanged URL,
		// resolved by the browser registered above.
		assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.org/"));
		next = shadowOf(activity).getNextStartedActivity();
		assertNotNull("outside link opens in the browser", next);
		assertEquals("https://www.example.org/", next.getDataString());
	}

	/**
	 * A minimal GET request for a subresource, not the main frame; only the URL and the headers
	 * vary between calls.
	 */
	private static WebResourceRequest request(final String url, final Map<String, String> headers) {
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return false; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return headers; }
		};
	}

	/** A page's plain-http requests go over https to the same host and port; ad requests with a Referer get an empty answer. */
	@Test
	public void httpRequestsAreUpgradedAndAdsBlanked() throws Exception {
		final Intent start = Screen.ABOUT.toIntent().setClass(AppHost.app(), ContainerActivity.class).putExtra("text", "About");
		final ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, start).setup().get();
		final WebView web = activity.findViewById(ViewIds.wv);
		final WebViewClient client = shadowOf(web).getWebViewClient();

		// The ad URL comes with a Referer header, so the client answers it with a response whose
		// stream is already at its end.
		final WebResourceResponse ad = client.shouldInterceptRequest(web, request("https://googleads.g.doubleclick.net/pagead/x", Map.of("Referer", "https://x")));
		assertEquals(-1, ad.getData().read());
		// The same URL without a Referer gets null, which leaves the WebView to load it normally.
		assertNull(client.shouldInterceptRequest(web, request("https://googleads.g.doubleclick.net/pagead/x", Map.of())));

		// Port 0 lets the system pick a free port, and the backlog is 1. Binding to loopback keeps
		// the socket off the network.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			final CompletableFuture<Integer> firstByte = new CompletableFuture<>();
			new Thread(() -> {
				// answers every connection by hanging up after its first byte
				while (!server.isClosed()) {
					try (Socket socket = server.accept()) {
						// Only the first complete call sets the future; later connections, and the
						// IOException that accept throws once the socket is closed, change
						// nothing.
						firstByte.complete(socket.getInputStream().read());
					} catch (IOException e) {
						firstByte.complete(-1);
					}
				}
			}).start();
			// A plain-http URL pointing at the listening port. The client should retry it over
			// https on this same port, where the server hangs up mid-handshake.
			final String url = "http://127.0.0.1:" + server.getLocalPort() + "/style.css";
			assertNull("failed https falls back to the page's own loading", client.shouldInterceptRequest(web, request(url, Map.of())));
			// A timeout of 0 requires the byte to have arrived already, before the intercept call
			// returned null.
			assertEquals("a TLS handshake record reached the same port", 0x16, (int) firstByte.get(0, TimeUnit.SECONDS));
		}
	}
}
