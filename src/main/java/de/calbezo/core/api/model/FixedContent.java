/*
 * Wraps the list of fixed posts that Gson reads from the JSON key post; the list starts empty, so
 * an absent key leaves an empty list rather than null.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FixedContent
{
	@Expose
	@SerializedName("post")
	private List<FixedContentPost> posts = new ArrayList<>();

	public List<FixedContentPost> getPosts()
	{
		return posts;
	}

	@Override
	public String toString()
	{
		return "FixedContent{" +
				"post (" + posts.size() + ")= " + posts +
				'}';
	}
}
