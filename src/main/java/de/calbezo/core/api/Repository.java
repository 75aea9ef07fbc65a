/*
 * Builds and holds the app's network layer: three Retrofit services for the API, data and push
 * servers, each on an OkHttp client derived from one base client, behind a singleton created on
 * the first getInstance call. API requests pass through header, timeout-override, session-check
 * and logging interceptors, and a 401 makes an authenticator fetch a new session and retry with
 * its id; refreshSession stores the token and user profile for the rest of the app. The public
 * methods wrap service calls as Rx types and add feed merging with fixed content, mapping of error
 * bodies into typed errors, metadata retries with backoff and preparation of images for upload.
 */
package de.calbezo.core.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.MimeTypeMap;

import de.calbezo.core.api.bodies.CommentBody;
import de.calbezo.core.api.bodies.LoginBody;
import de.calbezo.core.api.bodies.RefreshTokenBody;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.dao.CountryManager;
import de.calbezo.core.api.error.ErrorFactory;
import de.calbezo.core.api.feedutil.RetrofitExceptionMapper;
import de.calbezo.core.api.feedutil.MimeTypeResolver;
import de.calbezo.core.api.model.AccessToken;
import de.calbezo.core.api.model.Comment;
import de.calbezo.core.api.model.FixedContent;
import de.calbezo.core.api.model.MetaData;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.model.PushEvent;
import de.calbezo.core.api.response.CommentResult;
import de.calbezo.core.api.response.ErrorResponse;
import de.calbezo.core.api.response.ImageUrls;
import de.calbezo.core.api.response.SessionResponse;
import de.calbezo.core.api.response.TokenResponse;
import de.calbezo.core.api.types.CommentList;
import de.calbezo.core.api.types.PostList;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.AppStorage;
import de.calbezo.core.base.ImageProvider;
import de.calbezo.core.base.Preferences;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Repository {

  /**
   * Number of retries after the first failure, used by retryPolicy; the range there counts one
   * past it so the error after the last retry can end the stream.
   */
  private static final int MAX_RETRIES = 3;
  /**
   * Header names a caller can set on a request to override one timeout in milliseconds;
   * timeoutInterceptor reads and strips them before the request is sent.
   */
  private static final String CONNECT_TIMEOUT_KEY = "CONNECT_TIMEOUT";
  private static final String READ_TIMEOUT_KEY = "READ_TIMEOUT";
  private static final String WRITE_TIMEOUT_KEY = "WRITE_TIMEOUT";

  /**
   * Created on the first getInstance call and kept for the life of the process.
   */
  private static Repository instance;

  private final ReactiveApiService apiService;
  private final ReactiveDataApiService dataService;
  private final ReactivePushApiService pushService;
  private final Retrofit apiRetrofit;
  private final Context context;

  /**
   * Every client here is derived from this one through newBuilder, so they share OkHttp's
   * connection pool and dispatcher.
   */
  private final OkHttpClient baseClient;
  /**
   * Client without API authentication, built on first use by getHttpClient and reused by the data
   * service and fetchUrlContent.
   */
  private OkHttpClient httpClient;

  // Retries with exponential backoff; unknown hosts and too many retries end with the error
  private final Function<Flowable<Throwable>, Publisher<?>> retryPolicy =
      errors -> errors.zipWith(Flowable.range(1, MAX_RETRIES + 1), (Throwable error, Integer retryCount) -> {
            // Flowable.range(1, 4) pairs each error with a count from 1 to 4; an
            // UnknownHostException fails at once, and the fourth error, count 4, exceeds
            // MAX_RETRIES and fails too.
            if (error instanceof UnknownHostException || retryCount > MAX_RETRIES) {
              throw Exceptions.propagate(error);
            }
            return retryCount;
          })
          .flatMap(retry -> Flowable.timer((long) Math.pow(2, retry), TimeUnit.SECONDS));

  private Repository(Context context) {
    // Storing the application context keeps the singleton from holding on to a shorter-lived
    // context the caller may pass.
    this.context = context.getApplicationContext();
    this.baseClient = new OkHttpClient();

    // One cache instance for the API and push clients; the data client built below has none.
    final Cache cache = buildCache(this.context);

    final CallAdapter.Factory adapterFactory = ErrorHandlingCallAdapterFactory.create();
    // Gson converter shared by all three Retrofit instances.
    final GsonConverterFactory rxJavaAdapterFactory = GsonConverterFactory.create();

    final Retrofit.Builder builder = new Retrofit.Builder();
    // The country's URLs are read once here, so a country change later in the process does not
    // reach these services; Retrofit needs a base URL ending in a slash, hence the appended one.
    builder.baseUrl(CountryManager.getCurrentCountry().getUrls().api + "/");
    builder.addCallAdapterFactory(adapterFactory);
    builder.addConverterFactory(rxJavaAdapterFactory);
    // Arguments bind by position: the interceptors run as auth headers, then timeoutInterceptor,
    // then sessionInterceptor, then logging, so the logger sees the final headers and no timeout
    // header reaches the network.
    builder.client(
        buildHttpClient(
            baseClient,
            cache,
            reauthenticator(),
            authInterceptor(this.context),
            timeoutInterceptor(),
            sessionInterceptor(),
            loggingInterceptor()));
    apiRetrofit = builder.build();

    final Retrofit.Builder dataBuilder = new Retrofit.Builder();
    dataBuilder.baseUrl(CountryManager.getCurrentCountry().getUrls().data);
    dataBuilder.addCallAdapterFactory(adapterFactory);
    dataBuilder.addConverterFactory(rxJavaAdapterFactory);
    // Data requests get only the shared plain client: no cache, no Authorization header and no
    // session handling.
    dataBuilder.client(getHttpClient(baseClient));
    final Retrofit dataRetrofit = dataBuilder.build();

    final Retrofit.Builder pushBuilder = new Retrofit.Builder();
    pushBuilder.baseUrl(CountryManager.getCurrentCountry().getUrls().push + "/");
    pushBuilder.addCallAdapterFactory(adapterFactory);
    pushBuilder.addConverterFactory(rxJavaAdapterFactory);
    // Push requests carry their own headers and token and have no 401 handling, timeout override
    // or session check.
    pushBuilder.client(
        buildHttpClient(
            baseClient, cache, null, pushInterceptor(this.context), null, null, loggingInterceptor()));
    final Retrofit pushRetrofit = pushBuilder.build();

    apiService = apiRetrofit.create(ReactiveApiService.class);
    dataService = dataRetrofit.create(ReactiveDataApiService.class);
    pushService = pushRetrofit.create(ReactivePushApiService.class);
  }

  private Cache buildCache(Context context) {
    // 10 * 1024 * 1024 = 10,485,760 bytes of response cache in the app's cache directory.
    return new Cache(context.getCacheDir(), 10 * 1024 * 1024);
  }

  private Interceptor authInterceptor(Context context) {
    // header() replaces any value already set, so these three headers hold the values below on
    // every API request.
    return chain -> {
      final Request.Builder builder = chain.request().newBuilder();
      builder.header("Accept", "application/json");
      builder.header("Authorization", AppInfo.getResources().getString(StringResources.api_token));
      builder.header("User-Agent", AppInfo.getUserAgent(context));
      return chain.proceed(builder.build());
    };
  }

  private Interceptor pushInterceptor(Context context) {
    return chain -> {
      final Request.Builder builder = chain.request().newBuilder();
      // The push server gets a vendor media type in Accept and a separate token resource.
      builder.header("Accept", "application/de.calbezo.push.v2+json");
      builder.header("Authorization", AppInfo.getResources().getString(StringResources.push_api_token));
      builder.header("User-Agent", AppInfo.getUserAgent(context));
      return chain.proceed(builder.build());
    };
  }

  private Authenticator reauthenticator() {
    // OkHttp consults this after a 401 or 407 response; only 401 is handled, and a null result
    // hands the failed response to the caller unchanged.
    return (route, response) -> {
      if (response.code() == 401) {
        // A 401 to the session request itself is delivered as is: a refresh would repeat it
        if (response.request().url().encodedPath().endsWith("/sessions")) {
          return null;
        }
        // We just received a 401 response, so we need to get the session token by authenticating
        AccessToken accessToken = refreshSession();
        if (accessToken != null) {
          // The retry keeps the original method, body and headers, with only X-Session-Id replaced
          // by the new session id.
          final Request.Builder builder = response.request().newBuilder();
          builder.header("X-Session-Id", accessToken.getId());
          return builder.build();
        }
        return null;
      }
      return null;
    };
  }

  private Interceptor timeoutInterceptor() {
    return chain -> {
      Request request = chain.request();

      // Start from the timeouts this chain already has, so each header overrides just its own
      // value.
      int connectTimeout = chain.connectTimeoutMillis();
      int readTimeout = chain.readTimeoutMillis();
      int writeTimeout = chain.writeTimeoutMillis();

      String connectTimeoutString = request.header(CONNECT_TIMEOUT_KEY);
      String readTimeoutString = request.header(READ_TIMEOUT_KEY);
      String writeTimeoutString = request.header(WRITE_TIMEOUT_KEY);

      // check if the default timeout values should be used instead
      if (connectTimeoutString == null && readTimeoutString == null && writeTimeoutString == null) {
        return chain.proceed(request);
      }

      // evaluate timeout overrides
      if (!TextUtils.isEmpty(connectTimeoutString)) {
        connectTimeout = Integer.valueOf(connectTimeoutString);
      }
      if (!TextUtils.isEmpty(readTimeoutString)) {
        readTimeout = Integer.valueOf(readTimeoutString);
      }
      if (!TextUtils.isEmpty(writeTimeoutString)) {
        writeTimeout = Integer.valueOf(writeTimeoutString);
      }

      // construct updated request without timeout headers
      final Request.Builder builder = request.newBuilder();
      builder.removeHeader(CONNECT_TIMEOUT_KEY);
      builder.removeHeader(READ_TIMEOUT_KEY);
      builder.removeHeader(WRITE_TIMEOUT_KEY);
      Request customRequest = builder.build();

      // The adjusted timeouts apply to this call only; other requests keep the client defaults.
      return chain
          .withConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
          .withReadTimeout(readTimeout, TimeUnit.MILLISECONDS)
          .withWriteTimeout(writeTimeout, TimeUnit.MILLISECONDS)
          .proceed(customRequest);
    };
  }

  /**
   * Gets a new session synchronously: with a stored session token it refreshes, otherwise it logs
   * in with the stored login name and password. On success it saves the token and, if the response
   * has a user, that user's profile; on failure it clears the saved session and returns null.
   */
  private AccessToken refreshSession() {
    Single<SessionResponse> responseEndpoint;
    String jwt = AccountManager.getSessionToken();
    if (jwt != null) {
      // This request runs through the same API client, which is why the authenticator leaves a 401
      // on /sessions alone instead of refreshing again.
      responseEndpoint =
          apiService.createSessionWithToken(new RefreshTokenBody(AccountManager.getJwtId(), jwt));
    } else {
      responseEndpoint =
          apiService.createSession(
              new LoginBody(
                  AccountManager.getJwtId(),
                  AccountManager.getLoginName(),
                  AccountManager.getPassword()));
    }
    SessionResponse session = null;
    try {
      // Blocks the calling thread, which here is the OkHttp thread running the interceptor or
      // authenticator; any error is logged and treated as a failed refresh.
      session = responseEndpoint.blockingGet();
    } catch (Exception e) {
      AppLogger.logErrorThrowable(e);
    }
    if (session != null) {
      AccessToken token = new AccessToken(session);
      AccountManager.saveSession(token);
      if (session.getUser() != null) {
        Api.stop();
        // Keys are the account prefix plus a resource string, so each account keeps its own user
        // id, name, email and avatar.
        Preferences.edit()
            .putLong(
                AccountManager.getUserKeyPrefix()
                    + AppInfo.getResources().getString(StringResources.key_user_id),
                session.getUser().getUserId())
            .putString(
                AccountManager.getUserKeyPrefix()
                    + AppInfo.getResources().getString(StringResources.key_username),
                session.getUser().getDisplayName())
            .putString(
                AccountManager.getUserKeyPrefix()
                    + AppInfo.getResources().getString(StringResources.key_email),
                session.getUser().getEmail())
            .putString(
                AccountManager.getUserKeyPrefix()
                    + AppInfo.getResources().getString(StringResources.key_avatar),
                session.getUser().getAvatar())
            .commit();
        // For the MY_TOP_DEALS build, stored favorites posts are removed once a session with a
        // user is set up.
        if (App.is(App.MY_TOP_DEALS)) {
          ContentDao.removePosts(CategoryMapper.FAVORITES);
        }
      }
      return token;
    } else {
      // Clearing the saved session makes sessionInterceptor skip its refresh until a session is
      // saved again; the null return leaves callers with the unrefreshed request or response.
      AccountManager.saveSession((AccessToken) null);
    }
    return null;
  }

  /**
   * The retry check of retryPolicy: an unknown host or too many retries rethrow the error.
   */
  static void reduceErrorCount(Throwable error, Integer retryCount) {
    if (error instanceof UnknownHostException || retryCount > MAX_RETRIES) {
      throw Exceptions.propagate(error);
    }
  }

  private <T> SingleTransformer<T, T> retryTransformer() {
    // Applies retryPolicy; each retry resubscribes to the upstream Single, which runs the request
    // again.
    return upstream -> upstream.retryWhen(retryPolicy);
  }

  private Interceptor sessionInterceptor() {
    // Refreshes before sending, sparing a 401 round trip, but only when the request already
    // carries X-Session-Id and a stored session exists that reports itself invalid. If the refresh
    // fails, the request goes out with its old id, and a 401 then reaches reauthenticator.
    return chain -> {
      Request request = chain.request();
      if (request.header("X-Session-Id") != null
          && (AccountManager.getSession() != null
          && !AccountManager.getSession().isValid())) {

        AccessToken accessToken = refreshSession();
        if (accessToken != null) {
          // We have a valid session token, let's proceed with the original request
          final Request.Builder builder = chain.request().newBuilder();
          builder.header("X-Session-Id", accessToken.getId());
          return chain.proceed(builder.build());
        }
      }
      return chain.proceed(request);
    };
  }

  /**
   * Only the plain client from getHttpClient uses this; it sets User-Agent without any
   * Authorization header.
   */
  private Interceptor userAgentInterceptor(Context context) {
    return chain -> {
      final Request.Builder builder = chain.request().newBuilder();
      builder.header("User-Agent", AppInfo.getUserAgent(context));
      return chain.proceed(builder.build());
    };
  }

  private Interceptor loggingInterceptor() {
    final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
    // BODY logs headers and bodies of every request and response, so it is tied to debug logging;
    // otherwise nothing is logged.
    interceptor.setLevel(
        AppLogger.isDebugEnabled()
            ? HttpLoggingInterceptor.Level.BODY
            : HttpLoggingInterceptor.Level.NONE);
    return interceptor;
  }

  private OkHttpClient buildHttpClient(
      OkHttpClient baseClient,
      Cache cache,
      Authenticator authenticator,
      Interceptor authInterceptor,
      Interceptor reauthInterceptor,
      Interceptor timeout,
      Interceptor loggingInterceptor) {
    // Each null argument leaves that part out; non-null interceptors are added, and run, in
    // argument order.
    OkHttpClient.Builder builder = baseClient.newBuilder();
    if (cache != null) {
      builder.cache(cache);
    }
    if (authenticator != null) {
      builder.authenticator(authenticator);
    }
    if (authInterceptor != null) {
      builder.addInterceptor(authInterceptor);
    }
    if (reauthInterceptor != null) {
      builder.addInterceptor(reauthInterceptor);
    }
    if (timeout != null) {
      builder.addInterceptor(timeout);
    }
    if (loggingInterceptor != null) {
      builder.addInterceptor(loggingInterceptor);
    }
    return builder.build();
  }

  private OkHttpClient getHttpClient(OkHttpClient client) {
    // Built once; later calls return the cached client and ignore their argument.
    if (httpClient == null) {
      final OkHttpClient.Builder builder = client.newBuilder();
      builder.addInterceptor(userAgentInterceptor(context));
      builder.addInterceptor(loggingInterceptor());
      httpClient = builder.build();
    }
    return httpClient;
  }

  public static synchronized Repository getInstance(Context context) {
    // synchronized makes concurrent first calls build one instance; only the first caller's
    // context is used.
    if (instance == null) {
      instance = new Repository(context);
    }
    return instance;
  }

  /**
   * Downloads the given link and stores the response body.
   *
   * @param link link to a post or/and feed
   * @return a Completable that finishes when the body is stored
   */
  Completable prefetchPost(String link) {
    // Completes once the body has been handed to AppStorage with the link as its storage name; a
    // download error fails the Completable.
    return Completable.fromSingle(
            fetchPostResponse(link)
                .doOnSuccess(responseBody -> {
                  AppStorage.saveStream(responseBody.byteStream(), link);
                }));
  }

  /**
   * Downloads the given link from the data server.
   *
   * @param link link to the resource
   * @return {@link Single} that emits the response body
   */
  Single<ResponseBody> fetchPostResponse(String link) {
    return dataService.downloadFile(link);
  }

  /**
   * Fetches a post from the server
   *
   * @param link link to a post or/and feed
   * @return {@link Single} that returns a Post object
   */
  public Single<Post> fetchPost(String link) {
    return apiService.getPost(link);
  }

  /**
   * Requests the given url and returns the url of the request that produced the final response.
   *
   * @param url url of the resource
   * @return {@link Single} that emits the url as string
   */
  public Single<String> fetchUrlContent(String url) {
    // Runs a blocking GET on the subscribing thread; OkHttp follows redirects by default, so for a
    // link that redirects the emitted value is the target URL, not the one passed in.
    return Single.fromCallable(
            new Callable<okhttp3.Response>() {
              @Override
              public okhttp3.Response call() throws Exception {
                // Plain client without the API authentication and session handling
                OkHttpClient okHttpClient = getHttpClient(baseClient);
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                return okHttpClient.newCall(builder.build()).execute();
              }
            })
        .map(
            new Function<okhttp3.Response, String>() {
              @Override
              public String apply(okhttp3.Response response) throws IOException {
                // A non-2xx final response fails the Single with an IOException that names the
                // status code.
                if (!response.isSuccessful()) {
                  throw new IOException("HTTP error " + response.code() + " in " + response.toString());
                }

                return response.request().url().toString();
              }
            });
  }

  public Completable registerPush(String token, String tags, String version) {
    // Network work runs on the io scheduler and results arrive on the main thread; errors are
    // logged and still passed to the subscriber.
    return pushService
        .sendDeviceEvent(token, new PushEvent(tags, version))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnError((Consumer<Throwable>) AppLogger::logErrorThrowable);
  }

  /**
   * Fetches the complete feed list (posts with ids and fixed ids)
   *
   * @param page page to load
   * @param publish whether to request only posts with the "publish" status
   * @param userCategories categories joined into the types filter
   * @param categories categories to filter items
   * @return {@link Single} that emits the merged {@link PostList}
   */
  public Single<PostList> getFeed(
      int page, boolean publish, List<String> userCategories, String... categories) {
    String types = null;
    // Example: userCategories [top, bonus] and categories ("deals", "x") give types "top,bonus",
    // category "deals" and postTag "deals,x"; with a single category postTag stays null, and with
    // none both stay null.
    if (userCategories != null && !userCategories.isEmpty()) {
      types = TextUtils.join(",", userCategories);
    }
    String category = null;
    String postTag = null;
    if (categories.length > 0) {
      category = categories[0];
      if (categories.length > 1) {
        postTag = TextUtils.join(",", Arrays.asList(categories));
      }
    }
    // Each page request fetches fixed content again; its failure is replaced by an empty
    // FixedContent, so only a failed posts request fails the feed.
    final Single<FixedContent> fixedPosts =
        apiService
            .getFixedContents()
            .onErrorReturnItem(new FixedContent())
            .map(ModelUnwrapper.INSTANCE);

    // zip waits for both requests, then FeedPageMerger inserts the fixed posts into the post list
    // for this page.
    return Single.zip(
        apiService.getPosts(
            category,
            types,
            page,
            15,
            1,
            publish ? "publish" : null,
            postTag),
        fixedPosts,
        new FeedPageMerger(page));
  }

  /**
   * Fetches single post from the server
   *
   * @param postId post id to query
   * @return {@link Single} that returns a Post object
   */
  public Single<Post> fetchPostById(long postId, String userIdToIgnoreLock) {
    return apiService.getPost(postId, userIdToIgnoreLock);
  }

  /**
   * Fetches a chat authentication token for the given audience
   *
   * @return {@link Single} that returns a String object
   */
  public Single<String> getChatToken(String audience) {
    // An error from the token request that is a RetrofitException becomes the typed error
    // ErrorFactory builds from the first field error in its body; if the body cannot be parsed or
    // is missing, the original error passes through.
    return apiService
        .getToken(audience, "chat-auth-jwt")
        .onErrorResumeNext(
            t -> {
              if (t instanceof RetrofitException) {
                try {
                  final ErrorResponse.FieldError firstError =
                      (ErrorResponse.FieldError)
                          RetrofitExceptionMapper.toRetrofitException(t, apiRetrofit)
                              .parseBody(ErrorResponse.class)
                              .getErrors()
                              .get(0);
                  return Single.error(
                      ErrorFactory.create(
                          firstError.getResource(),
                          firstError.getField(),
                          firstError.getCode(),
                          firstError.getMessage()));
                } catch (IOException | NullPointerException e) {
                  // unknown error
                  return Single.error(t);
                }
              }
              return Single.error(t);
            })
        .map((Function<TokenResponse, String>) TokenResponse::getToken);
  }

  Single<MetaData> fetchMetaData() {
    // Metadata requests are retried up to three times with the backoff in retryPolicy.
    return dataService.getMetaData().compose(retryTransformer());
  }

  public Single<String> getResponseBody(long userId) {
    return apiService
        .getUserProfile(AccountManager.getRefreshToken(), userId)
        .map(
            new Function<Response<Void>, String>() {
              @Override
              public String apply(Response<Void> response) {
                // Emits the URL of the request behind the final raw response, not a response body;
                // the body type is Void.
                return response.raw().request().url().toString();
              }
            });
  }

  public Single<CommentList> getComments(
      long postId, int commentPage, int commentsPerPage, String orderBy, String order) {
    return apiService.getPostComments(
        postId, commentPage, commentsPerPage, orderBy, order);
  }

  public Single<CommentList> getCommentsPage(
      long parentCommentId, int perPage, String orderBy, String order) {
    return apiService.getCommentReplies(
        parentCommentId, 1, 50, orderBy, order);
  }

  public Observable<CommentResult> createComment(
      long postId, Long parentCommentId, CommentBody commentBody) {
    // The refresh token is read once, when this method is called, not when the Observable is
    // subscribed.
    final String refreshToken = AccountManager.getRefreshToken();
    final Function<Response<Comment>, CommentResult> mappper =
        response -> {
          // A Response wrapper delivers non-2xx replies as values, so they are rethrown as
          // HttpException here for errorMapper to read the error body.
          if (!response.isSuccessful()) {
            throw Exceptions.propagate(new HttpException(response));
          }
          return new CommentResult(
              response.body(), response.headers().get("X-Api-Transaction-Id"));
        };

    final Function<Throwable, SingleSource<? extends CommentResult>> errorMapper =
        t -> {
          // Only HttpException is parsed here; other errors, and bodies that cannot be read, pass
          // through unchanged.
          if (t instanceof HttpException) {
            try {
              final ErrorResponse.FieldError firstError =
                  (ErrorResponse.FieldError)
                      RetrofitExceptionMapper.toRetrofitException(t, apiRetrofit)
                          .parseBody(ErrorResponse.class)
                          .getErrors()
                          .get(0);
              return Single.error(
                  ErrorFactory.create(
                      firstError.getResource(),
                      firstError.getField(),
                      firstError.getCode(),
                      firstError.getMessage()));
            } catch (IOException | NullPointerException e) {
              // unknown error
              return Single.error(t);
            }
          }
          return Single.error(t);
        };

    // A null parent posts a top-level comment; otherwise the comment is sent as a reply to that
    // parent.
    return parentCommentId == null
        ? apiService
            .createComment(refreshToken, postId, commentBody)
            .map(mappper)
            .onErrorResumeNext(errorMapper)
            .toObservable()
        : apiService
            .createCommentReply(refreshToken, postId, parentCommentId, commentBody)
            .map(mappper)
            .onErrorResumeNext(errorMapper)
            .toObservable();
  }

  public Observable<ImageUrls> uploadImage(String refreshToken, final long postId, Uri imageUri) {

    // Web URLs are downloaded to a local file first, since the multipart part is built from a file
    // on disk.
    final Uri resolvedUri = resolveImageUri(imageUri);

    return apiService
        .uploadCommentImage(
            postId,
            RequestBody.create(MultipartBody.FORM, refreshToken),
            buildImagePart("image", resolvedUri))
        .doFinally(() -> {
          // remove the image file once the upload is done
          File file = new File(resolvedUri.getPath());
          // doFinally runs after success, error or disposal; for a Uri that was not a web URL the
          // resolved Uri is the caller's own, so the file at its path is deleted as well.
          if (file.exists()) {
            file.delete();
          }
        });
  }

  private MultipartBody.Part buildImagePart(String name, Uri fileUri) {
    fileUri = resolveImageUri(fileUri);
    final File file = new File(fileUri.getPath());
    final RequestBody reqFile =
        RequestBody.create(
            MediaType.parse(MimeTypeResolver.getMimeType(context, fileUri)),
            file);

    // The part carries the file's own name as its filename and the MIME type MimeTypeResolver
    // finds for the Uri.
    return MultipartBody.Part.createFormData(name, file.getName(), reqFile);
  }

  // Web URLs are downloaded and stored as a local file (Uri.EMPTY if that fails), other Uris are
  // returned unchanged
  private Uri resolveImageUri(Uri imageUri) {
    // Example: a URL ending in .png is loaded as a thumbnail and saved with the PNG flag set,
    // under a name built from "Repository_image." and the extension; any other extension saves
    // with the flag cleared.
    if (Patterns.WEB_URL.matcher(imageUri.toString()).matches()) {
      Bitmap imageBitmap = ImageProvider.loadThumbnail(imageUri.toString());
      if (imageBitmap != null) {
        final String extension = MimeTypeMap.getFileExtensionFromUrl(imageUri.toString());
        final boolean png = extension.equalsIgnoreCase("png");
        try {
          return Uri.fromFile(
              ImageProvider.saveBitmap(
                  imageBitmap, Repository.class.getSimpleName() + "_image." + extension, png, context));
        } catch (IOException e) {
          AppLogger.logErrorWithMessage("Error while trying to store image retrieved via URL", e);
        }
      }
      // Reached when the thumbnail cannot be loaded or saving it throws.
      imageUri = Uri.EMPTY;
    }
    return imageUri;
  }
}
