/*
 * Checks that each Assert helper throws IllegalArgumentException on bad input and stays silent on
 * good input, and that its message variant uses the given text as the exception message. Each case
 * wraps the call in try, and a call that should fail is followed by fail(). The
 * AssertionFailedError from fail() is not an IllegalArgumentException, so it escapes the catch and
 * fails the test.
 */
package com.calrivia.sdk.feeder.tests.utils;

import com.calrivia.sdk.feeder.utils.Assert;

import junit.framework.TestCase;

public class TestAssert extends TestCase {
    public void testNotNull() {
        try{
            Assert.notNull(new Object());
        }catch (IllegalArgumentException iae) {
            fail("Unexpected exception thrown testing for non-null object");
        }

        try{
            Assert.notNull(null);
            fail("Expected IllegalArgumentException for null parameter");
        }catch (IllegalArgumentException iae) {
            // EXPECTED
        }
    }

    public void testNotNullWithMessage() {
        try{
            Assert.notNull(null,"Error");
            fail("Unexpected exception thrown testing for non-null object");
        }catch (IllegalArgumentException iae) {
            assertNotNull(iae.getMessage());
            // The message passed in must come back unchanged as the exception message.
            assertEquals("Unexpected error message on exception","Error",iae.getMessage());
        }
    }

    public void testNotEmpty() {
        try{
            Assert.notEmpty("Non-empty string");
        }catch (IllegalArgumentException iae) {
            fail("Unexpected exception thrown for Assert#notEmpty()");
        }

        try{
            // Both null and the empty string must be rejected.
            Assert.notEmpty(null);
            fail("Excepted IllegalArgumentException for Assert#notEmpty(null)");
        }catch (IllegalArgumentException iae) {
            // EXPECTED
        }

        try{
            Assert.notEmpty("");
            fail("Excepted IllegalArgumentException for Assert#notEmpty(\"\")");
        }catch (IllegalArgumentException iae) {
            // EXPECTED
        }
    }

    public void testNotEmptyWithMessage() {
        try{
            Assert.notEmpty(null,"Error");
            fail("Excepted IllegalArgumentException for Assert#notEmpty(null)");
        }catch (IllegalArgumentException iae) {
            assertNotNull(iae.getMessage());
            assertEquals("Unexpected error message on exception","Error",iae.getMessage());
        }
    }

    public void testIsCharset() {
        try{
            Assert.isCharset("UTF-8");
        }catch (IllegalArgumentException iae) {
            fail("Unexpected expcetion for supported charset");
        }

        try{
            // A name that is not a legal charset name must be rejected.
            Assert.isCharset("@[]{}+");
            fail("Expected exception for invalid charset name");
        }catch (IllegalArgumentException iae) {
            // EXPECTED
        }

        try{
            // A well-formed name that the JVM does not support is rejected as well.
            Assert.isCharset("UTF-1024");
            fail("Expected exception for unsupported charset name");
        }catch (IllegalArgumentException iae) {
            // EXPECTED
        }
    }

    public void testIsCharsetWithMessage() {
        try{
            // A null charset name must be rejected, with the given message.
            Assert.isCharset(null,"Error");
            fail("Excepted IllegalArgumentException for Assert#notEmpty(null)");
        }catch (IllegalArgumentException iae) {
            assertNotNull(iae.getMessage());
            assertEquals("Unexpected error message on exception","Error",iae.getMessage());
        }
    }

    public void testIsGreaterThan() {
        try{
            // greaterThan requires the first argument to be strictly greater than the second: 1
            // over 0 passes, 0 against 1 fails, and 1 against 1 fails because equality is not
            // enough.
            Assert.greaterThan(1,0);
        }catch (IllegalArgumentException iae) {
            fail("Unexpected expcetion for correct bound");
        }

        try{
            Assert.greaterThan(0,1);
            fail("Expected exception for less than value");
        }catch (IllegalArgumentException iae) {
            // EXPECTED
        }

        try{
            Assert.greaterThan(1,1);
            fail("Expected exception for equals value");
        }catch (IllegalArgumentException iae) {
            // EXPECTED
        }
    }

    public void testIsGreaterThanWithMessage() {
        try{
            // The message variant follows the same rule, so 0 against 1 throws with the given
            // text.
            Assert.greaterThan(0,1,"Error");
            fail("Excepted IllegalArgumentException for Assert#notEmpty(null)");
        }catch (IllegalArgumentException iae) {
            assertNotNull(iae.getMessage());
            assertEquals("Unexpected error message on exception","Error",iae.getMessage());
        }
    }
}
