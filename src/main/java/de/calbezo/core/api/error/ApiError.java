/*
 * Carries the resource, field and code of one API error together with the server's message.
 * Because it is unchecked, it can travel as the error of a reactive stream without wrapping.
 */
package de.calbezo.core.api.error;

/**
 * One field error of an API error response, thrown as the error of a reactive call.
 */
public class ApiError extends RuntimeException {
	private final String resource;
	private final String field;
	private final String code;

	/**
	 * The message goes to RuntimeException, so getMessage and getReason return the same text. No
	 * argument is checked, so any of them may be null.
	 */
	public ApiError(String resource, String field, String code, String message) {
		super(message);
		this.resource = resource;
		this.field = field;
		this.code = code;
	}

	public String getResource() {
		return resource;
	}

	public String getField() {
		return field;
	}

	public String getCode() {
		return code;
	}

	/**
	 * The server's message, which explains the code.
	 */
	public String getReason() {
		return getMessage();
	}
}
