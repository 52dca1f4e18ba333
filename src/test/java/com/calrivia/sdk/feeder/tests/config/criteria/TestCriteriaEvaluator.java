/*
 * Checks how CriteriaEvaluator combines two matchers against one Entry holding name and sku
 * values. Each matcher pairs an EmptyCriteria with a FileExpression over file.name or file.sku.
 * Every test builds the same CSV file type and matchers, and varies only the boolean passed to the
 * evaluator and whether the values are empty. It then asserts the result of evaluate. With true,
 * two empty values give true and two non-empty values give false. With false, the result is true
 * when both or only one value is empty, and false when neither is.
 */
package com.calrivia.sdk.feeder.tests.config.criteria;

import com.calrivia.sdk.feeder.config.FileType;
import com.calrivia.sdk.feeder.config.criteria.CriteriaEvaluator;
import com.calrivia.sdk.feeder.config.criteria.CriteriaMatcher;
import com.calrivia.sdk.feeder.config.criteria.EmptyCriteria;
import com.calrivia.sdk.feeder.config.expression.FileExpression;
import com.calrivia.sdk.feeder.process.format.Entry;
import com.calrivia.sdk.feeder.process.format.Value;
import com.calrivia.sdk.feeder.tests.AbstractTestConfiguration;
import com.calrivia.sdk.feeder.tests.ConfigurationProperties;

import java.util.Arrays;

/**
 * Unit tests for {@link CriteriaEvaluator}
 */
public class TestCriteriaEvaluator extends AbstractTestConfiguration {

    /**
     * Constructor.
     *
     * @throws Exception
     */
    public TestCriteriaEvaluator() throws Exception {
        // The named properties file goes to the base class. createCSVFileType, used by every test,
        // is inherited rather than defined in this class.
        super(new ConfigurationProperties("keyname.configuration.properties"));
    }

    /**
     * Test evaluator when in skip ALL mode and when all columns match.
     *
     * @throws Exception
     */
    public void testAndSkipMatchAllTrue() throws Exception {
        // The file type uses UTF-8 text, a double quote as the quote character and a comma as the
        // separator. Within this test it is used only to build the two FileExpression objects.
        FileType ft = createCSVFileType("UTF-8", 1, "\"", ",");

        // Both matchers use EmptyCriteria, so a column counts as matching only when its value is
        // the empty string. The true flag is the mode under test here.
        CriteriaEvaluator skipper = new CriteriaEvaluator(Arrays.asList(
                new CriteriaMatcher(
                        new EmptyCriteria(),
                        new FileExpression(ft, "file.name")),
                new CriteriaMatcher(
                        new EmptyCriteria(),
                        new FileExpression(ft, "file.sku"))),
                true);

        // Both values are empty strings, so each EmptyCriteria matches and evaluate returns true
        // under the true flag.
        Entry entry = new Entry(0, Arrays.asList(
                new Value(0, "name", ""),
                new Value(0, "sku", "")));

        assertTrue(skipper.evaluate(entry));
    }

    /**
     * Test evaluator when in skip ALL mode and when not all columns match.
     *
     * @throws Exception
     */
    public void testAndSkipMatchAllFalse() throws Exception {
        FileType ft = createCSVFileType("UTF-8", 1, "\"", ",");

        CriteriaEvaluator skipper = new CriteriaEvaluator(Arrays.asList(
                new CriteriaMatcher(
                        new EmptyCriteria(),
                        new FileExpression(ft, "file.name")),
                new CriteriaMatcher(
                        new EmptyCriteria(),
                        new FileExpression(ft, "file.sku"))),
                true);

        // Neither value is empty, so no matcher matches and the evaluator built with true returns
        // false.
        Entry entry = new Entry(0, Arrays.asList(
                new Value(0, "name", "name"),
                new Value(0, "sku", "sku")));

        assertFalse(skipper.evaluate(entry));
    }

    /**
     * Test evaluator when in skip ANY mode and when all columns match.
     *
     * @throws Exception
     */
    public void testAndSkipMatchAnyTrue() throws Exception {
        FileType ft = createCSVFileType("UTF-8", 1, "\"", ",");

        // These are the same matchers as above, but false selects the mode in which one matching
        // column is enough, as the remaining tests show.
        CriteriaEvaluator skipper = new CriteriaEvaluator(Arrays.asList(
                new CriteriaMatcher(
                        new EmptyCriteria(),
                        new FileExpression(ft, "file.name")),
                new CriteriaMatcher(
                        new EmptyCriteria(),
                        new FileExpression(ft, "file.sku"))),
                false);

        Entry entry = new Entry(0, Arrays.asList(
                new Value(0, "name", ""),
                new Value(0, "sku", "")));

        assertTrue(skipper.evaluate(entry));
    }

    /**
     * Test evaluator when in skip ANY mode and when no columns match.
     *
     * @throws Exception
     */
    public void testAndSkipMatchAnyFalse() throws Exception {
        FileType ft = createCSVFileType("UTF-8", 1, "\"", ",");

        CriteriaEvaluator skipper = new CriteriaEvaluator(Arrays.asList(
                new CriteriaMatcher(
                        new EmptyCriteria(),
                        new FileExpression(ft, "file.name")),
                new CriteriaMatcher(
                        new EmptyCriteria(),
                        new FileExpression(ft, "file.sku"))),
                false);

        // With both values non-empty, no EmptyCriteria matches, so even this mode returns false.
        Entry entry = new Entry(0, Arrays.asList(
                new Value(0, "name", "name"),
                new Value(0, "sku", "sku")));

        assertFalse(skipper.evaluate(entry));
    }

    /**
     * Test evaluator when in skip ANY mode and when not all columns match.
     *
     * @throws Exception
     */
    public void testAndSkipMatchAnyTF() throws Exception {
        FileType ft = createCSVFileType("UTF-8", 1, "\"", ",");

        CriteriaEvaluator skipper = new CriteriaEvaluator(Arrays.asList(
                new CriteriaMatcher(
                        new EmptyCriteria(),
                        new FileExpression(ft, "file.name")),
                new CriteriaMatcher(
                        new EmptyCriteria(),
                        new FileExpression(ft, "file.sku"))),
                false);

        // Only sku is empty, which is one match out of two. Under the false flag that is enough
        // for evaluate to return true.
        Entry entry = new Entry(0, Arrays.asList(
                new Value(0, "name", "name"),
                new Value(0, "sku", "")));

        assertTrue(skipper.evaluate(entry));
    }
}
