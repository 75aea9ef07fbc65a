package de.calbezo.core.api;

import android.content.Context;

import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.CountryManager;
import de.calbezo.core.api.response.ErrorResponse;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.ToastUtils;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import retrofit.RetrofitError;
import retrofit.converter.ConversionException;

/**
 * Callback that shows fallback errors. There is no "success" method.
 * 
 * @see RequestListener
 */
public abstract class Callback<T> implements RequestListener<T> {

	/** Fallback error message resource, or one of the special modes below */
	private int fallbackMessageId;

	/** Context weak reference to prevent memory leaks */
	private final WeakReference<Context> contextRef;

	/** Disables fallback messages */
	public static final int DISABLED = -1;

	/** Detailed error messages */
	public static final int DETAILED_ERRORS = 0;

	/**
	 * Constructor without fallback error message and without context
	 */
	public Callback() {
		this(null, DISABLED);
	}

	/**
	 * Constructor with detailed error messages
	 * 
	 * @param context
	 */
	public Callback(final Context context) {
		this(context, DETAILED_ERRORS);
	}

	/**
	 * Constructor with context
	 * 
	 * @param context
	 *            use null, if the handler should be attached to no activity
	 * @param fallbackMessageId
	 *            API error fallback message (use -1 to disable fallback
	 *            messages)
	 */
	public Callback(final Context context, final int fallbackMessageId) {

		if (context != null) {
			// Only the application context is kept, so a passed activity is not held by this
			// callback.
			this.contextRef = new WeakReference<Context>(
					context.getApplicationContext());
		} else {
			this.contextRef = null;
		}

		this.fallbackMessageId = fallbackMessageId;
	}

	/**
	 * Disables fallback messages
	 */
	protected final void disableFallbackMessage() {
		// This also suppresses the no connection, unknown host and timeout messages, which all
		// require a mode above DISABLED.
		this.fallbackMessageId = DISABLED;
	}

	/**
	 * Shows the fallback error message as toast
	 */
	protected final void showFallbackMessage() {
		// Only a real resource ID is shown. DETAILED_ERRORS (0) and DISABLED (-1) never toast
		// here, so a null description ends with no message in those modes.
		if (this.fallbackMessageId > 0) {
			this.showToastResource(this.fallbackMessageId);
		}
	}

	/**
	 * Shows an exception message, either as mapped error message or as fallback
	 * error message
	 * 
	 * @param e
	 */
	protected void showException(final SpiceException e) {

		final String errorMessage = this.describeError(e);

		if (errorMessage != null) {
			this.showToast(errorMessage);
		} else {
			this.showFallbackMessage();
		}
	}

	/**
	 * Shows the string resource mapped to the first API error
	 * 
	 * @param errorResponse
	 */
	protected void showApiError(final ErrorResponse errorResponse) {

		// get first error
		final ErrorResponse.FieldError firstError = errorResponse.getErrors().get(0);

		// API error key, mapped to a string resource of the same name
		final String errorMessagePlaceholder = "error_" + firstError.getResource() + "_" + firstError.getField() + "_" + firstError.getCode();

		// build error message identifier
		final String errorIdentifier = errorMessagePlaceholder.trim().toLowerCase();

		// get resource ID
		final int resourceId = AppInfo.getResources().getIdentifier(errorIdentifier, "string", AppInfo.getPackageName());

		// An unmapped key throws. When called from a(), the catch there turns this into the
		// Retrofit fallback message. For example, resource "post", field "title" and code
		// "Missing" give the key "error_post_title_missing".
		if (resourceId <= 0) {
			throw new IllegalArgumentException("Resource string not found: " + errorIdentifier);
		}

		// log out if the stored credentials are no longer valid
		if (resourceId == StringResources.error_session_username_invalid || resourceId == StringResources.error_session_password_invalid) {
			// If no user is logged in, the mapped message is shown instead.
			if (AccountManager.isLoggedIn()) {
				AccountManager.logout(this.getContext());
				showToastResource(StringResources.app_error_password_was_reset);
				return;
			}
		}

		// show mapped message
		this.showToastResource(resourceId);
	}

	/**
	 * Shows a description of the Retrofit error or the fallback message and
	 * reports conversion errors
	 * 
	 * @param retrofitError
	 *            the Retrofit network error
	 */
	protected void showRetrofitError(final RetrofitError retrofitError) {

		// show description or fall back to a generic message
		final String errorMessage = this.describeError(retrofitError);
		if (errorMessage != null) {
			this.showToast(errorMessage);
		} else {
			this.showFallbackMessage();
		}

		// report corrupt or invalid data
		if (retrofitError != null && retrofitError.getCause()!=null &&
				retrofitError.getCause() instanceof ConversionException) {
			// The conversion error is reported in addition to the toast, not instead of it.
			Meta.reportError(retrofitError.getCause());
		}
	}

	/**
	 * Sends a toast to the UI thread
	 * 
	 * @param resourceId
	 */
	protected final void showToastResource(final int resourceId) {
		ToastUtils.showToastResource(this.getContext(), resourceId);
	}

	/**
	 * Sends a toast to the UI thread
	 * 
	 * @param text
	 */
	protected final void showToast(final String text) {
		ToastUtils.showToastText(this.getContext(), text);
	}

	@Override
	public final void onRequestSuccess(final T result) {
		this.onSuccess(result);
	}

	/**
	 * Called with the result of a successful request
	 * 
	 * @param result
	 */
	public abstract void onSuccess(T result);

