package com.calrivia.sdk.feeder.tests.config;

import com.calrivia.sdk.feeder.config.CSVFileType;
import com.calrivia.sdk.feeder.config.Configuration;
import com.calrivia.sdk.feeder.config.InvalidPropertyValueException;
import com.calrivia.sdk.feeder.tests.AbstractTestConfiguration;
import com.calrivia.sdk.feeder.tests.ConfigurationProperties;

/**
 * Checks feed.file.type and feed.file.charset on top of the base properties; bad values fail with
 * InvalidPropertyValueException.
 */
public class TestFileTypeConfigurationProperties extends AbstractTestConfiguration {
	
	private static final String FILE_TYPE    = "feed.file.type";
	private static final String CHARSET      = "feed.file.charset";

	public TestFileTypeConfigurationProperties() throws Exception {
		super(new ConfigurationProperties("keyname.configuration.properties"));
	}

	/**
	 * Unsupported file type raises error
	 */
	public void testUnsupportedFileType() throws Exception {
		
		// Set unsupported file type
		config.setProperty(FILE_TYPE, "fibble");
		
		// Loading the config should fail
		InvalidPropertyValueException e = expectFail("Invalid filetype should raise error", InvalidPropertyValueException.class);
		
		// Validate exception message
		assertEquals(FILE_TYPE, e.getProperty());
		// The exception carries the raw value as written, so "fibble" matches exactly.
		assertEquals("fibble", e.getValue());
	}

	/**
	 * Supported file type loads correctly
	 */
	public void testSupportedFileType() throws Exception {
		
		// Valid file type should continue
		this.config.setProperty(FILE_TYPE, "CSV");
		
		// Should load the config correctly
		Configuration config = Configuration.newInstance(toTempFile());
		assertNotNull(config.getFiletype());
		// The type name comes back lower case, so "CSV" reads as "csv".
		assertEquals("csv", config.getFiletype().getTypeName());
		
	}

	/**
	 * Supported file type is case insensitive
	 */
	public void testCaseInsensitiveSupportedFileType() throws Exception {
		
		// Valid file type should continue
		this.config.setProperty(FILE_TYPE, "csV");
		
		// Should load the config correctly
		Configuration config = Configuration.newInstance(toTempFile());
		assertNotNull(config.getFiletype());
		// Type matching ignores case; mixed case "csV" also loads as "csv".
		assertEquals("csv", config.getFiletype().getTypeName());
	}

	/**
	 * Invalid charset raises error
	 */
	public void testInvalidCharset() throws Exception {
		
		// Set invalid charset
		config.setProperty(CHARSET, "fibble");
		
		// Loading the config should fail
		InvalidPropertyValueException e = expectFail("Invalid charset should raise error", InvalidPropertyValueException.class);
		
		// Validate exception message
		assertEquals(CHARSET, e.getProperty());
		// An unknown charset name fails at load, with the key and raw value on the exception.
		assertEquals("fibble", e.getValue());
	}
	
	/**
	 * Missing charset defaults to UTF-8
	 */
	public void testMissingCharset() throws Exception {
		
		// Remove the charset
		this.config.remove(CHARSET);
		
		// Validate the filetype is correct
		Configuration config = Configuration.newInstance(toTempFile());
		assertNotNull(config.getFiletype());
		// This cast holds only while the base properties select csv.
		CSVFileType cft = (CSVFileType)config.getFiletype();
		assertNotNull(cft.getCharset());
		// With no charset the default is "UTF-8", returned as a name string.
		assertEquals("UTF-8", cft.getCharset());
	}

	/**
	 * Valid charset is used
	 */
	public void testValidCharset() throws Exception {
		
		// Set ISO-8859-1 charset
		this.config.setProperty(CHARSET, "ISO-8859-1");
		
		// Validate the filetype is correct
		Configuration config = Configuration.newInstance(toTempFile());
		assertNotNull(config.getFiletype());
		CSVFileType cft = (CSVFileType)config.getFiletype();
		assertNotNull(cft.getCharset());
		// A valid charset name is kept as written.
		assertEquals("ISO-8859-1", cft.getCharset());
	}
}
