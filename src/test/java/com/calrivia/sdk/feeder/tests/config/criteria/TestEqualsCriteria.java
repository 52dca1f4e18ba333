package com.calrivia.sdk.feeder.tests.config.criteria;

import com.calrivia.sdk.feeder.config.criteria.EqualsCriteria;

import junit.framework.TestCase;

/**
 * Unit tests for {@link EqualsCriteria}
 */
public class TestEqualsCriteria extends TestCase {
    /**
     * Test that if value is null, then evaluation returns false.
     */
    public void testNull() {
        EqualsCriteria ec = new EqualsCriteria(10.0d);

        // A missing value never matches and does not throw.
        assertFalse(ec.matches(null));
    }

    /**
     * Test that if value is empty string, then evaluation returns false.
     */
    public void testEmpty() {
        EqualsCriteria ec = new EqualsCriteria(10.0d);

        // An empty string is not read as zero. It simply fails to match.
        assertFalse(ec.matches(""));
    }

    /**
     * Test that if value is non-number, then evaluation returns false.
     */
    public void testNonNumber() {
        EqualsCriteria ec = new EqualsCriteria(10.0d);

        // Text that is not a number yields false rather than an exception.
        assertFalse(ec.matches("String"));
    }

    /**
     * Test that if value is equal to reference, then evaluation returns true.
     */
    public void testNumber() {
        EqualsCriteria ec = new EqualsCriteria(10.0d);

        // The integer text 10 equals the reference 10.0, so the comparison is numeric, not
        // textual.
        assertTrue(ec.matches("10"));
    }
}
