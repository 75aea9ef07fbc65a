package app.lifecycle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * Registers activity lifecycle listeners on the application and keeps track of them.
 */
public class ActivityLifecycleTracker {
	/**
	 * The application
	 */
	private final Application application;

	/**
	 * The callback registry, only available on API 14+
	 */
	private CallbackRegistry registry;

	/**
	 * Creates a new instance of an {@link ActivityLifecycleTracker}.
	 *
	 * @param context The relevant context
	 */
	public ActivityLifecycleTracker(Context context) {
		// The application context must be an Application, otherwise the cast throws.
		application = (Application) context.getApplicationContext();

		// Below API 14 no registry exists, so register always returns false and unregister does
		// nothing.
		if (Build.VERSION.SDK_INT >= 14) {
			registry = new CallbackRegistry(application);
		}
	}

	/**
	 * Registers an activity lifecycle listener.
	 *
	 * @param listener The listener to register
	 * @return {@code true} if the listener has been successfully registered; {@code false} if the registration failed
	 */
	public boolean register(ActivityCallbacks listener) {
		return registry != null && registry.register(listener);
	}

	/**
	 * Unregisters all activity lifecycle listeners.
	 */
	public void unregister() {
		if (registry != null) {
			registry.unregisterAll();
		}
	}

	/**
	 * Provides access to the lifecycle of an activity.
	 */
	public static abstract class ActivityCallbacks {
		/**
		 * Called when the activity is being destroyed.
		 */
		public void onDestroyed(Activity activity) {
		}

		/**
		 * Called when the activity is being created.
		 */
		public abstract void onCreated(Activity activity, Bundle savedInstanceState);

		/**
		 * Called when the activity is being started.
		 */
		public abstract void onStarted(Activity activity);

		/**
		 * Called when the activity is being resumed.
		 */
		public abstract void onResumed(Activity activity);

		/**
		 * Called when the activity is being paused.
		 */
		public void onPaused(Activity activity) {
		}

		/**
		 * Called when the activity is being stopped.
		 */
		public void onStopped(Activity activity) {
		}

		/**
		 * Called when the state of an activity is being saved.
		 */
		public void onSaveInstanceState(Activity activity, Bundle outState) {
		}
	}

	/**
	 * Registers activity lifecycle callbacks on the application and remembers them for unregistering.
	 */
	private static class CallbackRegistry {
		/**
		 * The registered callbacks
		 */
		private final Set<Application.ActivityLifecycleCallbacks> callbacks =
			new HashSet<Application.ActivityLifecycleCallbacks>();

		/**
		 * The application instance
		 */
		private final Application application;

		/**
		 * Initializes a new instance of {@link CallbackRegistry}.
		 *
		 * @param application The application instance
		 */
		CallbackRegistry(Application application) {
			this.application = application;
		}

		/**
		 * Unregisters all previous registered listeners.
		 */
		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		private void unregisterAll() {
			// Removes every adapter created by register from the application, so these adapters
			// deliver no further events.
			for (Application.ActivityLifecycleCallbacks callback : callbacks) {
				application.unregisterActivityLifecycleCallbacks(callback);
			}
		}

		/**
		 * Registers an activity lifecycle listener.
		 *
		 * @param listener The listener to register
		 * @return {@code true} if the listener has been successfully registered; {@code false} if there is no
		 * application to register with
		 */
		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		private boolean register(final ActivityCallbacks listener) {
			if (application != null) {
				// Each call wraps the listener in a new adapter, so registering the same listener
				// twice delivers every event twice.
				final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
					@Override
					public void onActivityCreated(Activity activity, Bundle bundle) {
						// Every lifecycle event is forwarded one-to-one; paused, stopped,
						// destroyed and state saving default to no-ops in ActivityCallbacks.
						listener.onCreated(activity, bundle);
					}

					@Override
					public void onActivityDestroyed(Activity activity) {
						listener.onDestroyed(activity);
					}

					@Override
					public void onActivityPaused(Activity activity) {
						listener.onPaused(activity);
					}

					@Override
					public void onActivityResumed(Activity activity) {
						listener.onResumed(activity);
					}

					@Override
					public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
						listener.onSaveInstanceState(activity, bundle);
					}

					@Override
					public void onActivityStarted(Activity activity) {
						listener.onStarted(activity);
					}

					@Override
					public void onActivityStopped(Activity activity) {
						listener.onStopped(activity);
					}
				};

				application.registerActivityLifecycleCallbacks(callbacks);
				// The adapter is kept so unregisterAll can pass the same instance to the
				// application; the set holds it and its listener strongly.
				this.callbacks.add(callbacks);

				return true;
			}

			return false;
		}
	}
}
