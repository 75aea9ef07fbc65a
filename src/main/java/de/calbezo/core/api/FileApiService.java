package de.calbezo.core.api;

import java.util.Map;

import retrofit.client.Response;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PartMap;
import retrofit.http.Path;

/**
 * These are multipart upload endpoints. Each map entry becomes one part, named by its key.
 */
public interface FileApiService {
	
	/**
	 * Uploads an image as post thumbnail
	 * 
	 * @param postId
	 * @param fileContainer
	 * @return
	 */
	@POST("/posts/{id}/thumbnail")
	@Multipart
	Response uploadPostImage(@Path("id") long postId,@PartMap Map<String,Object> fileContainer);	
}
