/*
 * Holds a session's access token, read by Gson from keys such as expires_on and refresh_token or
 * copied from a SessionResponse, and reports whether it has not yet expired.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.SerializedName;

import de.calbezo.core.api.response.SessionResponse;

import java.util.Date;

public class AccessToken
{
	@SerializedName("expires_on")
	private Date expiresOn;

	@SerializedName("created_at")
	private Date createdAt;

	@SerializedName("refresh_token")
	private String refreshToken;

	@SerializedName("id")
	private String id;

	public AccessToken()
	{
	}

	public AccessToken(SessionResponse sessionResponse)
	{
		this.expiresOn = sessionResponse.getExpiresOn();
		this.createdAt = sessionResponse.getCreatedAt();
		this.refreshToken = sessionResponse.getRefreshToken();
		this.id = sessionResponse.getSessionId();
	}

	public Date getExpiresOn()
	{
		return expiresOn;
	}

	public String getRefreshToken()
	{
		return refreshToken;
	}

	public String getId()
	{
		return id;
	}

	/**
	 * Valid only while the expiry lies strictly after the current time, so an expiry equal to now
	 * already counts as expired.
	 */
	public boolean isValid()
	{
		return getExpiresOn().after(new Date());
	}
}
