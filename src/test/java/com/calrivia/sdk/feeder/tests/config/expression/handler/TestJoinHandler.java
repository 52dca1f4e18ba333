/*
 * Tests the join derived-field handler, which reads a comma-separated list of file.<key>
 * references from derived.vstores.fields and joins the matching entry values with commas. Invalid
 * lists must fail at init with an exception naming the fields key. These tests use the shared
 * keyname configuration, which each test resets first. A valid init builds a chain of keys in list
 * order, and evaluate walks that chain, skipping any key the entry lacks.
 */
package com.calrivia.sdk.feeder.tests.config.expression.handler;

import com.calrivia.sdk.feeder.config.FileType;
import com.calrivia.sdk.feeder.config.InvalidPropertyValueException;
import com.calrivia.sdk.feeder.config.MissingPropertyException;
import com.calrivia.sdk.feeder.config.expression.handler.JoinHandler;
import com.calrivia.sdk.feeder.process.format.Entry;
import com.calrivia.sdk.feeder.process.format.Value;
import com.calrivia.sdk.feeder.tests.AbstractTestConfiguration;
import com.calrivia.sdk.feeder.tests.ConfigurationProperties;

import java.util.Arrays;

public class TestJoinHandler extends AbstractTestConfiguration {

    public static final String NAME = "vstores";

    public static final String CONFIG = "derived." + NAME;
    public static final String FIELD = CONFIG + ".fields";
    public static final String FALLBACK = CONFIG + ".default";

    public TestJoinHandler() throws Exception {
        super(new ConfigurationProperties("keyname.configuration.properties"));
    }

    public void testMissingHandlerConfiguation() throws Exception {
        config.reset();
        // Without the fields key the handler has nothing to join, so init reports that key as
        // missing.
        config.remove(FIELD);
        MissingPropertyException e = expectFail("Missing field should raise error", MissingPropertyException.class);
        assertEquals(FIELD, e.getProperty());
        assertTrue(e.getMessage().contains(FIELD));
    }


    public void testEmptyFieldConfig() throws Exception {
        config.reset();
        // A key that is present but empty is an invalid value rather than a missing one.
        config.setProperty(FIELD, "");
        InvalidPropertyValueException e = expectFail("Empty field should raise error", InvalidPropertyValueException.class);
        assertEquals(FIELD, e.getProperty());
        assertTrue(e.getMessage().contains(FIELD));
    }

    public void testInvalidFileExpression() throws Exception {
        config.reset();
        // fibble.bob is not a file. reference, so it is rejected.
        config.setProperty(FIELD, "fibble.bob");
        InvalidPropertyValueException e = expectFail("Invalid file expression should raise error", InvalidPropertyValueException.class);
        assertEquals(FIELD, e.getProperty());
        assertTrue(e.getMessage().contains(FIELD));
    }

    public void testInvalidFileExpressionInProperList() throws Exception {
        config.reset();
        // One bad reference fails the whole list, even after the valid file.a.
        config.setProperty(FIELD, "file.a,fibble.bob");
        InvalidPropertyValueException e = expectFail("Invalid file expression should raise error", InvalidPropertyValueException.class);
        assertEquals(FIELD, e.getProperty());
        assertTrue(e.getMessage().contains(FIELD));
    }

    public void testTrailingFileExpressionComma() throws Exception {
        config.reset();
        config.setProperty(FIELD, "file.a,file.b,");
        JoinHandler handler = new JoinHandler();
        FileType ft = createCSVFileType("UTF-8", 1, "\"", ",");
        try {
            handler.init(NAME, ft, config);
        } catch (Exception e) {
            fail("Unexpected exception thrown for valid config: " + e.getMessage());
            e.printStackTrace();
        }
        // The trailing comma adds no empty link: the chain holds exactly a and b in the order
        // listed, each keyed without the file. prefix.
        assertEquals(2, handler.getChain().size());
        assertEquals("a", handler.getChain().get(0).getKey());
        assertEquals("b", handler.getChain().get(1).getKey());
    }

    public void testEntryParseAllFieldsAvailable() throws Exception {
        config.reset();
        config.setProperty(FIELD, "file.a,file.b,");
        JoinHandler handler = new JoinHandler();
        FileType ft = createCSVFileType("UTF-8", 1, "\"", ",");
        handler.init(NAME, ft, config);
        
        Entry entry = new Entry(0, Arrays.asList(
        	new Value(0, "a","a0"), new Value(0, "b", "b0")	
        ));

        String value = handler.evaluate("validStores", entry, null);

        // Values are joined with a comma in chain order, a0 then b0.
        assertEquals("a0,b0", value);
    }

    public void testEntryParseSomeFieldsAvailable() throws Exception {
        config.reset();
        config.setProperty(FIELD, "file.a,file.b,");
        JoinHandler handler = new JoinHandler();
        FileType ft = createCSVFileType("UTF-8", 1, "\"", ",");
        handler.init(NAME, ft, config);
        
        Entry entry = new Entry(0, Arrays.asList(
        	new Value(0, "a","a0")
        ));

        String value = handler.evaluate("validStores", entry, null);

        // Key b is absent from the entry, so it is skipped with no separator left behind, giving
        // a0 rather than a0,.
        assertEquals("a0", value);
    }


}
