package com.calrivia.sdk.feeder.tests.config.expression.handler;

import com.calrivia.sdk.feeder.config.Configuration;
import com.calrivia.sdk.feeder.config.FileType;
import com.calrivia.sdk.feeder.config.InvalidPropertyValueException;
import com.calrivia.sdk.feeder.config.MissingPropertyException;
import com.calrivia.sdk.feeder.config.expression.handler.PathHandler;
import com.calrivia.sdk.feeder.process.format.Entry;
import com.calrivia.sdk.feeder.process.format.Value;
import com.calrivia.sdk.feeder.tests.AbstractTestConfiguration;
import com.calrivia.sdk.feeder.tests.ConfigurationProperties;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Tests for PathHandler against the base keyname.configuration.properties. Every test starts with
 * config.reset() because the tests share one config object and change its properties.
 */
public class TestPathHandler extends AbstractTestConfiguration {

    /**
     * Name used for all tests.
     */
    public static final String NAME = "catname";

    /**
     * Sections for all derived fields have the same root.
     */
    public static final String CONFIG = "derived." + NAME;

    /**
     * PathHandler field key.
     */
    public static final String FIELD = CONFIG + ".field";

    /**
     * PathHandler category Separator property.
     */
    public static final String SEPARATOR = CONFIG + ".separator";

    /**
     * PathHandler category Leaf property.
     */
    public static final String LAST_ONLY = CONFIG + ".lastonly";

    /**
     * Category type property for all categories.
     */
    public static final String ALL_CATS = "allCategories";

    /**
     * Category type property for leaf categories.
     */
    public static final String LEAF_CATS = "leafCategories";

    public TestPathHandler() throws Exception {
        // This properties file is the baseline that config.reset() restores before each test.
        super(new ConfigurationProperties("keyname.configuration.properties"));
    }

    /**
     * If the <key>. section is missing altogether a Missing Property Exception should be thrown.
     */
    public void testMissingHandlerConfiguation() throws Exception {
        config.reset();
        // Both keys are removed, but only the field is required. A missing separator is defaulted
        // (see testMissingHandlerSepConfiguation), so the error must name FIELD.
        config.remove(FIELD);
        config.remove(SEPARATOR);

        final MissingPropertyException e = expectFail("Missing field should raise error", MissingPropertyException.class);
        assertEquals(FIELD, e.getProperty());

        assertTrue(e.getMessage().contains(FIELD));
    }

    /**
     * The PathHandler relies on the main <key> property to identify the Handler.
     */
    public void testMissingHandlerType() throws Exception {
        config.reset();
        // CONFIG is the root key that names the handler type. Without it the failure is reported
        // against CONFIG itself, not against one of its sub-properties.
        config.remove(CONFIG);

        final MissingPropertyException e = expectFail("Empty field should raise error", MissingPropertyException.class);
        assertEquals(CONFIG, e.getProperty());

        assertTrue(e.getMessage().contains(CONFIG));
    }

    /**
     * The <key>.field property is required to know where to process the Category data.
     */
    public void testEmptyFieldConfig() throws Exception {
        config.reset();
        // An empty field is a different case from a missing one: it raises
        // InvalidPropertyValueException rather than MissingPropertyException.
        config.setProperty(FIELD, "");

        final InvalidPropertyValueException e = expectFail("Empty field should raise error", InvalidPropertyValueException.class);
        assertEquals(FIELD, e.getProperty());

        assertTrue(e.getMessage().contains(FIELD));
    }

    /**
     * The PathHandler defaults the Separator value if it is not defined.
     */
    public void testMissingHandlerSepConfiguation() throws Exception {
        config.reset();
        config.remove(SEPARATOR);

        try {
            // This builds the whole configuration from the current properties. Any exception here,
            // not only one about the separator, fails the test.
            Configuration.newInstance(toTempFile());
        } catch (final Exception e) {
            fail("Unexpected exception creating Categories handler");
        }
    }

    /**
     * The PathHandler silently defaults the Separator value if it is empty.
     */
    public void testEmptySepConfig() throws Exception {
        config.reset();
        // Unlike an empty field, an empty separator is not rejected; it falls back to a default.
        config.setProperty(SEPARATOR, "");

        final PathHandler handler = new PathHandler();
        final FileType ft = super.createCSVFileType("UTF-8", 1, "\"", ",");

        handler.init(NAME, ft, config);

        // The expected default "," is also the CSV delimiter passed to createCSVFileType, so this
        // test cannot tell a fixed default from one taken from the file type.
        assertEquals(",", handler.getSeparator());

    }

