package com.calrivia.sdk.feeder.tests.config.criteria;

import com.calrivia.sdk.feeder.config.criteria.EmptyCriteria;

import junit.framework.TestCase;

/**
 * Unit tests for {@link EmptyCriteria}
 */
public class TestEmptyCriteria extends TestCase {
    /**
     * Test that if value is null, then evaluation returns false.
     */
    public void testNull() {
        EmptyCriteria ec = new EmptyCriteria();

        // Null does not count as empty. Only the empty string matches.
        assertFalse(ec.matches(null));
    }

    /**
     * Test that if value is empty string, then evaluation returns true.
     */
    public void testEmpty() {
        EmptyCriteria ec = new EmptyCriteria();

        assertTrue(ec.matches(""));
    }

    /**
     * Test that if value is not empty string, then evaluation returns false.
     */
    public void testNonEmpty() {
        EmptyCriteria ec = new EmptyCriteria();

        // Any non-empty text fails, including text that is not whitespace.
        assertFalse(ec.matches("A string"));
    }
}
