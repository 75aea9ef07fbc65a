/*
 * Runs requests given to its static methods through one static SpiceManager bound to this Retrofit
 * spice service, which builds the Retrofit services those requests use. Three RestAdapter builders
 * share the JSON converter but differ in headers and timeouts: general API, push API, and a file
 * API with longer timeouts; getRetrofitService picks a builder and an endpoint of the current
 * country per interface and caches the service. Cache keys get the time of the last init call
 * appended, so each init starts a fresh key space. Requests marked as authenticated get a retry
 * policy that logs the user in again when the server rejects the session.
 */
package de.calbezo.core.api;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.persistence.retrofit.RetrofitObjectPersisterFactory;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.retrofit.RetrofitSpiceService;
import com.octo.android.robospice.retry.DefaultRetryPolicy;

import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.CountryManager;
import de.calbezo.core.api.model.Country;
import de.calbezo.core.api.request.AuthenticatedRequest;
import de.calbezo.core.api.response.ErrorResponse;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.AppUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;

public final class Api extends RetrofitSpiceService {

	public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
	public static final GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat(DATE_FORMAT);

	/**
	 * Timeouts in seconds for the shared API and push client; the LONG pair applies only to the
	 * file client.
	 */
	private static final long CONNECT_TIMEOUT = 5;
	private static final long READ_TIMEOUT = 15;
	private static final long LONG_CONNECT_TIMEOUT = 10;
	private static final long LONG_READ_TIMEOUT = 60;

	private static final SpiceManager spiceManager = new SpiceManager(Api.class);
	private static final Converter converter = new TolerantGsonConverter(gsonBuilder.create());

	/**
	 * Set when init finds the manager already started, so the following release only clears the
	 * flag instead of stopping; being a boolean, it counts just one extra init.
	 */
	private static boolean initialized;
	/**
	 * Appended to every cache key; moving it in init makes entries stored under earlier values
	 * unreachable.
	 */
	private static long startTime;
	/**
	 * Resolved in init only while empty or still the default; sent by the API interceptor on each
	 * request.
	 */
	private static String userAgent = "";

	/**
	 * One Retrofit service per interface class, cleared together with the data cache.
	 */
	private final Map<Class<?>, Object> serviceCache = new HashMap<>();
	private RestAdapter.Builder apiBuilder;
	private RestAdapter.Builder pushBuilder;
	private RestAdapter.Builder fileBuilder;
	
	private static <T> SpiceRequest<T> attachAuthPolicy(SpiceRequest<T> request, Callback<T> callback) {
		// The re-login policy goes only to authenticated requests of a logged-in user; every other
		// request gets null as its policy.
		request.setRetryPolicy(request instanceof AuthenticatedRequest && AccountManager.isLoggedIn() ? new AuthenticationPolicy(callback.getContext()) : null);
		return request;
	}
	
	@Override
	public CacheManager createCacheManager(Application application) throws CacheCreationException {
		final CacheManager cacheManager = new CacheManager();
		cacheManager.addPersister(new RetrofitObjectPersisterFactory(application, getConverter(), (java.io.File) null));
		return cacheManager;
	}
	
	@Override
	protected Converter createConverter() {
		return converter;
	}

	@Override
	protected String getServerUrl() {
		// getRetrofitService sets the real endpoint per service from the current country.
		return "dummy";
	}
	
	@Override
	protected RestAdapter.Builder createRestAdapterBuilder() {
		roboguice.util.temp.Ln.getConfig().setLoggingLevel(AppLogger.isDebugEnabled() ? 2 : 7);
		// All three builders are created here; getAdapterBuilder returns these fields, so this
		// must run before the first service lookup.
		apiBuilder = super.createRestAdapterBuilder();
		apiBuilder.setLogLevel(AppLogger.isDebugEnabled() ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE);
		apiBuilder.setRequestInterceptor(new ApiKeyInterceptor());
		// The API and push builders share this short-timeout client.
		final OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS).readTimeout(READ_TIMEOUT, TimeUnit.SECONDS).build();
		apiBuilder.setClient(new com.jakewharton.retrofit.Ok3Client(okHttpClient));
		
