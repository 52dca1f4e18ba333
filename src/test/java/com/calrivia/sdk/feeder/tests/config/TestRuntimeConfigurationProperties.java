/*
 * Checks how the runtime section of the feeder configuration is parsed and validated, one property
 * at a time. Each test starts from the property set the superclass builds from
 * keyname.configuration.properties and edits one or two keys in the inherited config. It then
 * either asks expectFail for the exception class it expects, or loads a Configuration from
 * toTempFile() and reads the values back through getRuntime(). Failure tests check both the key
 * carried by the exception and that the message repeats that key. Together the tests fix the
 * defaults for absent keys, the bounds on numeric values, and the case handling of the enumerated
 * and boolean values.
 */
package com.calrivia.sdk.feeder.tests.config;

import com.calrivia.sdk.feeder.config.Configuration;
import com.calrivia.sdk.feeder.config.InvalidPropertyValueException;
import com.calrivia.sdk.feeder.config.MissingPropertyException;
import com.calrivia.sdk.feeder.config.RuntimeConfiguration;
import com.calrivia.sdk.feeder.tests.AbstractTestConfiguration;
import com.calrivia.sdk.feeder.tests.ConfigurationProperties;

/**
 * Test runtime configuration properties.
 */
@SuppressWarnings("javadoc")
public class TestRuntimeConfigurationProperties extends AbstractTestConfiguration {

	/**
	 * Property keys under test. Each failure test compares the exception's property against the
	 * key written out as a literal, so changing a constant here does not change what those
	 * assertions expect.
	 */
	public static final String ENDPOINT = "feed.endpoint";
	public static final String MAX_THREADS = "feed.chunk.maxThreads";
	public static final String MAX_PRODS = "feed.chunk.maxProducts";
	public static final String MAX_ERRS = "feed.errors.maxLimit";
	public static final String RETENTION = "feed.file.retentionPeriod";
	public static final String ENDPOINT_AUTHID = "feed.endpoint.authid";
	public static final String ENDPOINT_ACCID = "feed.endpoint.accountid";
	public static final String ENDPOINT_PARTACCID = "feed.endpoint.partaccid";
	public static final String ENDPOINT_USERNAME = "feed.endpoint.username";
	public static final String DELETE_MODE = "feed.deletemode";
	public static final String DAEMON = "feed.daemon";

	/**
	 * Every test changes only one or two keys of this base set, so the other keys in that file
	 * must already pass validation for the success tests to load.
	 */
	public TestRuntimeConfigurationProperties() throws Exception {
		super(new ConfigurationProperties("keyname.configuration.properties"));
	}

	public void testMissingEndpoint() {
		config.remove(ENDPOINT);

		// A removed endpoint fails as missing rather than invalid, and the exception names the key
		// that was absent.
		MissingPropertyException e = this.expectFail("Missing endpoint should raise error", MissingPropertyException.class);

		assertEquals("feed.endpoint", e.getProperty());
		assertTrue(e.getMessage().contains("feed.endpoint"));
	}

	public void testMalformedEndpoint() {
		// The value is present but cannot be read as an endpoint, so it fails as an invalid value,
		// unlike the missing and blank cases.
		config.setProperty(ENDPOINT, ":invalidurl");

		InvalidPropertyValueException e = this.expectFail("Missing endpoint should raise error", InvalidPropertyValueException.class);

		assertEquals("feed.endpoint", e.getProperty());
		assertTrue(e.getMessage().contains("feed.endpoint"));
	}

	public void testEmptyEndpoint() {
		// A value made only of tabs fails as missing, not invalid, so whitespace-only text counts
		// as absent for the endpoint.
		config.setProperty(ENDPOINT, "\t\t\t\t");

		MissingPropertyException e = this.expectFail("Missing endpoint should raise error", MissingPropertyException.class);

		assertEquals("feed.endpoint", e.getProperty());
		assertTrue(e.getMessage().contains("feed.endpoint"));
	}

	public void testMissingAuthId() {
		config.remove(ENDPOINT_AUTHID);

		MissingPropertyException e = this.expectFail("Missing endpoint authid should raise error", MissingPropertyException.class);

		assertEquals("feed.endpoint.authid", e.getProperty());
		assertTrue(e.getMessage().contains("feed.endpoint.authid"));
	}

