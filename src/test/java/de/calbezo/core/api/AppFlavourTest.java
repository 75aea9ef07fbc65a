/*
 * Reads the build-set app_ordinal resource and checks that App.setup resolves App.which to the
 * constant at that ordinal, matching the flavour system property.
 */
package de.calbezo.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The flavour comes from the built resources: app_ordinal read through the code's literal id and through App. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppFlavourTest {
	@Test
	public void flavourIsReadFromTheResourceTheBuildSets() {
		final Application app = ApplicationProvider.getApplicationContext();
		// Read before App.setup, so the expected value comes straight from resources and not from
		// App.
		final int ordinal = app.getResources().getInteger(DurationResources.app_ordinal);
		App.setup(app);
		assertEquals(App.values()[ordinal], App.which());
		// Integer.getInteger returns 0 when the flavour property is unset, so a run without it
		// expects ordinal 0.
		assertEquals(Integer.getInteger("flavour", 0).intValue(), ordinal);
		assertTrue(App.is(App.which()));
	}
}
