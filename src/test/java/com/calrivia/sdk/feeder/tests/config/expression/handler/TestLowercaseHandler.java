/*
 * Tests the lowercase handler in two modes. Without init, it lowercases the value passed to
 * evaluate and returns null and empty input unchanged. After init with derived.lower.field set, it
 * lowercases the entry value under that key. The missing-type test uses the shared keyname
 * configuration, while the field test builds its own Properties.
 */
package com.calrivia.sdk.feeder.tests.config.expression.handler;

import com.calrivia.sdk.feeder.config.FileType;
import com.calrivia.sdk.feeder.config.MissingPropertyException;
import com.calrivia.sdk.feeder.config.expression.handler.LowercaseHandler;
import com.calrivia.sdk.feeder.process.format.Entry;
import com.calrivia.sdk.feeder.process.format.Value;
import com.calrivia.sdk.feeder.tests.AbstractTestConfiguration;
import com.calrivia.sdk.feeder.tests.ConfigurationProperties;

import java.util.Arrays;
import java.util.Properties;

public class TestLowercaseHandler extends AbstractTestConfiguration {

    public static final String NAME = "lower";

    public static final String CONFIG = "derived." + NAME;

    public TestLowercaseHandler() throws Exception {
        super(new ConfigurationProperties("keyname.configuration.properties"));
    }


    public void testMissingHandlerType() throws Exception {
        config.reset();
        // Removing the derived.lower type key must be reported by name.
        config.remove(CONFIG);
        MissingPropertyException e = expectFail("Empty field should raise error", MissingPropertyException.class);
        assertEquals(CONFIG, e.getProperty());
        assertTrue(e.getMessage().contains(CONFIG));
    }

    public void testLowercase() throws Exception {
        LowercaseHandler uhandler = new LowercaseHandler();
        // No init is needed when only the incoming value is used.
        assertEquals("lowercase", uhandler.evaluate(null, null, "LOWERCASE"));
    }

    public void testLowercaseNullReference() throws Exception {
        LowercaseHandler uhandler = new LowercaseHandler();
        // A null value comes back as null rather than raising an error.
        assertNull(uhandler.evaluate(null, null, null));
    }

    public void testLowercaseEmptyReference() throws Exception {
        LowercaseHandler uhandler = new LowercaseHandler();
        assertEquals("", uhandler.evaluate(null, null, ""));
    }

    public void testFieldSpecificLowercase() throws Exception {
        Properties props = new Properties();
        props.put("mapping.recommendation.1.value", "derived.lower");
        // derived.lower names the handler type, and the .field key points the handler at the entry
        // key name.
        props.put("derived.lower", "lowercase");
        props.put("derived.lower.field", "file.name");

        LowercaseHandler handler = new LowercaseHandler();


        FileType ft = createCSVFileType("UTF-8", 1, "\"", ",");
        handler.init(NAME, ft, props);


        Entry entry = new Entry(0, Arrays.asList(
                new Value(1, "name", "LOWERCASE")

        ));
        // The incoming value is null, so the lowercase result can only come from the entry's name
        // value.
        String value = handler.evaluate(null, entry, null);
        assertEquals("lowercase", value);

        entry = new Entry(0, Arrays.asList(
                new Value(1, "notname", "LOWERCASE")

        ));

        // This entry has no name key, so the result is null.
        value = handler.evaluate(null, entry, null);
        assertNull(value);
    }

}
