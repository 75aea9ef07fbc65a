package de.calbezo.core.ui.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import app.res.ColorResources;
import app.res.DrawableIds;
import app.res.StringResources;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.Preferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Class responsible for launching URLs using Custom Tabs (if possible).
 */
@SuppressWarnings("WeakerAccess") public class CustomTabsHelper {

	private static final String    CHROME_PACKAGE = "com.android.chrome";
	private static final String    CHROME_STABLE_PACKAGE = "com.google.android.apps.chrome";
	private static final String    CHROME_DEV_PACKAGE    = "com.chrome.dev";
	private static final String    CHROME_BETA_PACKAGE   = "com.chrome.beta";
	private static final String    ACTION_CUSTOM_TABS_SERVICE    = "android.support.customtabs.action.CustomTabsService";
	private static       String    fallbackPackage;
	/**
	 * All four maps are keyed by Context.hashCode(). A new bind for the same context replaces the
	 * stored connection.
	 */
	private static final SparseArray<CustomTabsServiceConnection>   connections = new SparseArray<>();
	private static final SparseArray<SessionListener>   callbacks = new SparseArray<>();
	private static final SparseArray<CustomTabsSession>    sessions    = new SparseArray<>();
	private static final SparseArray<String> pendingUrls = new SparseArray<>();

	public interface SessionListener {

		void onConnected(CustomTabsClient customTabsClient);

		void onDisconnected();
	}

	/**
	 * Finds a package to use for Custom Tabs and remembers it as fallback.
	 *
	 * @return the package found (e.g. Chrome if installed), otherwise the previous fallback package
	 */
	@Nullable private static String findCustomTabsPackage(@NonNull Context c) {
		// Overwrites fallbackPackage. When no package supports Custom Tabs, resolveChromePackage
		// returns the old fallback, so that value is kept.
		fallbackPackage = resolveChromePackage("http://www.example.com", c);
		return fallbackPackage;
	}

	/**
	 * @param context Context used to resolve the default browser; may be null.
	 * @return False when Custom Tabs are enabled and the default browser is Chrome. True otherwise.
	 */
	public static boolean isNonChromeDefaultBrowser(@Nullable Context context) {
		// Stays true when context is null or Custom Tabs are disabled.
		boolean result = true;
		if (context != null && isCustomTabsEnabled()) {
			String s1 = null;
			Intent     launchBrowser       = new Intent(Intent.ACTION_VIEW, AppUtils.parseUri("http://www.example.com"));
			// Without a chosen default browser the system resolver is returned. Its package is not
			// a Chrome one, so the result is true.
			ResolveInfo mostSpecificBrowser = context.getPackageManager().resolveActivity(launchBrowser, 0);
			if (mostSpecificBrowser != null) {
				s1 = mostSpecificBrowser.activityInfo.packageName;
			}

			// fallbackPackage may still be null here; TextUtils.isEmpty covers that.
			if (s1 == null) {
				s1 = fallbackPackage;
			}
			result = TextUtils.isEmpty(s1) ||
					(
							!s1.equals(CHROME_PACKAGE) && !s1.equals(CHROME_BETA_PACKAGE) && !s1.equals(CHROME_DEV_PACKAGE) && !s1
									.equals(CHROME_STABLE_PACKAGE));
		}

		return result;
	}

	/**
	 * Binds the Custom Tabs service of the resolved browser package if Custom Tabs are enabled. URLs passed to
	 * {@link #prefetchForSession(String, int)} before the connection is established are pre-fetched once the session is created.
	 *
	 * @param context Non-null context; its hash code identifies the session.
	 */
	public static void bindCustomTabsService(@NonNull Context context) {
		if (isCustomTabsEnabled()) {
			final String packageNameToBind = findCustomTabsPackage(context);
			if (!TextUtils.isEmpty(packageNameToBind)) {
				// The connection is stored before binding so that unbindCustomTabsService can find
				// it.
				final SessionCallback callback = new SessionCallback(context);
				final CustomTabsConnection connection = new CustomTabsConnection(callback);
				callbacks.put(context.hashCode(), callback);
				connections.put(context.hashCode(), connection);
				CustomTabsClient.bindCustomTabsService(context, packageNameToBind, connection);
			}
		}
	}

	/**
	 * This will unbind the Custom Tabs service immediately.
	 */
	public static void unbindCustomTabsService(@NonNull Context context) {
		final CustomTabsServiceConnection connection = connections.get(context.hashCode());
		if (connection != null) {
			try {
				// Entries are removed only after unbindService succeeds. If it throws, they
				// remain.
				context.unbindService(connection);
				connections.remove(context.hashCode());
				callbacks.remove(context.hashCode());
				sessions.remove(context.hashCode());
				pendingUrls.remove(context.hashCode());
			} catch (Exception e) {
				AppLogger.logDebugThrowable(e);
			}
		}
	}

