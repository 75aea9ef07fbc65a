/*
 * Builds an ApiError whose code argument is the literal "already_exists".
 */
package de.calbezo.core.api.error;

public class AlreadyExistsError extends ApiError {
	public AlreadyExistsError(String resource, String field, String message) {
		super(resource, field, "already_exists", message);
	}
}
