/*
 * One API server per test class: started before the first test and stopped after the last, so its
 * data carries over between tests of the same class.
 */
package de.calbezo.app;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubs.api.ApiServer;

/** Base of the test classes that run against the stand-in API server: one server per class, on countries.json's port. */
public abstract class WithApiServer {
	/**
	 * Protected, so subclass tests can inspect and change the server's records directly.
	 */
	protected static ApiServer api;

	@BeforeClass
	public static void startApiServer() {
		api = AppHost.startApi();
	}

	@AfterClass
	public static void stopApiServer() {
		api.stop();
	}
}
