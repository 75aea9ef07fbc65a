/*
 * Builds an ApiError whose code argument is the literal "unknown".
 */
package de.calbezo.core.api.error;

public class UnknownError extends ApiError {
	public UnknownError(String resource, String field, String message) {
		super(resource, field, "unknown", message);
	}
}