	public void testMissingPartAccId() {
		config.remove(ENDPOINT_PARTACCID);

		MissingPropertyException e = this.expectFail("Missing endpoint participant account ID should raise error", MissingPropertyException.class);

		assertEquals("feed.endpoint.partaccid", e.getProperty());
		assertTrue(e.getMessage().contains("feed.endpoint.partaccid"));
	}

	public void testInvalidPartAccId() {
		// A negative participant account id such as -1 is present but out of range, so it fails as
		// an invalid value rather than a missing one.
		config.setProperty(ENDPOINT_PARTACCID, "-1");

		InvalidPropertyValueException e = this.expectFail("Invalid" +
				"endpoint participant account ID should raise error", InvalidPropertyValueException.class);

		assertEquals("feed.endpoint.partaccid", e.getProperty());
		assertTrue(e.getMessage().contains("feed.endpoint.partaccid"));
	}

	/**
	 * Checks that feed.endpoint.accountid can stand in for the removed feed.endpoint.partaccid:
	 * the text 111 in the file is returned as 111L by getParticipantAccountId.
	 */
	public void testUsernameSynonym() throws Exception {
		config.remove(ENDPOINT_PARTACCID);
		config.setProperty(ENDPOINT_ACCID, "111");

		// From here on the local config hides the inherited property set, so later edits to the
		// properties in this method would have to go through this.config.
		Configuration config = Configuration.newInstance(toTempFile());

		assertNotNull(config.getRuntime());
		assertEquals(111L, config.getRuntime().getParticipantAccountId());
	}

	/**
	 * Checks that feed.endpoint.username can stand in for the removed feed.endpoint.authid: the
	 * value fibble is returned unchanged by getAuthId.
	 */
	public void testAccountIDSynonym() throws Exception {
		config.remove(ENDPOINT_AUTHID);
		config.setProperty(ENDPOINT_USERNAME, "fibble");

		Configuration config = Configuration.newInstance(toTempFile());

		assertNotNull(config.getRuntime());
		assertEquals("fibble", config.getRuntime().getAuthId());
	}

	/**
	 * An absent maxThreads key is not an error and falls back to a single thread.
	 */
	public void testMissingMaxThreads() {
		config.remove(MAX_THREADS);

		Configuration config = Configuration.newInstance(toTempFile());

		assertNotNull(config.getRuntime());
		assertEquals(1, config.getRuntime().getMaxThreads());
	}

	/**
	 * Both -1 here and 0 in the next test are rejected, so the accepted range for max threads
	 * starts at 1.
	 */
	public void testNegativeMaxThreads() {
		config.setProperty(MAX_THREADS, "-1");

		InvalidPropertyValueException e = this.expectFail("Invalid max threads should raise error", InvalidPropertyValueException.class);

		assertEquals("feed.chunk.maxThreads", e.getProperty());
		assertTrue(e.getMessage().contains("feed.chunk.maxThreads"));
	}

	public void testZeroMaxThreads() {
		config.setProperty(MAX_THREADS, "0");

		InvalidPropertyValueException e = this.expectFail("Invalid max threads should raise error", InvalidPropertyValueException.class);

		assertEquals("feed.chunk.maxThreads", e.getProperty());
		assertTrue(e.getMessage().contains("feed.chunk.maxThreads"));
	}

	/**
	 * A value of 100 is returned unchanged, so no upper limit applies up to at least that value.
	 */
	public void testValidMaxThreads() {
		config.setProperty(MAX_THREADS, "100");

		Configuration config = Configuration.newInstance(toTempFile());

		assertNotNull(config.getRuntime());
		assertEquals(100, config.getRuntime().getMaxThreads());
	}

	/**
	 * An absent maxProducts key falls back to 1000 products per chunk.
	 */
	public void testMissingMaxProds() {
		config.remove(MAX_PRODS);

		Configuration config = Configuration.newInstance(toTempFile());

		assertNotNull(config.getRuntime());
		assertEquals(1000, config.getRuntime().getMaxProducts());
	}

	/**
	 * As with threads, -1 and 0 are both rejected, so max products must be 1 or more.
	 */
	public void testNegativeMaxProds() {
		config.setProperty(MAX_PRODS, "-1");

		InvalidPropertyValueException e = this.expectFail("Invalid max prods should raise error", InvalidPropertyValueException.class);

		assertEquals("feed.chunk.maxProducts", e.getProperty());
		assertTrue(e.getMessage().contains("feed.chunk.maxProducts"));
	}

