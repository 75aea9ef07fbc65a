/*
 * Gson model of a notice with message, image, level and expiry, added to the fields inherited from
 * ApiEntity.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Notice extends ApiEntity
{
	private static final long serialVersionUID = 1L;

	@SerializedName("message")
	private String message;

	@SerializedName("image")
	private String image;

	@SerializedName("level")
	private String level;

	@SerializedName("expires_at")
	private Date expiresAt;

	public Date getExpiresAt()
	{
		return expiresAt;
	}

	public String getImage()
	{
		return image;
	}

	public String getLevel()
	{
		return level;
	}

	public String getMessage()
	{
		return message;
	}

	@Override
	public String toString()
	{
		// Cuts messages longer than 50 characters, so a 60-character message shows only its first
		// 50, and a null message prints as null.
		return getId() + " - "
				+ (getMessage() != null && getMessage().length() > 50 ? getMessage().substring(0, 50)
				: getMessage());
	}
}
