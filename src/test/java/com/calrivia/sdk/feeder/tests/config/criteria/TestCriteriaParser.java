/*
 * Feeds CriteriaParser.parse one string per test and checks which Criteria type comes back, and
 * for match lists, what it holds. Quoted strings become exact values of a MatchCriteria, and
 * slash-delimited text becomes its compiled patterns; a trailing i adds the case-insensitive flag.
 * The two kinds may be mixed in one comma-separated list, with spaces and a trailing comma
 * allowed. A leading >, < or = followed by a number gives the comparison criteria. The word empty
 * gives EmptyCriteria, a not prefix gives NotCriteria, and surrounding whitespace is ignored.
 */
package com.calrivia.sdk.feeder.tests.config.criteria;

import com.calrivia.sdk.feeder.config.criteria.Criteria;
import com.calrivia.sdk.feeder.config.criteria.CriteriaParser;
import com.calrivia.sdk.feeder.config.criteria.EmptyCriteria;
import com.calrivia.sdk.feeder.config.criteria.EqualsCriteria;
import com.calrivia.sdk.feeder.config.criteria.GreaterThanCriteria;
import com.calrivia.sdk.feeder.config.criteria.LessThanCriteria;
import com.calrivia.sdk.feeder.config.criteria.MatchCriteria;
import com.calrivia.sdk.feeder.config.criteria.NotCriteria;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import junit.framework.TestCase;

/**
 * {@link CriteriaParser} tests
 */
public class TestCriteriaParser extends TestCase {
    /**
     * Test parsing exact values.
     *
     * @throws Exception
     */
    public void testParseValues() throws Exception {
        CriteriaParser cp = new CriteriaParser();
        // The spaces before the first comma and the trailing comma must not add entries. The size
        // checks below require exactly two exacts and no patterns.
        Criteria critter = cp.parse("\"val0\"   , \"val1\",");

        assertTrue(critter instanceof MatchCriteria);

        MatchCriteria mc = (MatchCriteria) critter;

        assertEquals(2, mc.getExacts().size());
        assertTrue(mc.getExacts().contains("val0"));
        assertTrue(mc.getExacts().contains("val1"));
        assertEquals(0, mc.getPatterns().size());
    }

    public void testParseRegex() throws Exception {
        CriteriaParser cp = new CriteriaParser();
        // The slashes delimit each pattern and are not part of it, so pattern() yields reg0 and
        // reg1.
        Criteria critter = cp.parse("/reg0/   , /reg1/,");

        assertTrue(critter instanceof MatchCriteria);

        MatchCriteria mc = (MatchCriteria) critter;

        assertEquals(2, mc.getPatterns().size());

        // Pattern sources are collected into a set, so the checks do not depend on the order in
        // which getPatterns returns them.
        Set<String> patterns = new HashSet<>();
        for (Pattern pattern : mc.getPatterns()) {
            patterns.add(pattern.pattern());
        }
        assertTrue(patterns.contains("reg0"));
        assertTrue(patterns.contains("reg1"));
        assertEquals(0, mc.getExacts().size());
    }

    public void testParseCaseInsensitiveRegex() throws Exception {
        CriteriaParser cp = new CriteriaParser();
        // The i after the closing slash must set Pattern.CASE_INSENSITIVE on each compiled pattern
        // while leaving its source text unchanged.
        Criteria critter = cp.parse("/reg0/i   , /reg1/i,");

        assertTrue(critter instanceof MatchCriteria);

        MatchCriteria mc = (MatchCriteria) critter;

        assertEquals(2, mc.getPatterns().size());

        Set<String> patterns = new HashSet<>();
        for (Pattern pattern : mc.getPatterns()) {
            // Masking with the flag tests that one bit alone, so the assertion holds whatever
            // other flag bits are set.
            assertTrue((pattern.flags() & Pattern.CASE_INSENSITIVE) == Pattern.CASE_INSENSITIVE);
            patterns.add(pattern.pattern());
        }
        assertTrue(patterns.contains("reg0"));
        assertTrue(patterns.contains("reg1"));
        assertEquals(0, mc.getExacts().size());
    }

    public void testParseRegexAndValues() throws Exception {
        CriteriaParser cp = new CriteriaParser();
        // One pattern and one quoted value in the same list must be split into the two
        // collections, one entry each.
        Criteria critter = cp.parse("/reg0/   , \"val1\",");

        assertTrue(critter instanceof MatchCriteria);

        MatchCriteria mc = (MatchCriteria) critter;

        assertEquals(1, mc.getPatterns().size());
        Set<String> patterns = new HashSet<>();
        for (Pattern pattern : mc.getPatterns()) {
            patterns.add(pattern.pattern());
        }
        assertTrue(patterns.contains("reg0"));
        assertEquals(1, mc.getExacts().size());
        assertTrue(mc.getExacts().contains("val1"));
    }

    public void testParseGT() throws Exception {
        CriteriaParser cp = new CriteriaParser();
        // Only the returned type is checked; the number 10 itself is not inspected.
        Criteria critter = cp.parse("> 10");

        assertTrue(critter instanceof GreaterThanCriteria);
    }

    public void testParseLT() throws Exception {
        CriteriaParser cp = new CriteriaParser();
        Criteria critter = cp.parse("< 10");

        assertTrue(critter instanceof LessThanCriteria);
    }

    public void testParseEq() throws Exception {
        CriteriaParser cp = new CriteriaParser();
        Criteria critter = cp.parse("= 10");

        assertTrue(critter instanceof EqualsCriteria);
    }

    public void testParseEmpty() throws Exception {
        CriteriaParser cp = new CriteriaParser();
        Criteria critter = cp.parse("empty");

        assertTrue(critter instanceof EmptyCriteria);
    }

    public void testParseNot() throws Exception {
        CriteriaParser cp = new CriteriaParser();
        // The not keyword wraps whatever follows it, and only the outer NotCriteria type is
        // asserted.
        Criteria critter = cp.parse("not empty");

        assertTrue(critter instanceof NotCriteria);
    }

    public void testWSHeadAndTail() throws Exception {
        CriteriaParser cp = new CriteriaParser();
        // Spaces on both sides of the keyword must not stop it from being read as empty.
        Criteria critter = cp.parse(" empty ");

        assertTrue(critter instanceof EmptyCriteria);
    }
}
