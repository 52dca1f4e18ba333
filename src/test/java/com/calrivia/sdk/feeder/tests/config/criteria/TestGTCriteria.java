package com.calrivia.sdk.feeder.tests.config.criteria;

import com.calrivia.sdk.feeder.config.criteria.GreaterThanCriteria;

import junit.framework.TestCase;

/**
 * Unit tests for {@link GreaterThanCriteria}
 */
public class TestGTCriteria extends TestCase {
    /**
     * Test that if value is null, then evaluation returns false.
     */
    public void testNull() {
        GreaterThanCriteria ec = new GreaterThanCriteria(10.0d);

        // A null value yields false rather than an exception.
        assertFalse(ec.matches(null));
    }

    /**
     * Test that if value is empty string, then evaluation returns false.
     */
    public void testEmpty() {
        GreaterThanCriteria ec = new GreaterThanCriteria(10.0d);

        assertFalse(ec.matches(""));
    }

    /**
     * Test that if value is non-number, then evaluation returns false.
     */
    public void testNonNumber() {
        GreaterThanCriteria ec = new GreaterThanCriteria(10.0d);

        // Non-numeric text yields false rather than an exception.
        assertFalse(ec.matches("String"));
    }

    /**
     * Test that if value is equal to reference, then evaluation returns false.
     */
    public void testExactNumber() {
        GreaterThanCriteria ec = new GreaterThanCriteria(10.0d);

        // The comparison is strict: a value equal to the reference, 10 against 10.0, does not
        // match.
        assertFalse(ec.matches("10"));
    }

    /**
     * Test that if value is less than reference, then evaluation returns false.
     */
    public void testLTNumber() {
        GreaterThanCriteria ec = new GreaterThanCriteria(10.0d);

        // With a reference of 10, only values above it match. 9 fails, and 11 below passes.
        assertFalse(ec.matches("9"));
    }

    /**
     * Test that if value is greater than reference, then evaluation returns true.
     */
    public void testGTNumber() {
        GreaterThanCriteria ec = new GreaterThanCriteria(10.0d);

        assertTrue(ec.matches("11"));
    }
}
