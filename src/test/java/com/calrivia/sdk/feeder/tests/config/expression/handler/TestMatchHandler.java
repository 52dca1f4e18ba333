/*
 * Checks how MatchHandler validates its configuration keys and parses its list of match values.
 * Every test mutates the inherited config, so each one starts by resetting it and then removes or
 * overrides a single key under "derived.tmtch". Failure cases call the inherited expectFail with
 * the expected exception class and check that the exception names the offending key, both through
 * getProperty and in its message. Success cases build a MatchHandler directly and call init with
 * NAME, a CSV FileType and the config. They then inspect the exact values and compiled patterns
 * the handler parsed.
 */
package com.calrivia.sdk.feeder.tests.config.expression.handler;

import com.calrivia.sdk.feeder.config.FileType;
import com.calrivia.sdk.feeder.config.InvalidPropertyValueException;
import com.calrivia.sdk.feeder.config.MissingPropertyException;
import com.calrivia.sdk.feeder.config.expression.handler.MatchHandler;
import com.calrivia.sdk.feeder.tests.AbstractTestConfiguration;
import com.calrivia.sdk.feeder.tests.ConfigurationProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Every key constant below is built from CONFIG, so each test can target one property of the
 * handler registered under NAME.
 */
public class TestMatchHandler extends AbstractTestConfiguration {

    /**
     * Name used for all tests.
     */
    public static final String NAME = "tmtch";

    /**
     * Sections for all derived fields have the same root.
     */
    public static final String CONFIG = "derived." + NAME;

    /**
     * MatchHandler Fields field key.
     */
    public static final String FIELDS = CONFIG + ".fields";

    /**
     * MatchHandler Negative Match field key.
     */
    public static final String NEGATIVE = CONFIG + ".negative";

    /**
     * MatchHandler Positive Match field key.
     */
    public static final String POSITIVE = CONFIG + ".positive";

    /**
     * MatchHandler Values field key.
     */
    public static final String VALUES = CONFIG + ".values";

    /**
     * MatchHandler IgnoreCase field key.
     */
    public static final String IGNORECASE = CONFIG + ".ignorecase";

    public TestMatchHandler() throws Exception {
        // The base properties come from this resource, and the success tests show the defaults are
        // valid on their own, so a failure can be traced to the one key a test changes.
        super(new ConfigurationProperties("keyname.configuration.properties"));
    }

    /**
     * The <key>.fields property is required.
     */
    public void testMissingFieldsConfig() throws Exception {
        // Resetting first discards whatever key an earlier test removed or replaced in the shared
        // config.
        config.reset();
        config.remove(FIELDS);

        // Removing a required key is expected to give MissingPropertyException, whereas an empty
        // value gives InvalidPropertyValueException, as testEmptyFieldConfig shows.
        final MissingPropertyException e = expectFail("Missing field should raise error", MissingPropertyException.class);
        assertEquals(FIELDS, e.getProperty());

        // The message must also name the key, so a user can find the bad entry without the
        // exception object.
        assertTrue(e.getMessage().contains(FIELDS));
    }

    /**
     * The <key> property is required.
     */
    public void testMissingHandlerType() throws Exception {
        config.reset();
        // CONFIG itself is the root key "derived.tmtch", separate from its dotted sub-keys, and
        // its absence is reported under that exact name.
        config.remove(CONFIG);

        final MissingPropertyException e = expectFail("Empty field should raise error", MissingPropertyException.class);
        assertEquals(CONFIG, e.getProperty());

        assertTrue(e.getMessage().contains(CONFIG));
    }

    /**
     * Using an empty <key>.fields property will cause the correct Exception to be thrown.
     */
    public void testEmptyFieldConfig() throws Exception {
        config.reset();
        // The key is present but blank, which counts as an invalid value rather than a missing
        // one.
        config.setProperty(FIELDS, "");

        final InvalidPropertyValueException e = expectFail("Empty field should raise error", InvalidPropertyValueException.class);
        assertEquals(FIELDS, e.getProperty());

        assertTrue(e.getMessage().contains(FIELDS));
    }

    /**
     * The <key>.negative property is required.
     */
    public void testMissingNegativeConfig() throws Exception {
        config.reset();
        config.remove(NEGATIVE);

        final MissingPropertyException e = expectFail("Missing negative should raise error", MissingPropertyException.class);
        assertEquals(NEGATIVE, e.getProperty());

        assertTrue(e.getMessage().contains(NEGATIVE));
    }

    /**
     * Using an empty <key>.negative property will cause the correct Exception to be thrown.
     */
    public void testEmptyNegativeConfig() throws Exception {
        config.reset();
        // An empty negative value is rejected like the other required keys, unlike the optional
        // ignorecase.
        config.setProperty(NEGATIVE, "");

        final InvalidPropertyValueException e = expectFail("Empty negative should raise error", InvalidPropertyValueException.class);
        assertEquals(NEGATIVE, e.getProperty());

        assertTrue(e.getMessage().contains(NEGATIVE));
    }