	@Nullable public static String resolveChromePackage(String url, @NonNull Context context) {
		String            chromePackage;
		final PackageManager pm         = context.getPackageManager();
		final Intent         activityIntent = new Intent(Intent.ACTION_VIEW, AppUtils.parseUri(url));
		final List<ResolveInfo> resolvedActivityList = pm.queryIntentActivities(activityIntent, 0);
		final List<String>      packagesSupportingCustomTabs = new ArrayList<>();
		for (ResolveInfo info : resolvedActivityList) {
			final Intent serviceIntent = new Intent();
			serviceIntent.setAction(ACTION_CUSTOM_TABS_SERVICE);
			serviceIntent.setPackage(info.activityInfo.packageName);
			if (pm.resolveService(serviceIntent, 0) != null) {
				packagesSupportingCustomTabs.add(info.activityInfo.packageName);
			}
		}
		// Order of preference: the only supporting package; then the system default, if it
		// supports Custom Tabs and there is no specialized handler; then the Chrome packages in
		// the order below; finally fallbackPackage, which may be null.
		if (packagesSupportingCustomTabs.isEmpty()) {
			chromePackage = fallbackPackage;
		} else if (packagesSupportingCustomTabs.size() == 1) {
			chromePackage = packagesSupportingCustomTabs.get(0);
		} else {
			// Find the system's default handler for this intent.
			final ResolveInfo handlerInfo     = pm.resolveActivity(activityIntent, 0);
			String            systemDefault = null;
			if (handlerInfo != null) {
				systemDefault = handlerInfo.activityInfo.packageName;
			}
			// Use the default handler if it supports Custom Tabs and there is no specialized handler.
			if (!TextUtils.isEmpty(systemDefault) && !hasSpecializedHandler(context, activityIntent) && packagesSupportingCustomTabs
					.contains(systemDefault)) {
				chromePackage = systemDefault;
			} else if (packagesSupportingCustomTabs.contains(CHROME_PACKAGE)) {
				chromePackage = CHROME_PACKAGE;
			} else if (packagesSupportingCustomTabs.contains(CHROME_BETA_PACKAGE)) {
				chromePackage = CHROME_BETA_PACKAGE;
			} else if (packagesSupportingCustomTabs.contains(CHROME_DEV_PACKAGE)) {
				chromePackage = CHROME_DEV_PACKAGE;
			} else if (packagesSupportingCustomTabs.contains(CHROME_STABLE_PACKAGE)) {
				chromePackage = CHROME_STABLE_PACKAGE;
			} else {
				chromePackage = fallbackPackage;
			}
		}
		return chromePackage;
	}

	private static boolean isNonChromeUrl(String url, final @NonNull Context context) {
		final String chromePackage = resolveChromePackage(url, context);
		// An empty URL with any resolved package returns false, so it is treated as a Chrome URL.
		return TextUtils.isEmpty(chromePackage) || (!TextUtils.isEmpty(url) && !chromePackage
				.equals(CHROME_PACKAGE) && !chromePackage.equals(CHROME_BETA_PACKAGE) && !chromePackage
				.equals(CHROME_DEV_PACKAGE) && !chromePackage.equals(CHROME_STABLE_PACKAGE));
	}

	public static boolean isCustomTabsEnabled() {
		// Defaults to true while the preference is unset.
		return Preferences.getBoolean(StringResources.key_basic_custom_tabs, true);
	}

	/**
	 * It is safe to call this method multiple times with different URLs. It may also be called before a session is created. This
	 * helper class keeps track of it and will pre-fetch when the session is created.
	 *
	 * @param url     The URL which should be pre-fetched.
	 * @param context Context identifying the session; nothing happens if it is null.
	 */
	public static void mayLaunchUrl(String url, @Nullable Context context) {
		if (context != null) {
			prefetchForSession(url, context.hashCode());
		}
	}

	/**
	 * Pre-fetches the URL in the session identified by the given hash code, or keeps it until that session is created.
	 *
	 * @param url
	 * 	An URI to be pre-loaded into the browser.
	 *
	 * @param hashCode
	 * 	The hash code of the {@link Context} which serves as the session identifier.
	 */
	public static void prefetchForSession(String url, int hashCode) {
		// Null URLs are ignored. Only one pending URL is kept per session, so a later call
		// replaces an earlier one.
		if (url != null && isCustomTabsEnabled()) {
			final CustomTabsSession session = sessions.get(hashCode);
			if (session != null) {
				session.mayLaunchUrl(AppUtils.parseUri(url), null, null);
			} else {
				pendingUrls.put(hashCode, url);
			}
		}
	}

