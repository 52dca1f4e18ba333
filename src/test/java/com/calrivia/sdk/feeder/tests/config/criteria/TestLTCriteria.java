package com.calrivia.sdk.feeder.tests.config.criteria;

import com.calrivia.sdk.feeder.config.criteria.LessThanCriteria;

import junit.framework.TestCase;

/**
 * Unit tests for {@link LessThanCriteria}
 */
public class TestLTCriteria extends TestCase {
    /**
     * Test that if value is null, then evaluation returns false.
     */
    public void testNull() {
        LessThanCriteria ec = new LessThanCriteria(10.0d);

        // A null value yields false rather than an exception.
        assertFalse(ec.matches(null));
    }

    /**
     * Test that if value is empty string, then evaluation returns false.
     */
    public void testEmpty() {
        LessThanCriteria ec = new LessThanCriteria(10.0d);

        assertFalse(ec.matches(""));
    }

    /**
     * Test that if value is non-number, then evaluation returns false.
     */
    public void testNonNumber() {
        LessThanCriteria ec = new LessThanCriteria(10.0d);

        // Non-numeric text yields false rather than an exception.
        assertFalse(ec.matches("String"));
    }

    /**
     * Test that if value is equal to reference, then evaluation returns false.
     */
    public void testExactNumber() {
        LessThanCriteria ec = new LessThanCriteria(10.0d);

        // The comparison is strict: a value equal to the reference, 10 against 10.0, does not
        // match.
        assertFalse(ec.matches("10"));
    }

    /**
     * Test that if value is less than reference, then evaluation returns true.
     */
    public void testLTNumber() {
        LessThanCriteria ec = new LessThanCriteria(10.0d);

        // With a reference of 10, only values below it match. 9 passes, and 11 below fails.
        assertTrue(ec.matches("9"));
    }

    /**
     * Test that if value is greater than reference, then evaluation returns false.
     */
    public void testGTNumber() {
        LessThanCriteria ec = new LessThanCriteria(10.0d);

        assertFalse(ec.matches("11"));
    }
}