	public void testZeroMaxProds() {
		config.setProperty(MAX_PRODS, "0");

		InvalidPropertyValueException e = this.expectFail("Invalid max prods should raise error", InvalidPropertyValueException.class);

		assertEquals("feed.chunk.maxProducts", e.getProperty());
		assertTrue(e.getMessage().contains("feed.chunk.maxProducts"));
	}

	public void testValidMaxProds() {
		config.setProperty(MAX_PRODS, "100");

		Configuration config = Configuration.newInstance(toTempFile());

		assertNotNull(config.getRuntime());
		assertEquals(100, config.getRuntime().getMaxProducts());
	}

	/**
	 * An absent error limit falls back to 50.
	 */
	public void testMissingMaxErrors() {
		config.remove(MAX_ERRS);

		Configuration config = Configuration.newInstance(toTempFile());

		assertNotNull(config.getRuntime());
		assertEquals(50, config.getRuntime().getErrorLimit());
	}

	/**
	 * The error limit must also be 1 or more: -1 here and 0 in the next test both fail.
	 */
	public void testNegativeMaxErrors() {
		config.setProperty(MAX_ERRS, "-1");

		InvalidPropertyValueException e = this.expectFail("Invalid max errors should raise error", InvalidPropertyValueException.class);

		assertEquals("feed.errors.maxLimit", e.getProperty());
		assertTrue(e.getMessage().contains("feed.errors.maxLimit"));
	}

	public void testZeroMaxErrors() {
		config.setProperty(MAX_ERRS, "0");

		InvalidPropertyValueException e = this.expectFail("Invalid max errors should raise error", InvalidPropertyValueException.class);

		assertEquals("feed.errors.maxLimit", e.getProperty());
		assertTrue(e.getMessage().contains("feed.errors.maxLimit"));
	}

	public void testValidMaxErrors() {
		config.setProperty(MAX_ERRS, "100");

		Configuration config = Configuration.newInstance(toTempFile());

		assertNotNull(config.getRuntime());
		assertEquals(100, config.getRuntime().getErrorLimit());
	}

	/**
	 * An absent retention period gives -1. That value comes only from the default, since a
	 * negative value such as -10 written in the file is rejected.
	 */
	public void testMissingRetention() {
		config.remove(RETENTION);

		Configuration config = Configuration.newInstance(toTempFile());

		assertNotNull(config.getRuntime());
		assertEquals(-1, config.getRuntime().getRetentionPeriod());
	}

	public void testNegativeRetention() {
		config.setProperty(RETENTION, "-10");

		InvalidPropertyValueException e = this.expectFail("Invalid retention period should raise error", InvalidPropertyValueException.class);

		assertEquals("feed.file.retentionPeriod", e.getProperty());
		assertTrue(e.getMessage().contains("feed.file.retentionPeriod"));
	}

	/**
	 * Unlike the count limits, zero is accepted for retention, so the accepted range here starts
	 * at 0.
	 */
	public void testZeroRetention() {
		config.setProperty(RETENTION, "0");

		Configuration config = Configuration.newInstance(toTempFile());

		assertNotNull(config.getRuntime());
		assertEquals(0, config.getRuntime().getRetentionPeriod());
	}

	public void testValidRetention() {
		config.setProperty(RETENTION, "100");

		Configuration config = Configuration.newInstance(toTempFile());

		assertNotNull(config.getRuntime());
		assertEquals(100, config.getRuntime().getRetentionPeriod());
	}

	/**
	 * An absent delete mode falls back to SYNC.
	 */
	public void testMissingDeleteMode() {
		config.remove(DELETE_MODE);

		Configuration config = Configuration.newInstance(toTempFile());

		assertNotNull(config.getRuntime());
		assertEquals(RuntimeConfiguration.DeleteMode.SYNC, config.getRuntime().getDeleteMode());
	}

	/**
	 * An empty string also gives SYNC, the same as an absent key, while an unrecognised word fails
	 * in testUnknownDeleteMode.
	 */
	public void testEmptyDeleteMode() {
		config.setProperty(DELETE_MODE, "");

		Configuration config = Configuration.newInstance(toTempFile());

		assertNotNull(config.getRuntime());
		assertEquals(RuntimeConfiguration.DeleteMode.SYNC, config.getRuntime().getDeleteMode());
	}

