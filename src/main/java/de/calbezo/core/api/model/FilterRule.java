/*
 * Gson-mapped filter rule whose type and value are fixed at construction; only the enabled flag
 * can change afterwards, so a rule is toggled in place rather than replaced.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * A filter rule with its type, value and enabled state.
 */
public class FilterRule
{
	@SerializedName("type")
	private final String type;
	@SerializedName("value")
	private final String value;

	@SerializedName("enabled")
	private boolean enabled;

	public FilterRule(String type, String value, boolean enabled)
	{
		this.type = type;
		this.value = value;
		this.enabled = enabled;
	}

	public String getType()
	{
		return type;
	}

	public String getValue()
	{
		return value;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
}
