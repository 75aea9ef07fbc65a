/*
 * Gson model pairing a Post with page, position and priority numbers; the numbers are boxed
 * Integers, so a key missing from the JSON stays null rather than becoming zero.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FixedContentPost
{

	@Expose
	@SerializedName("id")
	private Integer id;
	@Expose
	@SerializedName("page")
	private Integer page;
	@Expose
	@SerializedName("position")
	private Integer position;
	@Expose
	@SerializedName("priority")
	private Integer priority;
	@Expose
	@SerializedName("content")
	private Post content;

	/**
	 * @return The content
	 */
	public Post getContent()
	{
		return content;
	}

	/**
	 * @return The page
	 */
	public Integer getPage()
	{
		return page;
	}

	/**
	 * @return The position
	 */
	public Integer getPosition()
	{
		return position;
	}

	/**
	 * @return The priority
	 */
	public Integer getPriority()
	{
		return priority;
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder("FixedContentPost{");
		// The id has no getter and is read only here, in the debug text.
		sb.append("id=").append(id);
		sb.append(", page=").append(page);
		sb.append(", position=").append(position);
		sb.append(", priority=").append(priority);
		sb.append(", content=").append(content);
		sb.append('}');
		return sb.toString();
	}
}
