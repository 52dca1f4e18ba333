package com.calrivia.sdk.feeder.tests.config.criteria;

import com.calrivia.sdk.feeder.config.criteria.EmptyCriteria;
import com.calrivia.sdk.feeder.config.criteria.NotCriteria;

import junit.framework.TestCase;

/**
 * Unit tests for {@link NotCriteria}
 */
public class TestNotCriteria extends TestCase {
    /**
     * Test that not-ing an inner criteria works as expected.
     */
    public void testNot() {
        EmptyCriteria ec = new EmptyCriteria();

        NotCriteria nc = new NotCriteria(ec);

        // The result of the inner criteria is inverted. The empty string matches EmptyCriteria, so
        // it fails here, and the reverse holds for non-empty text.
        assertFalse(nc.matches(""));
        assertTrue(nc.matches("text"));
    }
}