    /**
     * The <key>.positive property is required.
     */
    public void testMissingPositiveConfig() throws Exception {
        config.reset();
        config.remove(POSITIVE);

        final MissingPropertyException e = expectFail("Missing positive should raise error", MissingPropertyException.class);
        assertEquals(POSITIVE, e.getProperty());

        assertTrue(e.getMessage().contains(POSITIVE));
    }

    /**
     * Using an empty <key>.positive property will cause the correct Exception to be thrown.
     */
    public void testEmptyPositiveConfig() throws Exception {
        config.reset();
        config.setProperty(POSITIVE, "");

        final InvalidPropertyValueException e = expectFail("Empty positive should raise error", InvalidPropertyValueException.class);
        assertEquals(POSITIVE, e.getProperty());

        assertTrue(e.getMessage().contains(POSITIVE));
    }

    /**
     * The <key>.values property is required.
     */
    public void testMissingValuesConfig() throws Exception {
        config.reset();
        config.remove(VALUES);

        final MissingPropertyException e = expectFail("Missing values should raise error", MissingPropertyException.class);
        assertEquals(VALUES, e.getProperty());

        assertTrue(e.getMessage().contains(VALUES));
    }

    /**
     * Using an empty <key>.values property will cause the correct Exception to be thrown.
     */
    public void testEmptyValuesConfig() throws Exception {
        config.reset();
        // A blank values list is rejected, so at least one exact value or pattern is needed.
        config.setProperty(VALUES, "");

        final InvalidPropertyValueException e = expectFail("Empty values should raise error", InvalidPropertyValueException.class);
        assertEquals(VALUES, e.getProperty());

        assertTrue(e.getMessage().contains(VALUES));
    }

    /**
     * The <key>.ignorecase property is optional and empty is valid.
     */
    public void testEmptyIgnore() throws Exception {
        config.reset();
        // Only ignorecase tolerates an empty string; here init must still succeed.
        config.setProperty(IGNORECASE, "");

        final MatchHandler handler = new MatchHandler();
        final FileType ft = super.createCSVFileType("UTF-8", 1, "\"", ",");

        try {
            // Any exception from init on this config fails the test and reports the exception's
            // message.
            handler.init(NAME, ft, config);
        } catch (final Exception e) {
            fail("Unexpected exception thrown for valid config: " + e.getMessage());
            e.printStackTrace();
        }

        // An empty ignorecase value leaves the handler ignoring case, so blank resolves to true
        // rather than false.
        assertTrue(handler.isIgnoreCase());

    }

    /**
     * The <key>.ignorecase property is optional but if provided must be valid.
     */
    public void testInvalidIgnore() throws Exception {
        config.reset();
        // "fibble" is not a value the handler accepts for this flag, so a value that is present
        // but unrecognised is rejected.
        config.setProperty(IGNORECASE, "fibble");

        final InvalidPropertyValueException e = expectFail("Empty values should raise error", InvalidPropertyValueException.class);
        assertEquals(IGNORECASE, e.getProperty());

        assertTrue(e.getMessage().contains(IGNORECASE));
    }

    /**
     * File expressions must refer to known FileType identifiers.
     */
    public void testInvalidFileExpression() throws Exception {
        config.reset();
        // The part before the dot must name a known FileType, and "fibble" does not, while the
        // later tests show that "file" does.
        config.setProperty(FIELDS, "fibble.bob");

        final InvalidPropertyValueException e = expectFail("Invalid file expression should raise error", InvalidPropertyValueException.class);

        assertEquals(FIELDS, e.getProperty());
        assertTrue(e.getMessage().contains(FIELDS));
    }

    /**
     * File expressions must refer to known FileType identifiers.
     */
    public void testInvalidFileExpressionInProperList() throws Exception {
        config.reset();
        // The first entry "file.a" is valid, yet one bad entry is enough for the whole property to
        // be rejected.
        config.setProperty(FIELDS, "file.a,fibble.bob");

        final InvalidPropertyValueException e = expectFail("Invalid file expression should raise error", InvalidPropertyValueException.class);

        assertEquals(FIELDS, e.getProperty());
        assertTrue(e.getMessage().contains(FIELDS));
    }

