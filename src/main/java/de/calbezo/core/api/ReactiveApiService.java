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

import e.b.n;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.v.a_2;
import retrofit2.v.e_2;
import retrofit2.v.f_2;
import retrofit2.v.h_2;
import retrofit2.v.i;
import retrofit2.v.j;
import retrofit2.v.m;
import retrofit2.v.o;
import retrofit2.v.q;
import retrofit2.v.r;

/**
 * Endpoints for posts, comments and sessions. Calls that need a login carry the session id.
 */
public interface ReactiveApiService {
    public static final String SORT_CREATED_AT = "created_at";
    /**
     * The leading minus selects the descending order of created_at.
     */
    public static final String SORT_CREATED_AT_DESC = "-created_at";
    /**
     * The methods below repeat the literal "X-Session-Id" instead of this constant, so changing
     * the constant does not change any request.
     */
    public static final String SESSION_HEADER = "X-Session-Id";
    /**
     * A value for the filter parameter of getPostComments and getCommentReplies.
     */
    public static final String TOPLEVEL_FILTER = "toplevel";

    @f_2("/users/{id}/profile")
    n<Response<Void>> getUserProfile(@h_2("X-Session-Id") String sessionId, @q("id") long id);

    @m("/posts/{postId}/comments/{parentCommentId}/comments")
    n<Response<Comment>> createCommentReply(@h_2("X-Session-Id") String sessionId, @q("postId") long postId, @q("parentCommentId") long parentCommentId, @a_2 CommentBody body);

    @m("/posts/{postId}/comments")
    n<Response<Comment>> createComment(@h_2("X-Session-Id") String sessionId, @q("postId") long postId, @a_2 CommentBody body);

    @m("/tokens/{type}")
    n<TokenResponse> getToken(@h_2("X-Session-Id") String sessionId, @q("type") String type);

    @e_2("/posts/{type}")
    n<PostList> getPosts(@q("type") String type, @r("term") String term, @r("page") int page, @r("per_page") int perPage, @r("frontpage") int frontpage, @r("status") String status, @r("types") String types);

    /**
     * This call passes the session in the session_id query parameter, not in the header.
     */
    @e_2("/posts/{id}")
    n<Post> getPost(@q("id") long id, @r("session_id") String sessionId);

    @e_2("/posts/url")
    n<Post> getPost(@r("url") String url);

    /**
     * Comments and replies share the same paging, sort and filter parameters.
     */
    @e_2("/posts/{id}/comments")
    n<CommentList> getPostComments(@q("id") long id, @r("page") int page, @r("per_page") int perPage, @r("sort") String sort, @r("filter") String filter);

    @e_2("/comments/{id}/comments")
    n<CommentList> getCommentReplies(@q("id") long id, @r("page") int page, @r("per_page") int perPage, @r("sort") String sort, @r("filter") String filter);

    @e_2("/contents/fixed")
    n<FixedContent> getFixedContents();

    @m("/sessions")
    n<SessionResponse> createSession(@a_2 LoginBody loginBody);

    /**
     * Uses the same endpoint as createSession. Only the body type differs between a password login
     * and a token refresh.
     */
    @m("/sessions")
    n<SessionResponse> createSessionWithToken(@a_2 RefreshTokenBody refreshTokenBody);

    /**
     * Only the image upload declares its own timeout entries, with read and write at three times
     * the connect value (30000 against 10000).
     */
    @i({"CONNECT_TIMEOUT:10000", "READ_TIMEOUT:30000", "WRITE_TIMEOUT:30000"})
    @j
    @m("/comments/{id}/image")
    e.b.j<ImageUrls> uploadCommentImage(@q("id") long id, @o("transaction_id") RequestBody transactionId, @o MultipartBody.Part image);
}
