package de.calbezo.core.api;

import java.io.IOException;
import java.lang.annotation.Annotation;

import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Every instance has a Kind. Only HTTP errors carry a url, a response and the Retrofit used to
 * parse the error body.
 */
public class RetrofitException extends RuntimeException {

  public enum Kind {

    /** An IOException occurred while communicating to the server. */
    NETWORK,
    /** An HTTP error response was received from the server. */
    HTTP,
    /** Any other error. */
    UNEXPECTED
  }

  /**
   * Identifies the event kind which triggered a {@link RetrofitException}.
   *
   * @see Kind
   */
  private final Kind kind;
  /** The request URL which produced the error. */
  private final String url;
  /** Response object containing status code, headers, body, etc. */
  private final Response response;

  private final Retrofit retrofit;

  RetrofitException(
      String message, String url, Response response, Kind kind, Throwable exception, Retrofit retrofit) {
    super(message, exception);
    this.url = url;
    this.response = response;
    this.kind = kind;
    this.retrofit = retrofit;
  }

  /** An {@link IOException} occurred while communicating to the server. */
  public static RetrofitException networkError(IOException exception) {
    return new RetrofitException(
        exception.getMessage(), null, null, Kind.NETWORK, exception, null);
  }

  /** Any other error. */
  public static RetrofitException unexpectedError(Throwable exception) {
    return new RetrofitException(exception.getMessage(), null, null, Kind.UNEXPECTED, exception, null);
  }

  public static RetrofitException httpError(String url, Response response, Retrofit retrofit) {
    // The message is the status code and reason phrase, for example "404 Not Found".
    String message = response.code() + " " + response.message();
    return new RetrofitException(message, url, response, Kind.HTTP, null, retrofit);
  }

  /**
   * Parses the error body of the response as the given type
   *
   * @param type The type to parse the body
   * @return Returns the error body as T, or null if there is none
   * @throws IOException Thrown if the body cannot be converted
   */
  public <T> T parseBody(Class<T> type) throws IOException {
    // Without a response or error body this returns null. Retrofit is non-null only for instances
    // built by httpError.
    if (response != null && response.errorBody() != null) {
      return retrofit.<T>responseBodyConverter(type, new Annotation[0]).convert(response.errorBody());
    }
    return null;
  }
}