    /**
     * A trailing comma at the end of the list of FileExpressions is accepted.
     */
    public void testTrailingFileExpressionComma() throws Exception {
        config.reset();
        // The trailing comma leaves an empty final element after splitting, and the handler
        // tolerates it instead of treating it as a bad expression.
        config.setProperty(FIELDS, "file.a,file.b,");

        final MatchHandler handler = new MatchHandler();
        final FileType ft = super.createCSVFileType("UTF-8", 1, "\"", ",");

        try {
            handler.init(NAME, ft, config);
        } catch (final Exception e) {
            fail("Unexpected exception thrown for valid config: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Space separated FileExpressions with a trailing comma are accepted.
     */
    public void testSpaceSepFileExpressionComma() throws Exception {
        config.reset();
        // Spaces on both sides of each comma must be trimmed before each expression is resolved,
        // or " file.b " would not match a field.
        config.setProperty(FIELDS, "file.a , file.b ,");

        final MatchHandler handler = new MatchHandler();
        final FileType ft = super.createCSVFileType("UTF-8", 1, "\"", ",");

        try {
            handler.init(NAME, ft, config);
        } catch (final Exception e) {
            fail("Unexpected exception thrown for valid config: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * If exact values are used but missing the closing quote throw exception.
     */
    public void testExactInvalidValuesNoClosingQuote() throws Exception {
        config.reset();
        // Double quotes mark an exact value, and the second entry opens a quote but never closes
        // it.
        config.setProperty(VALUES, "\"val0\",\"val1");

        final InvalidPropertyValueException e = expectFail("Invalid file expression should raise error", InvalidPropertyValueException.class);

        assertEquals(VALUES, e.getProperty());
        assertTrue(e.getMessage().contains(VALUES));
    }

    /**
     * If exact values are used and space separated handle it.
     */
    public void testExactSpaceSepValues() throws Exception {
        config.reset();
        // The spaces around the comma sit outside the quotes, so they are not part of either
        // value.
        config.setProperty(VALUES, "\"val0\" , \"val1\"");

        final MatchHandler handler = new MatchHandler();
        final FileType ft = super.createCSVFileType("UTF-8", 1, "\"", ",");

        try {
            handler.init(NAME, ft, config);
        } catch (final Exception e) {
            fail("Unexpected exception thrown for valid config: " + e.getMessage());
            e.printStackTrace();
        }

        assertNotNull(handler.getExacts());
        // Two quoted entries yield two exact values, "val0" and "val1".
        assertEquals(2, handler.getExacts().size());
    }

    /**
     * If patterns are used but missing the closing slash throw exception.
     */
    public void testInvalidPatternsNoClosingSlash() throws Exception {
        config.reset();
        // Forward slashes delimit a pattern, and "/val1" has an opening slash with no closing one.
        config.setProperty(VALUES, "/val0/,/val1");

        final InvalidPropertyValueException e = expectFail("Invalid file expression should raise error", InvalidPropertyValueException.class);

        assertEquals(VALUES, e.getProperty());
        assertTrue(e.getMessage().contains(VALUES));
    }

    /**
     * Patterns require a valid {@link Pattern}.
     */
    public void testPatternInvalidPattern() throws Exception {
        config.reset();
        // The slashes here are well formed, but the text between them, a lone "*", has nothing for
        // the quantifier to repeat. Pattern.compile therefore throws, and the handler must surface
        // that as InvalidPropertyValueException on the values key.
        config.setProperty(VALUES, "/*/,/val1/");

        final InvalidPropertyValueException e = expectFail("Invalid file expression should raise error", InvalidPropertyValueException.class);

        assertEquals(VALUES, e.getProperty());
        assertTrue(e.getMessage().contains(VALUES));
    }

    /**
     * If patterns are used and space separated handle it.
     */
    public void testPatternSpaceSepValues() throws Exception {
        config.reset();
        config.setProperty(VALUES, "/val0/ , /val1/");

        final MatchHandler handler = new MatchHandler();
        final FileType ft = super.createCSVFileType("UTF-8", 1, "\"", ",");

        try {
            handler.init(NAME, ft, config);
        } catch (final Exception e) {
            fail("Unexpected exception thrown for valid config: " + e.getMessage());
            e.printStackTrace();
        }

        // The exacts collection is expected to exist even when only patterns are configured, so
        // callers can use it without a null check.
        assertNotNull(handler.getExacts());
        // Both slash-delimited entries are compiled, giving two patterns.
        assertEquals(2, handler.getPatterns().size());
    }

    /**
     * If patterns and exacts are combined handle them.
     */
    public void testMixedValues() throws Exception {
        config.reset();
        // Quoted and slashed entries can be interleaved in any order, and each is sorted by its
        // delimiter into exacts or patterns.
        config.setProperty(VALUES, "\"val0\" , /pat0/, \"val1\", /pat1/");

        final MatchHandler handler = new MatchHandler();
        final FileType ft = super.createCSVFileType("UTF-8", 1, "\"", ",");

        try {
            handler.init(NAME, ft, config);
        } catch (final Exception e) {
            fail("Unexpected exception thrown for valid config: " + e.getMessage());
            e.printStackTrace();
        }

        assertNotNull(handler.getExacts());
        assertEquals(2, handler.getExacts().size());
        // Stored exact values have their quotes stripped: the entry "\"val0\"" is held as val0.
        assertTrue(handler.getExacts().contains("val0"));
        assertTrue(handler.getExacts().contains("val1"));

        // Only the count and membership are checked, so the order in which patterns are stored is
        // not part of the contract.
        assertEquals(2, handler.getPatterns().size());

        // Pattern does not define equality by its source text, so the test compares the strings
        // returned by pattern() instead.
        final List<String> patterns = new ArrayList<>();
        for (final Pattern pattern : handler.getPatterns()) {
            patterns.add(pattern.pattern());
        }

        // The slashes are stripped before compiling, so "/pat0/" yields the regex text pat0.
        assertTrue(patterns.contains("pat0"));
        assertTrue(patterns.contains("pat1"));
    }

}
