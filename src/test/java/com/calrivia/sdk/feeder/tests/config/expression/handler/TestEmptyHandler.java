/*
 * Tests the handler that substitutes a configured replacement for a blank value. Unlike the other
 * handler tests, each test here builds its own Properties object, so init sees only the keys set
 * in that test. derived.empty.replacement is required. derived.empty.field is optional, but when
 * it is given it must be a non-empty file.<key> reference, and evaluate then looks up that key in
 * the entry.
 */
package com.calrivia.sdk.feeder.tests.config.expression.handler;

import com.calrivia.sdk.feeder.config.FileType;
import com.calrivia.sdk.feeder.config.InvalidPropertyValueException;
import com.calrivia.sdk.feeder.config.MissingPropertyException;
import com.calrivia.sdk.feeder.config.expression.handler.EmptyHandler;
import com.calrivia.sdk.feeder.process.format.Entry;
import com.calrivia.sdk.feeder.process.format.Value;
import com.calrivia.sdk.feeder.tests.AbstractTestConfiguration;
import com.calrivia.sdk.feeder.tests.ConfigurationProperties;

import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class TestEmptyHandler extends AbstractTestConfiguration {

    public static final String NAME = "empty";

    public static final String CONFIG = "derived." + NAME;
    public static final String FIELD = CONFIG + ".field";
    /**
     * Required key: leaving it out raises MissingPropertyException naming it.
     */
    private static final String REPLACEMENT = CONFIG + ".replacement";

    public TestEmptyHandler() throws Exception {
        super(new ConfigurationProperties("keyname.configuration.properties"));
    }

    public void testEmptyReplace() throws Exception {

        EmptyHandler eh = new EmptyHandler();
        FileType ft = createCSVFileType("UTF-8", 1, "\"", ",");
        Properties props = new Properties();

        props.setProperty(REPLACEMENT, "fibble");

        // No field key is set, so the handler works on the value passed as the third argument to
        // evaluate.
        eh.init(NAME, ft, props);

        // An empty incoming value is treated as blank and replaced.
        assertEquals("fibble", eh.evaluate(null, null, ""));
    }

    public void testNullReplace() throws Exception {

        EmptyHandler eh = new EmptyHandler();
        FileType ft = createCSVFileType("UTF-8", 1, "\"", ",");
        Properties props = new Properties();

        props.setProperty(REPLACEMENT, "fibble");

        eh.init(NAME, ft, props);

        // Null counts as blank just as "" does, so it also yields the replacement.
        assertEquals("fibble", eh.evaluate(null, null, null));
    }

    public void testEmptyFieldConfiguration() throws Exception {

        EmptyHandler eh = new EmptyHandler();
        FileType ft = createCSVFileType("UTF-8", 1, "\"", ",");
        Properties props = new Properties();

        props.setProperty(REPLACEMENT, "fibble");
        // A field key that is present but empty is an invalid value, not a missing one.
        props.setProperty(FIELD, "");

        try {
            eh.init(NAME, ft, props);
            fail("Expected exception for empty field config");
        } catch (InvalidPropertyValueException e) {
            assertEquals(FIELD, e.getProperty());
        }
    }

    public void testInvalidFileReferenceConfiguration() throws Exception {

        EmptyHandler eh = new EmptyHandler();
        FileType ft = createCSVFileType("UTF-8", 1, "\"", ",");
        Properties props = new Properties();

        props.setProperty(REPLACEMENT, "fibble");
        // fibble.bob lacks the file. prefix, so it is rejected as an invalid reference.
        props.setProperty(FIELD, "fibble.bob");

        try {
            eh.init(NAME, ft, props);
            fail("Expected exception for invalid file field config");
        } catch (InvalidPropertyValueException e) {
            assertEquals(FIELD, e.getProperty());
        }
    }

    public void testMissingReplacementConfiguration() throws Exception {

        EmptyHandler eh = new EmptyHandler();
        FileType ft = createCSVFileType("UTF-8", 1, "\"", ",");
        Properties props = new Properties();

        // An empty Properties object has no replacement, and the exception must name that key.
        try {
            eh.init(NAME, ft, props);
            fail("Expected exception for missing field config");
        } catch (MissingPropertyException e) {
            assertEquals(REPLACEMENT, e.getProperty());
        }
    }

    public void testEmptyFileReplace() throws Exception {

        EmptyHandler eh = new EmptyHandler();
        FileType ft = createCSVFileType("UTF-8", 1, "\"", ",");
        Properties props = new Properties();

        props.setProperty(REPLACEMENT, "fibble");
        // The handler reads the value for key empty from the entry, but the entry built below has
        // no values, so the lookup finds nothing.
        props.setProperty(FIELD, "file.empty");

        eh.init(NAME, ft, props);

        List<Value> values = Collections.emptyList();
        Entry entry = new Entry(1, values);

        // A key absent from the entry counts as blank and yields the replacement.
        assertEquals("fibble", eh.evaluate(null, entry, null));
    }


}
