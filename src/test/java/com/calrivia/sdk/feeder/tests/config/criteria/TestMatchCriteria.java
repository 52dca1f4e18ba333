/*
 * Builds MatchCriteria directly from a list of exact strings and a list of compiled patterns. It
 * checks that matches returns true when the text equals an exact value or fits a pattern, and
 * false for null or any other text.
 */
package com.calrivia.sdk.feeder.tests.config.criteria;

import com.calrivia.sdk.feeder.config.criteria.MatchCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import junit.framework.TestCase;

/**
 * Unit tests for {@link MatchCriteria}
 */
public class TestMatchCriteria extends TestCase {
    /**
     * Tests matching text against patterns.
     */
    public void testPatternMatch() {
        MatchCriteria mc = new MatchCriteria(
                new ArrayList<>(),
                Arrays.asList(Pattern.compile("\\d+"), Pattern.compile("a+")));

        assertTrue(mc.matches("10"));
        assertTrue(mc.matches("aaaaaa"));
        assertFalse(mc.matches("bbb"));
    }

    /**
     * Tests matching text against exact values.
     */
    public void testExactMatches() {
        MatchCriteria mc = new MatchCriteria(
                Arrays.asList("val0", "val1"),
                new ArrayList<>());

        assertTrue(mc.matches("val0"));
        assertTrue(mc.matches("val1"));
        assertFalse(mc.matches("val2"));

    }

    /**
     * Tests matching null text value.
     */
    public void testNullValue() {
        // With both lists empty, a null value returns false rather than throwing.
        MatchCriteria mc = new MatchCriteria(new ArrayList<>(), new ArrayList<>());

        assertFalse(mc.matches(null));
    }

    public void testPatternAndExacts() {
        // aaaaaa is only an exact value. So aaaaa, one a shorter, fails both the exact list and
        // the digits-only pattern, while 10 passes through the pattern.
        MatchCriteria mc = new MatchCriteria(
                Arrays.asList("aaaaaa"),
                Arrays.asList(Pattern.compile("\\d+")));

        assertTrue(mc.matches("10"));
        assertTrue(mc.matches("aaaaaa"));
        assertFalse(mc.matches("aaaaa"));
        assertFalse(mc.matches("bbb"));

    }
}
