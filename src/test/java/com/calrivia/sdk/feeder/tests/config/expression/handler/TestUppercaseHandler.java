/*
 * Checks the uppercase expression handler. One test removes its type key from the shared
 * configuration and expects a missing-property error naming that key. Other tests call evaluate
 * directly on a literal, covering a normal string, null and the empty string. A final test inits
 * the handler against a CSV file type and reads a named field from an Entry.
 */
package com.calrivia.sdk.feeder.tests.config.expression.handler;

import com.calrivia.sdk.feeder.config.FileType;
import com.calrivia.sdk.feeder.config.MissingPropertyException;
import com.calrivia.sdk.feeder.config.expression.handler.UppercaseHandler;
import com.calrivia.sdk.feeder.process.format.Entry;
import com.calrivia.sdk.feeder.process.format.Value;
import com.calrivia.sdk.feeder.tests.AbstractTestConfiguration;
import com.calrivia.sdk.feeder.tests.ConfigurationProperties;

import java.util.Arrays;
import java.util.Properties;

@SuppressWarnings("unused")
public class TestUppercaseHandler extends AbstractTestConfiguration {

	public static final String NAME = "upper";
	public static final String CONFIG = "derived.upper";


	public TestUppercaseHandler() throws Exception {
		super(new ConfigurationProperties( "keyname.configuration.properties"));
	}

	public void testMissingHandlerType() throws Exception {
		config.reset();
		// After the reset, only the handler type key is removed, so the error must name CONFIG.
		config.remove(CONFIG);

		MissingPropertyException e = expectFail(
				"Empty field should raise error", MissingPropertyException.class);
		assertEquals(CONFIG, e.getProperty());
		assertTrue(e.getMessage().contains(CONFIG));
	}

	public void testUppercase() throws Exception {
		UppercaseHandler uhandler = new UppercaseHandler();
		assertEquals("UPPERCASE", uhandler.evaluate(null, null, "uppercase"));
	}

	public void testUppercaseNullReference() throws Exception {
		UppercaseHandler uhandler = new UppercaseHandler();
		// A null reference is passed through as null instead of raising an error.
		assertNull(uhandler.evaluate(null, null, null));
	}

	public void testUppercaseEmptyReference() throws Exception {
		UppercaseHandler uhandler = new UppercaseHandler();
		// The empty string stays empty.
		assertEquals("", uhandler.evaluate(null, null, ""));
	}
	
	public void testFieldSpecificUppercase() throws Exception {
		
		Properties props = new Properties();
		props.put("mapping.recommendation.1.value", CONFIG);
		props.put(CONFIG, "uppercase");
		// This handler takes its field from the singular ".field" key under CONFIG.
		props.put(CONFIG+".field", "file.name");
		
		UppercaseHandler handler = new UppercaseHandler();
		FileType ft = createCSVFileType("UTF-8", 1, "\"", ",");
		handler.init(NAME, ft, props);

		// The value is named "name", which matches file.name, so it is read and uppercased.
		Entry entry = new Entry(0, Arrays.asList(new Value(1, "name", "uppercase"))); 	
		String value = handler.evaluate(null, entry, null);
		assertEquals("UPPERCASE", value);
		
		entry = new Entry(0, Arrays.asList(new Value(1, "notname", "uppercase")));
		// A value whose name does not match the configured field makes evaluate return null.
		value = handler.evaluate(null, entry, null);
		assertNull(value);
	}
}