	@Override
	public final void onRequestFailure(SpiceException e) {
		// we just cancelled this
		if (e instanceof RequestCancelledException) {
			// Cancelled requests return before beforeFailure, so neither hook runs for them.
			AppLogger.logInfoThrowable(e);
			return;
		}

		// first hook
		this.beforeFailure(e);
		
		// unknown error
		if (e == null) {
			// A null failure has already passed through beforeFailure but skips
			// afterFailure.
			return;
		}

		// log and show correct errors respecting current settings
		if (e.getCause() == null || !(e.getCause() instanceof RetrofitError)) {
			AppLogger.logWarningThrowable(e);
			this.showException(e);
		} else {
			final RetrofitError retrofitError = (RetrofitError) e.getCause();
			
            if(retrofitError.getResponse()!=null&&retrofitError.getResponse().getBody()!=null) {
            	String json = null;
				try {
					json = retrofitError.getBodyAs(String.class).toString();
					final ErrorResponse errorResponse = AppInfo.getGson().fromJson(json, ErrorResponse.class);
					if (errorResponse != null) {
						AppLogger.logWarningWithMessage(json, e);
						this.showApiError(errorResponse);
					} else {
						AppLogger.logErrorWithMessage(json, e);
						this.showRetrofitError(retrofitError);
					}
				} catch (Exception exception) {
					AppLogger.logErrorWithMessage(exception.getMessage() + " ### " + json, e);
					this.showRetrofitError(retrofitError);
				}
            } else {
            	AppLogger.logWarningThrowable(e);
            	this.showRetrofitError(retrofitError);
            }
			
		}

		// stop
		this.afterFailure(e);
	}

	/**
	 * Creates a human readable explanation for a given exception/throwable
	 * 
	 * @param e
	 * @return the message, or null if none should be shown
	 */
	protected final String describeError(final Exception e) {

		if (e == null) {
			return null;
		}

		// no network or unknown network error
		if (e instanceof NoNetworkException || !AppUtils.isNetworkConnected(this.getContext())) {

			// show message or generic no network error
			if (this.fallbackMessageId > DISABLED) {
				// This is reached for that exception type, or whenever no network is connected,
				// whatever the actual cause. Every mode except DISABLED gets the message.
				return AppInfo.getResources().getString(StringResources.app_error_network_no_connection);
			} else {
				return null;
			}
		}

		// throwable is retrofit base exception
		// get actual error and try again or return it's message
		final Throwable throwable = e.getCause() != null ? e.getCause() : e;
		final String errorMessage = this.describeThrowable(throwable);

		// slow connection instead of generic error
		if (errorMessage == null && this.fallbackMessageId > DISABLED && AppUtils.isSlowConnection(this.getContext())) {
			// The slow connection message is used only when no other description was found.
			return AppInfo.getResources().getString(StringResources.app_error_network_slow);
		} else {
			return errorMessage;
		}
	}

	/**
	 * Creates a message for a network, HTTP or other throwable
	 * 
	 * @param t
	 * @return the message, or null if none should be shown
	 */
	private String describeThrowable(final Throwable t) {
		// network and settings error, cause has to be evaluated
		if (t instanceof RetrofitError) {

			// check cause
			if (t.getCause() != null && ((RetrofitError) t).getKind() == RetrofitError.Kind.NETWORK) {
				// A NETWORK error is described by its cause, so an unknown host or timeout gets
				// its own message.
				return this.describeThrowable(t.getCause());
			}

			// use HTTP error
			if (this.fallbackMessageId == DETAILED_ERRORS && ((RetrofitError) t).getResponse() != null) {

				// e.g. 500 internal server error, 404 not found
				final int httpCode = ((RetrofitError) t).getResponse().getStatus();
				final String httpText = ((RetrofitError) t).getResponse().getReason();
				// This is reached only in DETAILED_ERRORS mode. For example, status 404 with
				// reason "Not Found" gives "404 - Not Found".
				return httpCode + " - " + httpText;
			}

			// disable messages
			return null;

			// unknown hosts only when not checking API error
		} else if (t instanceof UnknownHostException) {
			if (this.fallbackMessageId > DISABLED) {
				return AppInfo.getResources().getString(StringResources.app_error_network_unknown_host, CountryManager.getCurrentCountry().getHost());

				// disable messages
			} else {
				return null;
			}

			// SSL, no response (timeout), closed connection, combined with no
			// network
		} else if (t instanceof SocketException || t instanceof SSLException || t instanceof InterruptedIOException || t instanceof EOFException) {
			if (this.fallbackMessageId > DISABLED) {
				return AppInfo.getResources().getString(StringResources.app_error_network_timeout, CountryManager.getCurrentCountry().getHost());

				// disable messages
			} else {
				return null;
			}
		}

		// log any other error
		AppLogger.logErrorThrowable(t);

		// show real error or nothing
		if (this.fallbackMessageId == DETAILED_ERRORS) {
			// The localized message may be null, and then nothing is shown, since DETAILED_ERRORS
			// has no fallback resource.
			return t.getLocalizedMessage();
		} else {
			return null;
		}
	}

	/**
	 * First failure hook, called before a failure is handled
	 * 
	 * @param e
	 *            the failure
	 */
	protected void beforeFailure(final SpiceException e) {
	}

	/**
	 * Last failure hook, called after a failure is handled
	 * 
	 * @param e
	 *            the failure
	 */
	protected void afterFailure(final SpiceException e) {
	}

	public final Context getContext() {
		// This is null when the callback was built without a context or after the context was
		// collected.
		return this.contextRef != null ? this.contextRef.get() : null;
	}

}