    /**
     * The cat handler evaluator parses a full path and returns a comma separated list.
     */
    public void testGetPathFullPath() throws Exception {
        config.reset();
        config.setProperty(FIELD, "file.cats");
        config.setProperty(SEPARATOR, "/");

        final PathHandler handler = new PathHandler();
        final FileType ft = super.createCSVFileType("UTF-8", 1, "\"", ",");

        handler.init(NAME, ft, config);

        // The value is named "cats" to match the field property "file.cats".
        final Entry entry = new Entry(0, Arrays.asList(new Value(1, "cats", "a/b/c/d/e")));

        final String value = handler.evaluate(ALL_CATS, entry, null);
        // The output is always joined with commas, whatever the configured separator.
        assertEquals("a,b,c,d,e", value);
    }

    /**
     * The cat handler evaluator truncates trailing separator.
     */
    public void testGetPathSinglePartTrailingSepPath() throws Exception {
        config.reset();
        config.setProperty(FIELD, "file.cats");
        config.setProperty(SEPARATOR, "/");

        final PathHandler handler = new PathHandler();
        final FileType ft = super.createCSVFileType("UTF-8", 1, "\"", ",");

        handler.init(NAME, ft, config);

        final Entry entry = new Entry(0, Arrays.asList(new Value(1, "cats", "a/")));

        // The trailing separator leaves an empty last part, which is dropped, so the result is "a"
        // with no trailing comma.
        final String value = handler.evaluate(ALL_CATS, entry, null);
        assertEquals("a", value);
    }

    /**
     * The cat handler evaluator handles a single part path.
     */
    public void testGetPathSinglePartPath() throws Exception {
        config.reset();
        // No separator is set here, so the handler uses whatever the reset properties give. A path
        // with no separator in it comes back unchanged.
        config.setProperty(FIELD, "file.cats");

        final PathHandler handler = new PathHandler();
        final FileType ft = super.createCSVFileType("UTF-8", 1, "\"", ",");

        handler.init(NAME, ft, config);

        final Entry entry = new Entry(0, Arrays.asList(new Value(1, "cats", "a")));

        final String value = handler.evaluate(ALL_CATS, entry, null);
        assertEquals("a", value);
    }

    /**
     * The cat handler evaluator returns null for an empty path.
     */
    public void testGetPathEmptyPath() throws Exception {
        config.reset();
        config.setProperty(FIELD, "file.cats");

        final PathHandler handler = new PathHandler();
        final FileType ft = super.createCSVFileType("UTF-8", 1, "\"", ",");

        handler.init(NAME, ft, config);

        final Entry entry = new Entry(0, Arrays.asList(new Value(1, "cats", "")));

        final String value = handler.evaluate(ALL_CATS, entry, null);

        // An empty path yields null, not an empty string.
        assertNull(value);
    }

    /**
     * The cat handler evaluator requires a segment to generate from.
     */
    public void testGetPathNullPath() throws Exception {
        config.reset();
        config.remove(SEPARATOR);
        config.setProperty(FIELD, "file.path");

        final PathHandler handler = new PathHandler();
        final FileType ft = super.createCSVFileType("UTF-8", 1, "\"", ",");

        handler.init(NAME, ft, config);

        // The entry has no values at all, so the field "file.path" matches nothing.
        List<Value> values = Collections.emptyList();
        Entry entry = new Entry(0, values);

        String value = handler.evaluate(ALL_CATS, entry, null);
        // With no value to read, both category types return null instead of throwing.
        assertNull(value);

        value = handler.evaluate(LEAF_CATS, entry, null);
        assertNull(value);
    }

    /**
     * The cat handler evaluator parses a full path and returns a comma separated list.
     */
    public void testGetPathFullPathDefaultSep() throws Exception {
        config.reset();
        config.remove(SEPARATOR);
        config.setProperty(FIELD, "file.path");

        final PathHandler handler = new PathHandler();
        final FileType ft = super.createCSVFileType("UTF-8", 1, "\"", ",");

        handler.init(NAME, ft, config);

        // With the default "," separator the input is already comma separated, so the result
        // equals the input.
        final Entry entry = new Entry(0, Arrays.asList(new Value(0, "path", "a,b,c,d,e")));

        final String value = handler.evaluate(ALL_CATS, entry, null);
        assertEquals("a,b,c,d,e", value);
    }

