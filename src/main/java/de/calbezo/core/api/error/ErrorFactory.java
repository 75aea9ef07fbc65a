/*
 * Maps an error code string onto the matching ApiError subclass, passing resource, field and
 * message through unchanged.
 */
package de.calbezo.core.api.error;

public final class ErrorFactory {

	public static ApiError create(String resource, String field, String code, String message) {
		switch (code) {
			case "missing":
				return new MissingError(resource, field, message);

			case "missing_field":
				return new MissingFieldError(resource, field, message);

			case "invalid":
				return new InvalidError(resource, field, message);

			case "already_exists":
				return new AlreadyExistsError(resource, field, message);

			// Any code outside the four known cases, such as "expired", becomes an UnknownError.
			default:
				return new UnknownError(resource, field, message);
		}
	}
}
