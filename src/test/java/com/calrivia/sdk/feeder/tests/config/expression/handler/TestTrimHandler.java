/*
 * Checks the trim expression handler in two ways: by breaking one property of the shared test
 * configuration and expecting expectFail to return an exception of the named type, and by calling
 * the handler directly. Every configuration test calls config.reset() first, so a key removed or
 * overridden by an earlier test cannot leak into the next. Each failure test then checks that both
 * the reported property and the message name the offending key. Direct tests either pass a literal
 * reference to evaluate, or init the handler against a CSV file type and let it read a named value
 * from an Entry.
 */
package com.calrivia.sdk.feeder.tests.config.expression.handler;

import com.calrivia.sdk.feeder.config.FileType;
import com.calrivia.sdk.feeder.config.InvalidPropertyValueException;
import com.calrivia.sdk.feeder.config.MissingPropertyException;
import com.calrivia.sdk.feeder.config.expression.handler.TrimHandler;
import com.calrivia.sdk.feeder.process.format.Entry;
import com.calrivia.sdk.feeder.process.format.Value;
import com.calrivia.sdk.feeder.tests.AbstractTestConfiguration;
import com.calrivia.sdk.feeder.tests.ConfigurationProperties;

import java.util.Arrays;
import java.util.Properties;

public class TestTrimHandler extends AbstractTestConfiguration {

	public static final String NAME = "trimmer";
	/**
	 * CONFIG selects the handler type and FIELD lists the fields it reads; the failure tests
	 * remove or override exactly one of these keys.
	 */
	public static final String CONFIG = "derived.trimmer";
	public static final String FIELD = "derived.trimmer.fields";

	public TestTrimHandler() throws Exception {
		super(new ConfigurationProperties( "keyname.configuration.properties"));
	}

	public void testMissingHandlerFieldConfiguration() throws Exception {

		config.reset();
		// Only the field list is removed and the handler type stays, so the error must point at
		// FIELD rather than CONFIG.
		config.remove(FIELD);

		MissingPropertyException excp = expectFail(
				"Missing field should raise error",
				MissingPropertyException.class);
		assertEquals(FIELD, excp.getProperty());
		assertTrue(excp.getMessage().contains(FIELD));
	}

	public void testMissingHandlertypeConfiguration() throws Exception {

		config.reset();
		// Here the type key itself is removed, so the missing-property error must name CONFIG.
		config.remove(CONFIG);

		MissingPropertyException excp = expectFail(
				"Missing Handler Type should raise error",
				MissingPropertyException.class);
		assertEquals(CONFIG, excp.getProperty());
		assertTrue(excp.getMessage().contains(CONFIG));
	}

	public void testEmptyField() throws Exception {

		config.reset();
		// The key is present but blank, so this counts as an invalid value, not a missing one.
		config.setProperty(FIELD, "");

		InvalidPropertyValueException excp = expectFail(
				"Empty field should raise error",
				InvalidPropertyValueException.class);
		assertEquals(FIELD, excp.getProperty());
		assertTrue(excp.getMessage().contains(FIELD));

	}

	public void testInvalidFileExpression() throws Exception {

		config.reset();
		// The test expects a reference with a prefix other than the file. form used by the passing
		// tests to be rejected.
		config.setProperty(FIELD, "test.myname");

		InvalidPropertyValueException excp = expectFail(
				"Invalid field value should raise error",
				InvalidPropertyValueException.class);
		assertEquals(FIELD, excp.getProperty());
		assertTrue(excp.getMessage().contains(FIELD));

	}

	public void testInvalidExpressionList() throws Exception {

		config.reset();
		// The trailing comma leaves an empty second element in the list, and that element alone is
		// enough to reject the whole value.
		config.setProperty(FIELD, "file.class,");

		InvalidPropertyValueException excp = expectFail(
				"Invalid field values should raise error",
				InvalidPropertyValueException.class);
		assertEquals(FIELD, excp.getProperty());
		assertTrue(excp.getMessage().contains(FIELD));

	}

	public void testInvalidValue() throws Exception {

		config.reset();
		// A quoted literal is not accepted as a second field, even though the first field is well
		// formed.
		config.setProperty(FIELD, "file.class,\"ABC\"");

		InvalidPropertyValueException excp = expectFail(
				"Invalid field values should raise error",
				InvalidPropertyValueException.class);
		assertEquals(FIELD, excp.getProperty());
		assertTrue(excp.getMessage().contains(FIELD));

	}

	public void testInvalidSpecialChars() throws Exception {

		config.reset();
		// Two bad entries are combined: a bare name with no prefix, and a prefix in a different
		// case from file.
		config.setProperty(FIELD, "test,File.A");

		InvalidPropertyValueException excp = expectFail(
				"Invalid field values should raise error",
				InvalidPropertyValueException.class);
		assertEquals(FIELD, excp.getProperty());
		assertTrue(excp.getMessage().contains(FIELD));

	}

	public void testTrim() throws Exception{
		TrimHandler trimHandler = new TrimHandler();
		// With no configuration or entry, evaluate trims the third argument itself.
		String trimStr = trimHandler.evaluate(null, null, " withSpace ");
		assertEquals("withSpace", trimStr);
	}

	public void testTrimLeadingSpace() throws Exception{
		TrimHandler trimHandler = new TrimHandler();
		String trimStr = trimHandler.evaluate(null, null, " withSpace");
		assertEquals("withSpace", trimStr);
	}

	public void testTrimTrailingSpace() throws Exception{
		TrimHandler trimHandler = new TrimHandler();
		String trimStr = trimHandler.evaluate(null, null, "withSpace ");
		assertEquals("withSpace", trimStr);
	}

	public void testTrimAllSpace() throws Exception{
		TrimHandler trimHandler = new TrimHandler();
		String trimStr = trimHandler.evaluate(null, null, "  ");
		// A string of only whitespace trims to the empty string, not to null.
		assertEquals("", trimStr);
	}

	public void testTrimSingleValue() throws Exception{

		Properties props = new Properties();
		props.put("mapping.attribute.class", CONFIG);
		props.put(CONFIG, "trim");
		// file.class makes the handler read the entry value named "class".
		props.put(FIELD, "file.class");

		TrimHandler trimHandler = new TrimHandler();
		FileType ftype = createCSVFileType("UTF-8", 1, "\"", ",");
		// init must run before evaluate so the handler knows which field to read; evaluate then
		// ignores its null literal argument.
		trimHandler.init("trimmer", ftype, props);

		Entry entry = new Entry(0, Arrays.asList(new Value(0, "class", " first ")));
		// " first " is found by the name "class", and trimming both ends gives "first".
		assertEquals("first", trimHandler.evaluate(null, entry, null));

		Entry entry1 = new Entry(0, Arrays.asList(new Value(0, "class", " first")));
		assertEquals("first", trimHandler.evaluate(null, entry1, null));

	}

	public void testSpecialCharacters() throws Exception{

		Properties props = new Properties();
		props.put("mapping.attribute.class", CONFIG);
		props.put(CONFIG, "trim");
		props.put(FIELD, "file.class");

		TrimHandler trimHandler = new TrimHandler();
		FileType ftype = createCSVFileType("UTF-8", 1, "\"", ",");
		Entry entry = new Entry(0, Arrays.asList(new Value(0, "class", " test1, test2, ")));
		trimHandler.init("trimmer", ftype, props);

		// Only the outer whitespace is removed. " test1, test2, " becomes "test1, test2,", and the
		// inner commas and spaces are kept.
		assertEquals("test1, test2,", trimHandler.evaluate(null, entry, null));

	}

}
