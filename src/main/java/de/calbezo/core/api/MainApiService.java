package de.calbezo.core.api;

import de.calbezo.core.api.bodies.AuthenticatedBody;
import de.calbezo.core.api.bodies.CreateUserBody;
import de.calbezo.core.api.bodies.ResetPasswordBody;
import de.calbezo.core.api.bodies.SessionBody;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.response.RatingResponse;
import de.calbezo.core.api.response.SessionResponse;
import de.calbezo.core.api.response.SuccessResponse;
import de.calbezo.core.api.response.UserResponse;
import de.calbezo.core.api.types.CategoryList;
import de.calbezo.core.api.types.CommentList;
import de.calbezo.core.api.types.IdList;
import de.calbezo.core.api.types.ModelList;
import de.calbezo.core.api.types.ObjectList;
import de.calbezo.core.api.types.PostList;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Main API web service.
 */
public interface MainApiService {

	/**
	 * Searches posts
	 * 
	 * @param query
	 * @param status
	 * @param page
	 * @param limit
	 * @return
	 */
	@GET("/search/posts")
	PostList searchPosts(@Query("q") String query, @Query("page") int page, @Query("per_page") int limit, @Query("status") String status);

	/**
	 * Returns a page of posts
	 * 
	 * @param page
	 */
	@GET("/posts/{type}")
	PostList getPosts(@Query("term") String category, @Query("page") int page, @Query("per_page") int limit, @Query("frontpage") int frontpage, @Query("status") String status, @Query("types") String excludeTypes,
			@Path("type") String userFavorites);

	/**
	 * Returns a page of posts
	 * 
	 * @param id
	 * @param category
	 * @param page
	 * @param limit
	 * @return
	 */
	@GET("/posts")
	PostList getPosts(@Query("id") String id, @Query("term") String category, @Query("page") int page, @Query("per_page") int limit);

	/**
	 * Request a session
	 * 
	 * @param session
	 * @return Session
	 */
	@POST("/sessions")
	SessionResponse createSession(@Body SessionBody session);

	/**
	 * Returns a user feed
	 * 
	 * @param userId
	 * @param topPosts
	 * @param categories
	 * @param regions
	 * @param currentPage
	 * @param maxPosts
	 * @param status
	 * @return PostList
	 */
	@GET("/users/{id}/feed")
	PostList getFeed(@Path("id") long userId, @Query("top_posts") int topPosts, @Query("term") String categories, @Query("keyword") String regions, @Query("page") int currentPage, @Query("per_page") int maxPosts, @Query("status") String status);

	/**
	 * Returns a random post
	 * 
	 * @return Post
	 */
	@GET("/posts/random")
	Post getRandomPost();

	/**
	 * Returns a post
	 * 
	 * @return Post
	 */
	@GET("/posts/{id}")
	Post getPost(@Path("id") long postId, @Query("session_id") String userId);

	/**
	 * Returns a post
	 * 
	 * @return Post
	 */
	@GET("/posts/{id}")
	Post getPost(@Path("id") long postId);

	/**
	 * Returns the post with the given URL
	 * 
	 * @param encodedUrl
	 * 
	 * @return Post
	 */
	@GET("/posts/url")
	Post getPost(@Query("url") String encodedUrl);

	/**
	 * Rates a post
	 * 
	 * @param postId
	 * @param userRating
	 * 
	 * @return Rating
	 */
	@POST("/posts/{id}/rate")
	RatingResponse ratePost(@Path("id") long postId, @Body AuthenticatedBody userRating);

	/**
	 * Adds a post to the user's favorites
	 * 
	 * @param userId
	 * @param authBody
	 * @return
	 */
	@POST("/users/{id}/favorites")
	Response addFavorite(@Path("id") long userId, @Body AuthenticatedBody authBody);

	/**
	 * Removes a post from the user's favorites
	 * 
	 * @param postId
	 * @param userId
	 * @param authBody
	 * @return
	 */
	@DELETE("/users/{id}/favorites/{post_id}")
	Response removeFavorite(@Path("post_id") long postId, @Path("id") long userId, @Body AuthenticatedBody authBody);

	/**
	 * Creates a empty post
	 * 
	 * @param authBody
	 * @return the raw response
	 */
	@POST("/posts")
	Response createPost(@Body AuthenticatedBody authBody);

	/**
	 * Creates a user
	 * 
	 * @param createUserBody
	 * @return User
	 */
	@POST("/users")
	UserResponse createUser(@Body CreateUserBody createUserBody);

	/**
	 * Syncs the favorites
	 * 
	 * @param userId
	 * @param favoritesBody
	 * @return IdList
	 */
	@PUT("/users/{id}/favorites")
	IdList syncFavorites(@Path("id") long userId, @Body AuthenticatedBody favoritesBody);

	/**
	 * Resets the password
	 * 
	 * @param resetPasswordBody
	 * @return Success
	 */
	@POST("/users/lost-password")
	SuccessResponse resetPassword(@Body ResetPasswordBody resetPasswordBody);

	/**
	 * Get a comment list
	 * 
	 * @param entryId
	 * @param page
	 * @param limit
	 * @param sort
	 * @param filter
	 * @return CommentList
	 */
	@GET("/posts/{id}/comments")
	CommentList getComments(@Path("id") long entryId, @Query("page") int page, @Query("per_page") int limit, @Query("sort") String sort, @Query("filter") String filter);

	/**
	 * Get all comments
	 * 
	 * @param page
	 * @param limit
	 * @return CommentList
	 */
	@GET("/comments")
	CommentList getComments(@Query("page") int page, @Query("per_page") int limit);

	/**
	 * Get all pushmessages
	 * 
	 * @param appVersion
	 * @param deviceType
	 * @return ModelList
	 */
	@GET("/notifications")
	ModelList getNotifications(@Query("app_version") String appVersion, @Query("device_type") String deviceType);

	/**
	 * Gets the shop rating for a category
	 * 
	 * @param shopId
	 * @return ObjectList
	 */
	@GET("/terms/{id}/shop_ratings")
	ObjectList getShopRating(@Path("id") long shopId, @Query("sort") String sort);

	/**
	 * Gets the list of categories of a type
	 * 
	 * @param type
	 * @param page
	 * @param limit
	 * @return
	 */
	@GET("/terms/{type}")
	CategoryList getCategories(@Path("type") String type, @Query("page") int page, @Query("per_page") int limit);

	/**
	 * Gets the list of categories of a type filtered by a meta value
	 * 
	 * @param type
	 * @param meta_key
	 * @param meta_value
	 * @return
	 */
	@GET("/terms/{type}")
	CategoryList getCategories(@Path("type") String type, @Query(value = "meta_key") String meta_key, @Query(value = "meta_value") String meta_value);
}