	public static void openUrl(final String url, final Intent shareIntent, Activity activity) {
		openUrlWithToolbarColor(url, ColorResources.chromeToolbar, shareIntent, activity);
	}

	public static void openUrlWithToolbarColor(
			final String url, @ColorRes int toolbarColor, final Intent shareIntent, Activity activity) {
		if (url != null) {
			// Custom Tabs are used only when the URL resolves to a Chrome package. Otherwise a
			// plain ACTION_VIEW intent is started.
			if (isCustomTabsEnabled() && !isNonChromeUrl(url, activity)) {
				final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
				// A color resource of 0 means no toolbar color. A resolved color of 0 is skipped
				// too.
				if (toolbarColor > 0) {
					final int ct_toolbar = AppInfo.getColor(toolbarColor);
					if (ct_toolbar != 0) {
						builder.setToolbarColor(ct_toolbar);
					}
				}
				// The extra action opens the same URL as a plain ACTION_VIEW intent.
				builder.setActionButton(
						BitmapFactory.decodeResource(activity.getResources(), DrawableIds.ic_open_in_browser_24dp),
						activity.getString(StringResources.menu_action_open_in_browser),
						PendingIntent.getActivity(activity, 0, new Intent(Intent.ACTION_VIEW, AppUtils.parseUri(url)), PendingIntent.FLAG_IMMUTABLE), true);
				if (shareIntent != null) {
					builder.addMenuItem(activity.getString(StringResources.menu_action_share), PendingIntent.getBroadcast(activity, 0, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT));
				}
				builder.addDefaultShareMenuItem();
				builder.setShowTitle(true);
				CustomTabsIntent customTabsIntent = builder.build();
				customTabsIntent.launchUrl(activity, AppUtils.parseUri(url));
			} else {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, AppUtils.parseUri(url)));
			}
		}
	}

	/**
	 * Returns {@code true} if one of the activities resolving the intent declares an {@link android.content.IntentFilter} with data
	 * authorities and data paths.
	 *
	 * @param context The context which will be used for a {@link PackageManager} instance.
	 * @param intent  The intent to resolve.
	 * @return true, if there's a specialized handler for this intent/URI.
	 */
	private static boolean hasSpecializedHandler(final Context context, final Intent intent) {
		try {
			final List<ResolveInfo> handlers =
					context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
			if (handlers == null || handlers.isEmpty()) {
				return false;
			}
			for (ResolveInfo resolveInfo : handlers) {
				IntentFilter filter = resolveInfo.filter;
				// Only filters that declare both data authorities and data paths count as
				// specialized.
				if (filter == null || filter.countDataAuthorities() == 0 || filter
						.countDataPaths() == 0) {
					continue;
				}
				if (resolveInfo.activityInfo == null) {
					continue;
				}

				return true;
			}
		} catch (RuntimeException e) {
			// A failed query is logged and treated as no specialized handler.
			AppLogger.logError("Runtime exception while getting specialized handlers");
		}

		return false;
	}

	/**
	 * To be used as a callback to connect and disconnect from a Custom Tabs Service. Forwards the connected client to
	 * {@link SessionListener#onConnected(CustomTabsClient)}.
	 *
	 * @see #bindCustomTabsService(Context)
	 * @see #unbindCustomTabsService(Context)
	 */
	public static class CustomTabsConnection extends CustomTabsServiceConnection {

		/**
		 * Held weakly, so the connection does not keep the listener alive. Once the listener is
		 * collected, connect and disconnect events are dropped.
		 */
		private final WeakReference<SessionListener> callbackRef;

		public CustomTabsConnection(SessionListener callback) {
			callbackRef = new WeakReference<>(callback);
		}

		@Override public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient client) {
			final SessionListener callback = callbackRef.get();
			if (callback != null) {
				callback.onConnected(client);
			}
		}

		@Override public void onServiceDisconnected(ComponentName componentName) {
			final SessionListener callback = callbackRef.get();
			if (callback != null) {
				callback.onDisconnected();
			}
		}
	}

	private static class SessionCallback implements SessionListener {

		private final int contextHash;

		public SessionCallback(Context context) {
			contextHash = context.hashCode();
		}

		@Override public void onConnected(CustomTabsClient client) {
			client.warmup(0L);
			final CustomTabsSession session = client.newSession(null);
			// The session is stored before the pending URL is replayed, so prefetchForSession
			// finds it and does not queue the URL again.
			sessions.put(contextHash, session);
			final String pendingUrl = pendingUrls.get(contextHash);
			if (pendingUrl != null) {
				pendingUrls.remove(contextHash);
				prefetchForSession(pendingUrl, contextHash);
			}
		}

		@Override public void onDisconnected() {
			// Only the session is dropped. The connection entry stays until
			// unbindCustomTabsService.
			sessions.remove(contextHash);
		}
	}
}
