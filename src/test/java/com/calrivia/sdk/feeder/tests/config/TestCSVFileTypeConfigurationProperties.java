package com.calrivia.sdk.feeder.tests.config;

import com.calrivia.sdk.feeder.config.CSVFileType;
import com.calrivia.sdk.feeder.config.Configuration;
import com.calrivia.sdk.feeder.tests.AbstractTestConfiguration;
import com.calrivia.sdk.feeder.tests.ConfigurationProperties;

/**
 * Each test changes one feed.file.csv key and checks the loaded CSVFileType; an empty value
 * behaves like a missing one.
 */
public class TestCSVFileTypeConfigurationProperties extends AbstractTestConfiguration {

	private static final String DELIMITER    = "feed.file.csv.delimeter";
	private static final String QUOTE        = "feed.file.csv.quote";

	public TestCSVFileTypeConfigurationProperties() throws Exception {
		super(new ConfigurationProperties("keyname.configuration.properties"));
	}

	/**
	 * When delimiter is missing default is ,
	 */
	public void testMissingDelimiter() throws Exception {

		// Remove the delimiter
		this.config.remove(DELIMITER);

		// Load the configuration
		Configuration config = Configuration.newInstance(toTempFile());

		// Validate config
		assertNotNull(config.getFiletype());
		// The cast holds only while the base properties select the csv file type; another type
		// throws ClassCastException here.
		CSVFileType cft = (CSVFileType)config.getFiletype();
		assertNotNull(cft.getDelimiter());
		// With no delimiter the default is a comma.
		assertEquals(",", cft.getDelimiter());
	}

	/**
	 * When delimiter is empty default is ,
	 */
	public void testEmptyDelimiter() throws Exception {

		// Set empty delimiter
		this.config.setProperty(DELIMITER, "");

		// Load the configuration
		Configuration config = Configuration.newInstance(toTempFile());

		// Validate config
		assertNotNull(config.getFiletype());
		CSVFileType cft = (CSVFileType)config.getFiletype();
		assertNotNull(cft.getDelimiter());
		// An empty delimiter falls back to the comma default instead of being kept.
		assertEquals(",", cft.getDelimiter());
	}

	/**
	 * When delimiter is set to value use
	 */
	public void testValidDelimiter() throws Exception {

		// Set valid delimiter
		this.config.setProperty(DELIMITER, "|");

		// Load the configuration
		Configuration config = Configuration.newInstance(toTempFile());

		// Validate config
		assertNotNull(config.getFiletype());
		CSVFileType cft = (CSVFileType)config.getFiletype();
		assertNotNull(cft.getDelimiter());
		// A delimiter that is set is kept as given, so "|" comes back unchanged.
		assertEquals("|", cft.getDelimiter());
	}

	/**
	 * When quote is missing default is '
	 */
	public void testMissingQuote() throws Exception {

		// Remove the quote
		this.config.remove(QUOTE);

		// Load the configuration
		Configuration config = Configuration.newInstance(toTempFile());

		// Validate config
		assertNotNull(config.getFiletype());
		CSVFileType cft = (CSVFileType)config.getFiletype();
		assertNotNull(cft.getQuote());
		// The default quote is a single quote, not a double quote.
		assertEquals("'", cft.getQuote());
	}

	/**
	 * When quote is specified use
	 */
	public void testValidQuote() throws Exception {

		// Set valid quote
		this.config.setProperty(QUOTE, "`");

		// Load the configuration
		Configuration config = Configuration.newInstance(toTempFile());

		// Validate config
		assertNotNull(config.getFiletype());
		CSVFileType cft = (CSVFileType)config.getFiletype();
		assertNotNull(cft.getQuote());
		assertEquals("`", cft.getQuote());
	}

	/**
	 * When quote is specified as empty default is '
	 */
	public void testEmptyQuote() throws Exception {

		// Set empty quote
		this.config.setProperty(QUOTE, "");

		// Load the configuration
		Configuration config = Configuration.newInstance(toTempFile());

		// Validate config
		assertNotNull(config.getFiletype());
		CSVFileType cft = (CSVFileType)config.getFiletype();
		assertNotNull(cft.getQuote());
		// An empty quote falls back to the single-quote default.
		assertEquals("'", cft.getQuote());
	}
}