		pushBuilder = super.createRestAdapterBuilder();
		pushBuilder.setLogLevel(AppLogger.isDebugEnabled() ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE);
		pushBuilder.setRequestInterceptor(new PushInterceptor());
		pushBuilder.setClient(new com.jakewharton.retrofit.Ok3Client(okHttpClient));

		fileBuilder = super.createRestAdapterBuilder();
		fileBuilder.setLogLevel(AppLogger.isDebugEnabled() ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE);
		fileBuilder.setRequestInterceptor(new ApiKeyInterceptor());
		fileBuilder.setClient(new com.jakewharton.retrofit.Ok3Client(new OkHttpClient.Builder().connectTimeout(LONG_CONNECT_TIMEOUT, TimeUnit.SECONDS).readTimeout(LONG_READ_TIMEOUT, TimeUnit.SECONDS).build()));
		
		return apiBuilder;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected <T> T getRetrofitService(final Class<T> serviceClass) {
		// Looked up by exact interface class; a miss builds the service from its builder and
		// country endpoint. The endpoint is fixed when the service is built, so a later country
		// change reaches it only after removeAllDataFromCache.
		T retrofitService = (T)serviceCache.get(serviceClass);
		if (retrofitService == null) {
			retrofitService = getAdapterBuilder(serviceClass).setEndpoint(getEndpoint(serviceClass)).build().create(serviceClass);
			serviceCache.put(serviceClass, retrofitService);
		}
		return retrofitService;
	}
	
	@Override
	public int getThreadCount() {
		// 8 threads for Wi-Fi, WiMAX and Ethernet, 2 for other network types, and 4 when no
		// network info is available.
		final NetworkInfo info = AppUtils.getNetworkInfo(this);
		if (info == null) {
			return 4;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
		case ConnectivityManager.TYPE_WIMAX:
		case ConnectivityManager.TYPE_ETHERNET:
			return 8;
		default:
			return 2;
		}
	}
	
