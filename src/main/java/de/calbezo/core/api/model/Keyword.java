/*
 * Immutable Gson model carrying a single keyword string under the JSON key keyword.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Representation of a keyword.
 */
public class Keyword
{
	@SerializedName("keyword")
	private final String keyword;

	public Keyword(String keyword)
	{
		this.keyword = keyword;
	}

	public String getKeyword()
	{
		return keyword;
	}
}
