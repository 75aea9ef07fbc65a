/*
 * Builds an ApiError whose code argument is the literal "invalid".
 */
package de.calbezo.core.api.error;

public class InvalidError extends ApiError {
	public InvalidError(String resource, String field, String message) {
		super(resource, field, "invalid", message);
	}
}