	@Override
	public void removeAllDataFromCache() {
		super.removeAllDataFromCache();
		serviceCache.clear();
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T convertBody(final Response response, final Class<T> bodyType) {
		try {
			// Logs and returns null when the body cannot be converted, so callers must handle
			// null.
			return (T)converter.fromBody(response.getBody(), bodyType);
		} catch (ConversionException e) {
			AppLogger.logErrorThrowable(e);
			return null;
		}
	}

	public static void stop() {
		spiceManager.cancelAllRequests();
	}
	
	private <T> String getEndpoint(final Class<T> serviceClass) {
		final Country.Urls urls = CountryManager.getCurrentCountry().getUrls();
		// isAssignableFrom also matches subtypes here, while getAdapterBuilder compares classes
		// exactly.
		if (PushApiService.class.isAssignableFrom(serviceClass)) {
			return urls.push;
		} else if (MyBonusDealsApiService.class.isAssignableFrom(serviceClass)) {
			return urls.bonusDeals;
		} else {
			return urls.api;
		}
	}

	private <T> RestAdapter.Builder getAdapterBuilder(final Class<T> serviceClass) {
		// Only the file service gets the long timeouts, and only the push service the push
		// headers.
		if (serviceClass == FileApiService.class) {
			return fileBuilder;
		} else if (serviceClass == PushApiService.class) {
			return pushBuilder;
		} else {
			return apiBuilder;
		}
	}
	
	public static synchronized void init(final Context context) {
		if (TextUtils.isEmpty(userAgent) || TextUtils.equals(userAgent, AppInfo.defaultUserAgent)) {
			userAgent = AppInfo.getUserAgent(context);
		}
		// Moves the cache key suffix on every init.
		startTime = System.currentTimeMillis();
		if (spiceManager.isStarted()) {
			initialized = true;
		} else {
			spiceManager.start(context);
		}
	}

	public static synchronized void release() {
		// Two inits need two releases: the first only clears the flag, the second asks the manager
		// to stop.
		if (initialized) {
			initialized = false;
		} else if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
	}
	
	public static <T> void executeCached(final SpiceRequest<T> request, final String cacheKey, final long cacheExpiryDuration, final Callback<T> callback) {
		// For key "shops" with startTime 1000 the stored key is "shops_1000"; putCache, loadCached
		// and removeCache build the same form, so they only see entries written since the last
		// init.
		spiceManager.execute(attachAuthPolicy(request, callback), cacheKey + "_" + startTime, cacheExpiryDuration, callback);
	}
	
	public static <T> void execute(final SpiceRequest<T> request, final Callback<T> callback) {
		spiceManager.execute(attachAuthPolicy(request, callback), callback);
	}

	public static <T> void putCache(final T item, final String cacheKey) {
		spiceManager.putInCache(cacheKey + "_" + startTime, item);
	}
	
	public static <T> void loadCached(final Class<T> objectType, final String cacheKey, final long cacheExpiryDuration, final Callback<T> callback) {
		spiceManager.getFromCache(objectType, cacheKey + "_" + startTime, cacheExpiryDuration, callback);
	}
	
	public static <T> void removeCache(final Class<T> objectType, final String cacheKey) {
		spiceManager.removeDataFromCache(objectType, cacheKey + "_" + startTime);
	}

	private static final class ApiKeyInterceptor implements RequestInterceptor {
		@Override
		public void intercept(RequestFacade request) {
			// JSON accept type, the API token from resources and the resolved user agent.
			request.addHeader("Accept", "application/json");
			request.addHeader("Authorization", AppInfo.getResources().getString(R.string.api_token));
			request.addHeader("User-Agent", userAgent);
		}
	}
	
	private static final class PushInterceptor implements RequestInterceptor {
		@Override
		public void intercept(RequestFacade request) {
			// Versioned push media type and the push token; no user agent is sent.
			request.addHeader("Accept", "application/de.calbezo.push.v2+json");
			request.addHeader("Authorization", AppInfo.getResources().getString(R.string.push_api_token));
		}
	}

	/**
	 * getRetryCount is nonzero only while reauthorizing is set, so a failure not tied to the
	 * session ends the request, while a session error starts a re-login and allows one retry.
	 */
	private static final class AuthenticationPolicy extends DefaultRetryPolicy {
		/**
		 * Weak so the policy does not keep the context alive.
		 */
		private WeakReference<Context> contextRef;
		private boolean reauthorizing;
		private int retryCount;
		
		private AuthenticationPolicy(final Context context) {
			contextRef = new WeakReference<>(context);
		}
		
		@Override
		public int getRetryCount() {
			return reauthorizing ? retryCount : 0;
		}

		@Override
		public void retry(final SpiceException e) {
			super.retry(e);
			// Reset on each retry so every failure is judged anew; only a session error sets it
			// back to 1.
			retryCount = 0;
			if (e != null && e.getCause() != null && e.getCause() instanceof RetrofitError && AccountManager.isLoggedIn()) {
				final RetrofitError error = (RetrofitError)e.getCause();
				if (error.getResponse() != null) {
					try {
						final ErrorResponse response = (ErrorResponse)error.getBodyAs(ErrorResponse.class);
						if (response != null && response.getErrors() != null) {
							for (final ErrorResponse.FieldError fieldError : response.getErrors()) {
								// A session error is a field named session_id or a resource named
								// session, compared ignoring case.
								if ((fieldError.getField() != null && "session_id".equalsIgnoreCase(fieldError.getField())) || (fieldError.getResource() != null && "session".equalsIgnoreCase(fieldError.getResource()))) {
									retryCount = 1;
									// If a login is already running no second one starts and the
									// loop goes on over the remaining errors.
									if (!AccountManager.isLoggingIn()) {
										reauthorizing = true;
										AccountManager.autoLogin(contextRef != null ? contextRef.get() : null, true, new AccountManager.AccountCallback() {
											@Override
											public boolean shouldShowFailure() {
												// A failed re-login switches retries off again and
												// answers false to both show queries.
												reauthorizing = false;
												retryCount = 0;
												return false;
											}
											
											@Override
											public boolean shouldShowSuccess() {
												return false;
											}
										});
										return;
									}
								}
							}
						}
					} catch (Exception ex) {
						// A body that cannot be parsed is logged, and no retry follows.
						AppLogger.logWarningThrowable(ex);
					}
				}
			}
		}
	}
}