    /**
     * The cat handler evaluator parses a full path and returns just the last entry.
     */
    public void testGetPathLastPartPathDefaultSep() throws Exception {
        config.reset();
        config.remove(SEPARATOR);
        config.setProperty(FIELD, "file.path");
        // lastonly is set together with the LEAF_CATS evaluation below. These tests always pair
        // the two, so they do not show which one selects the last part.
        config.setProperty(LAST_ONLY, "true");

        final PathHandler handler = new PathHandler();
        final FileType ft = super.createCSVFileType("UTF-8", 1, "\"", ",");

        handler.init(NAME, ft, config);

        final Entry entry = new Entry(0, Arrays.asList(new Value(0, "path", "a,b,c,d,e")));

        // Only the last part of "a,b,c,d,e" is kept, giving "e".
        final String value = handler.evaluate(LEAF_CATS, entry, null);
        assertEquals("e", value);
    }

    /**
     * The cat handler evaluator parses a full path and returns a comma separated list.
     */
    public void testGetPathFullPathCustomSepPipe() throws Exception {
        config.reset();
        // "|" is a regular expression metacharacter. The expected output shows the separator is
        // matched literally, not as an alternation.
        config.setProperty(SEPARATOR, "|");
        config.setProperty(FIELD, "file.path");

        final PathHandler handler = new PathHandler();
        final FileType ft = super.createCSVFileType("UTF-8", 1, "\"", ",");

        handler.init(NAME, ft, config);

        final Entry entry = new Entry(0, Arrays.asList(new Value(0, "path", "a|b|c|d|e")));

        final String value = handler.evaluate(ALL_CATS, entry, null);
        assertEquals("a,b,c,d,e", value);
    }

    /**
     * The cat handler evaluator parses a full path and returns just the last entry.
     */
    public void testGetPathLastElementCustomSepPipe() throws Exception {
        config.reset();
        config.setProperty(SEPARATOR, "|");
        config.setProperty(FIELD, "file.path");
        config.setProperty(LAST_ONLY, "true");

        final PathHandler handler = new PathHandler();
        final FileType ft = super.createCSVFileType("UTF-8", 1, "\"", ",");

        handler.init(NAME, ft, config);

        final Entry entry = new Entry(0, Arrays.asList(new Value(0, "path", "a|b|c|d|e")));

        final String value = handler.evaluate(LEAF_CATS, entry, null);
        assertEquals("e", value);
    }

    /**
     * The cat handler evaluator parses a full path and returns a comma separated list.
     */
    public void testGetPathFullPathCustomSepPlus() throws Exception {
        config.reset();
        // "+" is a regular expression quantifier. This pins that it splits literally.
        config.setProperty(SEPARATOR, "+");
        config.setProperty(FIELD, "file.path");

        final PathHandler handler = new PathHandler();
        final FileType ft = super.createCSVFileType("UTF-8", 1, "\"", ",");

        handler.init(NAME, ft, config);

        final Entry entry = new Entry(0, Arrays.asList(new Value(0, "path", "a+b+c+d+e")));

        final String value = handler.evaluate(ALL_CATS, entry, null);
        assertEquals("a,b,c,d,e", value);
    }

    /**
     * The cat handler evaluator parses a full path and returns just the last entry.
     */
    public void testGetPathLastElementCustomSepPlus() throws Exception {
        config.reset();
        config.setProperty(SEPARATOR, "+");
        config.setProperty(FIELD, "file.path");
        config.setProperty(LAST_ONLY, "true");

        final PathHandler handler = new PathHandler();
        final FileType ft = super.createCSVFileType("UTF-8", 1, "\"", ",");

        handler.init(NAME, ft, config);

        final Entry entry = new Entry(0, Arrays.asList(new Value(0, "path", "a+b+c+d+e")));

        final String value = handler.evaluate(LEAF_CATS, entry, null);
        assertEquals("e", value);
    }

