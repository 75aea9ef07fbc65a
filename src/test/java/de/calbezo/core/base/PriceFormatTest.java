/*
 * Checks price formatting in its variants, parsing prices back from text, and a post's discount
 * percentage.
 */
package de.calbezo.core.base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.calbezo.core.api.model.Post;

/** Prices and discounts as list and detail rows show them, and prices read back from their text. */
@RunWith(RobolectricTestRunner.class)
public class PriceFormatTest {
	@Test
	public void pricesFormatAndParseBack() throws Exception {
		assertEquals("12.50 €", PriceFormat.FULL.format(12.5, "€"));
		// MEDIUM rounds to whole units: 12.6 gives 13.
		assertEquals("13 €", PriceFormat.MEDIUM.format(12.6, "€"));
		// LONG keeps two decimals with no space before the symbol: 3.456 gives 3.46.
		assertEquals("3.46€", PriceFormat.LONG.format(3.456, "€"));
		// The template form also rounds: 19.99 gives 20.
		assertEquals("ab 20 €", PriceFormat.format("ab %s €", 19.99));
		assertEquals(12.5, PriceFormat.FULL.parse("12.50 EUR").doubleValue(), 0.001);
		// A leading space and the symbol are tolerated when parsing.
		assertEquals(13L, PriceFormat.SHORT.parse(" 13 €").longValue());
		final Post post = AppInfo.getGson().fromJson("{\"id\":1,\"meta_fields\":{\"deal_price\":16.0,\"deal_cprice\":20.0}}", Post.class);
		// deal_price 16 against deal_cprice 20 is 80 percent of the price, so 20 percent off.
		assertEquals("(-20%)", post.getDiscountPercent());
	}
}