	/**
	 * Uses cfg instead of hiding config because this test keeps editing the inherited property set
	 * and reloads after each change. The three spellings show the mode name is matched without
	 * regard to case.
	 */
	public void testSyncDeleteMode() {
		config.setProperty(DELETE_MODE, "sync");

		Configuration cfg = Configuration.newInstance(toTempFile());

		assertNotNull(cfg.getRuntime());
		assertEquals(RuntimeConfiguration.DeleteMode.SYNC, cfg.getRuntime().getDeleteMode());


		config.setProperty(DELETE_MODE, "SYNC");

		cfg = Configuration.newInstance(toTempFile());

		assertNotNull(cfg.getRuntime());
		assertEquals(RuntimeConfiguration.DeleteMode.SYNC, cfg.getRuntime().getDeleteMode());


		// Mixed case still maps to SYNC, so the match does not depend on case at any position.
		config.setProperty(DELETE_MODE, "sYnC");

		cfg = Configuration.newInstance(toTempFile());

		assertNotNull(cfg.getRuntime());
		assertEquals(RuntimeConfiguration.DeleteMode.SYNC, cfg.getRuntime().getDeleteMode());
	}

	/**
	 * Same three-spelling check as the sync test, here for EXPLICIT, again reloading after each
	 * edit of the inherited properties.
	 */
	public void testExplicitDeleteMode() {
		config.setProperty(DELETE_MODE, "explicit");

		Configuration cfg = Configuration.newInstance(toTempFile());

		assertNotNull(cfg.getRuntime());
		assertEquals(RuntimeConfiguration.DeleteMode.EXPLICIT, cfg.getRuntime().getDeleteMode());


		config.setProperty(DELETE_MODE, "EXPLICIT");

		cfg = Configuration.newInstance(toTempFile());

		assertNotNull(cfg.getRuntime());
		assertEquals(RuntimeConfiguration.DeleteMode.EXPLICIT, cfg.getRuntime().getDeleteMode());


		config.setProperty(DELETE_MODE, "eXpLiCiT");

		cfg = Configuration.newInstance(toTempFile());

		assertNotNull(cfg.getRuntime());
		assertEquals(RuntimeConfiguration.DeleteMode.EXPLICIT, cfg.getRuntime().getDeleteMode());
	}

	/**
	 * An unrecognised mode fails instead of falling back to SYNC, and the message must carry both
	 * the key and the rejected text fibble.
	 */
	public void testUnknownDeleteMode() {
		config.setProperty(DELETE_MODE, "fibble");

		InvalidPropertyValueException e = this.expectFail("Invalid delete mode should raise error", InvalidPropertyValueException.class);

		assertEquals("feed.deletemode", e.getProperty());
		assertTrue(e.getMessage().contains("feed.deletemode"));
		assertTrue(e.getMessage().contains("fibble"));
	}

	/**
	 * An absent daemon key gives false.
	 */
	public void testMissingDaemonMode() {
		config.remove(DAEMON);

		Configuration config = Configuration.newInstance(toTempFile());

		assertNotNull(config.getRuntime());
		assertEquals(false, config.getRuntime().isDaemon());
	}

	/**
	 * An empty daemon value is not an error and gives false, the same as an absent key.
	 */
	public void testEmptyDaemonMode() {
		config.setProperty(DAEMON, "");

		Configuration config = Configuration.newInstance(toTempFile());

		assertNotNull(config.getRuntime());
		assertEquals(false, config.getRuntime().isDaemon());
	}

	public void testTrueDaemonMode() {
		config.setProperty(DAEMON, "true");

		Configuration config = Configuration.newInstance(toTempFile());

		assertNotNull(config.getRuntime());
		assertEquals(true, config.getRuntime().isDaemon());
	}

	/**
	 * TrUe still parses as true, so the boolean text is compared without regard to case.
	 */
	public void testCITrueDaemonMode() {
		config.setProperty(DAEMON, "TrUe");

		Configuration config = Configuration.newInstance(toTempFile());

		assertNotNull(config.getRuntime());
		assertEquals(true, config.getRuntime().isDaemon());
	}

	/**
	 * An explicit false gives the same result as the absent and empty cases.
	 */
	public void testFalseDaemonMode() {
		config.setProperty(DAEMON, "false");

		Configuration config = Configuration.newInstance(toTempFile());

		assertNotNull(config.getRuntime());
		assertEquals(false, config.getRuntime().isDaemon());
	}
}
