/*
 * Pins down StringUtils behaviour for blank checks, integer parsing with a default, and joining
 * with a separator.
 */
package com.calrivia.sdk.feeder.tests.utils;

import com.calrivia.sdk.feeder.utils.StringUtils;

import junit.framework.TestCase;

public class TestStringUtils extends TestCase {
    public void testIsEmpty() {
        assertTrue("Expected true for the empty string",
                StringUtils.isEmpty(""));

        // Whitespace-only text, including tabs and line breaks, counts as empty.
        assertTrue("Expected true for whitespace only string",
                StringUtils.isEmpty(" \t\n\r"));

        assertFalse("Expected false for non-empty string",
                StringUtils.isEmpty("non-empty"));
    }

    public void testToInteger() {
        assertEquals("Expected actual value not default value",
                100,
                StringUtils.toInteger("100", 1));

        // An unparsable string yields the given default instead of an exception.
        assertEquals("Expected default value for unparsable string",
                1,
                StringUtils.toInteger("FIBBLE", 1));
    }

    public void testJoinNull() {
        assertNull("Expected null return for null argument to StringUtils#join",
                StringUtils.join(",", (String[])null));
    }

    public void testJoinDefaultSeparator() {
        // A null separator falls back to a comma.
        assertEquals("a,b",
                StringUtils.join(null, "a", "b"));
    }

    public void testJoinEmptyArray() {
        // Joining no values gives null, not an empty string, the same as a null array.
        assertNull(StringUtils.join(","));
    }

    public void testSingleJoinArg() {
        assertEquals("a", StringUtils.join(",", "a"));
    }

    public void testFullJoin() {
        assertEquals(
            "a,b,c,d,e",
            StringUtils.join(",", "a", "b", "c", "d", "e")
        );
    }

    public void testJoinKeepsEmptyValues() {
        // Empty values are kept, so the two empty strings before c still produce their separators.
        assertEquals(",,c", StringUtils.join(",", "", "", "c"));
    }
}
