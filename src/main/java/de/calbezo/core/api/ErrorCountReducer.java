/*
 * Stateless BiFunction that passes each throwable and count to Repository.reduceErrorCount and
 * returns the count unchanged; INSTANCE is the only instance.
 */
package de.calbezo.core.api;

import io.reactivex.functions.BiFunction;

public final class ErrorCountReducer implements BiFunction<Throwable, Integer, Integer>
{
	public static final ErrorCountReducer INSTANCE = new ErrorCountReducer();

	private ErrorCountReducer()
	{
	}

	@Override
	public final Integer apply(final Throwable throwable, final Integer count) throws Exception
	{
		Repository.reduceErrorCount(throwable, count);
		return count;
	}
}
