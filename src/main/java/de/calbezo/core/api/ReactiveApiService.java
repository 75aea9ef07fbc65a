/*
 * Declares the main REST API as Retrofit 2 interfaces returning RxJava types, covering comments,
 * posts, tokens, sessions and comment image upload. Authenticated calls send the session id in the
 * X-Session-Id header, except getPost by id, which sends it as a query parameter. Calls wrapped in
 * Response deliver status and headers for any HTTP code, while the others fail with an error on
 * non-2xx replies.
 */
package de.calbezo.core.api;

import de.calbezo.core.api.bodies.CommentBody;
import de.calbezo.core.api.bodies.LoginBody;
import de.calbezo.core.api.bodies.RefreshTokenBody;
import de.calbezo.core.api.model.Comment;
import de.calbezo.core.api.model.FixedContent;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.response.ImageUrls;
import de.calbezo.core.api.response.SessionResponse;
import de.calbezo.core.api.response.TokenResponse;
import de.calbezo.core.api.types.CommentList;
import de.calbezo.core.api.types.PostList;

import io.reactivex.Observable;
import io.reactivex.Single;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ReactiveApiService {
    public static final String SORT_CREATED_AT = "created_at";
    public static final String SORT_CREATED_AT_DESC = "-created_at";
    public static final String SESSION_HEADER = "X-Session-Id";
    public static final String TOPLEVEL_FILTER = "toplevel";

    /**
     * A HEAD reply has no body, so the outcome is judged by status code alone.
     */
    @HEAD("/users/{id}/profile")
    Single<Response<Void>> getUserProfile(@Header("X-Session-Id") String sessionId, @Path("id") long id);

    @POST("/posts/{postId}/comments/{parentCommentId}/comments")
    Single<Response<Comment>> createCommentReply(@Header("X-Session-Id") String sessionId, @Path("postId") long postId, @Path("parentCommentId") long parentCommentId, @Body CommentBody body);

    @POST("/posts/{postId}/comments")
    Single<Response<Comment>> createComment(@Header("X-Session-Id") String sessionId, @Path("postId") long postId, @Body CommentBody body);

    @POST("/tokens/{type}")
    Single<TokenResponse> getToken(@Header("X-Session-Id") String sessionId, @Path("type") String type);

    /**
     * A null term, status or types leaves that query parameter out, while frontpage is always sent
     * as an int.
     */
    @GET("/posts/{type}")
    Single<PostList> getPosts(@Path("type") String type, @Query("term") String term, @Query("page") int page, @Query("per_page") int perPage, @Query("frontpage") int frontpage, @Query("status") String status, @Query("types") String types);

    @GET("/posts/{id}")
    Single<Post> getPost(@Path("id") long id, @Query("session_id") String sessionId);

    @GET("/posts/url")
    Single<Post> getPost(@Query("url") String url);

    /**
     * The sort and filter strings line up with the constants declared above; comment replies below
     * are paged with the same parameters.
     */
    @GET("/posts/{id}/comments")
    Single<CommentList> getPostComments(@Path("id") long id, @Query("page") int page, @Query("per_page") int perPage, @Query("sort") String sort, @Query("filter") String filter);

    @GET("/comments/{id}/comments")
    Single<CommentList> getCommentReplies(@Path("id") long id, @Query("page") int page, @Query("per_page") int perPage, @Query("sort") String sort, @Query("filter") String filter);

    @GET("/contents/fixed")
    Single<FixedContent> getFixedContents();

    /**
     * Both session calls post to /sessions and differ only in body: login credentials or a refresh
     * token.
     */
    @POST("/sessions")
    Single<SessionResponse> createSession(@Body LoginBody loginBody);

    @POST("/sessions")
    Single<SessionResponse> createSessionWithToken(@Body RefreshTokenBody refreshTokenBody);

    /**
     * Timeout values travel as request headers named after each timeout, and the transaction id
     * goes as its own text part beside the image part.
     */
    @Headers({"CONNECT_TIMEOUT:10000", "READ_TIMEOUT:30000", "WRITE_TIMEOUT:30000"})
    @Multipart
    @POST("/comments/{id}/image")
    Observable<ImageUrls> uploadCommentImage(@Path("id") long id, @Part("transaction_id") RequestBody transactionId, @Part MultipartBody.Part image);
}