    /**
     * The cat handler evaluator parses a full path and returns a comma separated list.
     */
    public void testGetPathFullPathCustomSepDash() throws Exception {
        config.reset();
        // "-" is only special inside a regex character class. It is included with the other
        // punctuation separators.
        config.setProperty(SEPARATOR, "-");
        config.setProperty(FIELD, "file.path");

        final PathHandler handler = new PathHandler();
        final FileType ft = super.createCSVFileType("UTF-8", 1, "\"", ",");

        handler.init(NAME, ft, config);

        final Entry entry = new Entry(0, Arrays.asList(new Value(0, "path", "a-b-c-d-e")));

        final String value = handler.evaluate(ALL_CATS, entry, null);
        assertEquals("a,b,c,d,e", value);
    }

    /**
     * The cat handler evaluator parses a full path and returns just the last entry.
     */
    public void testGetPathLastElementCustomSepDash() throws Exception {
        config.reset();
        config.setProperty(SEPARATOR, "-");
        config.setProperty(FIELD, "file.path");
        config.setProperty(LAST_ONLY, "true");

        final PathHandler handler = new PathHandler();
        final FileType ft = super.createCSVFileType("UTF-8", 1, "\"", ",");

        handler.init(NAME, ft, config);

        final Entry entry = new Entry(0, Arrays.asList(new Value(0, "path", "a-b-c-d-e")));

        final String value = handler.evaluate(LEAF_CATS, entry, null);
        assertEquals("e", value);
    }

    /**
     * The cat handler evaluator parses a full path and returns a comma separated list.
     */
    public void testGetPathFullPathCustomSepPeriod() throws Exception {
        config.reset();
        // "." matches any character in a regular expression. A literal split still gives five
        // parts.
        config.setProperty(SEPARATOR, ".");
        config.setProperty(FIELD, "file.path");

        final PathHandler handler = new PathHandler();
        final FileType ft = super.createCSVFileType("UTF-8", 1, "\"", ",");

        handler.init(NAME, ft, config);

        final Entry entry = new Entry(0, Arrays.asList(new Value(0, "path", "a.b.c.d.e")));

        final String value = handler.evaluate(ALL_CATS, entry, null);
        assertEquals("a,b,c,d,e", value);
    }

    /**
     * The cat handler evaluator parses a full path and returns just the last entry.
     */
    public void testGetPathLastElementCustomSepPeriod() throws Exception {
        config.reset();
        config.setProperty(SEPARATOR, ".");
        config.setProperty(FIELD, "file.path");
        config.setProperty(LAST_ONLY, "true");

        final PathHandler handler = new PathHandler();
        final FileType ft = super.createCSVFileType("UTF-8", 1, "\"", ",");

        handler.init(NAME, ft, config);

        final Entry entry = new Entry(0, Arrays.asList(new Value(0, "path", "a.b.c.d.e")));

        final String value = handler.evaluate(LEAF_CATS, entry, null);
        assertEquals("e", value);
    }

    /**
     * The cat handler evaluator parses a full path and returns a comma separated list.
     */
    public void testGetPathFullPathCustomSepBackslash() throws Exception {
        config.reset();
        // In Java source "\\" is a single backslash, the regex escape character. The input below
        // is a\b\c\d\e.
        config.setProperty(SEPARATOR, "\\");
        config.setProperty(FIELD, "file.path");

        final PathHandler handler = new PathHandler();
        final FileType ft = super.createCSVFileType("UTF-8", 1, "\"", ",");

        handler.init(NAME, ft, config);

        final Entry entry = new Entry(0, Arrays.asList(new Value(0, "path", "a\\b\\c\\d\\e")));

        final String value = handler.evaluate(ALL_CATS, entry, null);
        assertEquals("a,b,c,d,e", value);
    }

    /**
     * The cat handler evaluator parses a full path and returns just the last entry.
     */
    public void testGetPathLastElementCustomSepBackslash() throws Exception {
        config.reset();
        config.setProperty(SEPARATOR, "\\");
        config.setProperty(FIELD, "file.path");
        config.setProperty(LAST_ONLY, "true");

        final PathHandler handler = new PathHandler();
        final FileType ft = super.createCSVFileType("UTF-8", 1, "\"", ",");

        handler.init(NAME, ft, config);

        final Entry entry = new Entry(0, Arrays.asList(new Value(0, "path", "a\\b\\c\\d\\e")));

        // Only the last part "e" is returned, with no backslash left on it.
        final String value = handler.evaluate(LEAF_CATS, entry, null);
        assertEquals("e", value);
    }

}
