/*
 * Checks DateFormatter.formatRelativeDefault on dates around now: minutes, hours, days and a week
 * in the past; yesterday with its time; an old date in full; and minutes, hours and weeks ahead.
 */
package de.calbezo.core.base;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.calbezo.core.base.DateFormatter.Format;

/** Relative dates on list rows and comments ("5 minutes ago", "In 2 weeks"), from the plurals. */
@RunWith(RobolectricTestRunner.class)
public class DateFormatterTest {
	private static final long MINUTE = 60_000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

	/** Formats now - ago, repeating if the minute turned meanwhile (the formatter reads the clock itself). */
	private static String ago(final long ago, final Format format) {
		while (true) {
			final long start = new Date().getTime();
			final String text = DateFormatter.formatRelativeDefault(new Date(start - ago), format);
			// Compares whole minutes since the epoch: equal means the formatter saw the same
			// minute as start.
			if (start / MINUTE == new Date().getTime() / MINUTE) {
				return text;
			}
		}
	}

	@Test
	public void pastAndFutureDatesReadAsSmartTexts() {
		assertEquals("Just now", ago(0, Format.DATE_TIME));
		assertEquals("5 minutes ago", ago(5 * MINUTE, Format.DATE_TIME));
		assertEquals("3 hours ago", ago(3 * HOUR, Format.WEEK_DATE));
		assertEquals("3 days ago", ago(3 * DAY, Format.WEEK_DATE));
		assertEquals("One week ago", ago(7 * DAY, Format.WEEK_DATE));
		final Date yesterday = new Date(new Date().getTime() - DAY);
		// Yesterday's text carries its time, formatted with Format.TIME for the same date.
		assertEquals("Yesterday at " + Format.TIME.format(yesterday), DateFormatter.formatRelativeDefault(yesterday, Format.DATE_TIME));
		// Thirty days back is no longer relative; the plain DATE format of that day is expected.
		assertEquals(Format.DATE.format(new Date(new Date().getTime() - 30 * DAY)), ago(30 * DAY, Format.DATE));

		// A negative ago puts the date in the future.
		assertEquals("In 10 minutes", ago(-10 * MINUTE, Format.DATE));
		assertEquals("In 2 hours", ago(-2 * HOUR, Format.DATE));
		assertEquals("In 2 weeks", ago(-14 * DAY, Format.DATE));
	}
}
