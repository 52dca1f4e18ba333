package com.calrivia.sdk.feeder.utils;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

/**
 * Pre-/Post condition checking source.
 */
public final class Assert {
    private Assert() {
    }

    /**
     * Tests if the given object is {@code null} or not.
     *
     * @param object object to test.
     * @throws IllegalArgumentException iff {@code object == null}
     */
    public static void notNull(Object object) {
        // A null message makes the two-argument overload fall back to its default text.
        notNull(object, null);
    }

    /**
     * Tests if the given object is {@code null} or not and throws exception with the given message if object is {@code null}.
     *
     * @param object           object to test.
     * @param exceptionMessage message of the exception to throw iff {@code object == null}
     * @throws IllegalArgumentException iff {@code object == null}
     */
    public static void notNull(Object object, String exceptionMessage) {
        if (object == null)
            throw new IllegalArgumentException(exceptionMessage == null ? "Null object reference" : exceptionMessage);
    }

    /**
     * Tests if the given string is {@code null} or empty.
     *
     * @param s string to test
     * @throws IllegalArgumentException iff {@code s == null || s.isEmpty()}
     */
    public static void notEmpty(String s) {
        notEmpty(s, null);
    }

    /**
     * Tests if the given string is {@code null} or empty
     *
     * @param s                string to test
     * @param exceptionMessage message of the exception to throw iff {@code s == null || s.isEmpty()}
     * @throws IllegalArgumentException iff {@code s == null || s.isEmpty()}
     */
    public static void notEmpty(String s, String exceptionMessage) {
        if (StringUtils.isEmpty(s))
            throw new IllegalArgumentException(exceptionMessage == null ? "Empty string - was null or empty" : exceptionMessage);
    }

    /**
     * Throws IllegalArgumentException if the name is null, empty, syntactically illegal or not
     * supported by this JVM.
     */
    public static void isCharset(String charsetName) {
        isCharset(charsetName, null);
    }

    /**
     * A non-null message replaces all three default messages, so the text then no longer shows
     * which check failed.
     */
    public static void isCharset(String charsetName, String exceptionMessage) {
        // Runs first so a null or empty name gets the empty-name message instead of reaching
        // Charset.forName.
        notEmpty(charsetName, exceptionMessage == null ? "Charset name was empty or null" : exceptionMessage);
        try {
            // The returned Charset is discarded; the call is made only for the exceptions it
            // throws.
            Charset.forName(charsetName);
        } catch (IllegalCharsetNameException e) {
            throw new IllegalArgumentException(exceptionMessage == null ? "The given charset name is not valid" : exceptionMessage);
        } catch (UnsupportedCharsetException e) {
            throw new IllegalArgumentException(exceptionMessage == null ? "The iven charset is not supported" : exceptionMessage);
        }
    }


    /**
     * Tests if the given integer {@code toTest} is > {@code bound}
     *
     * @param toTest the value to test
     * @param bound  the lower bound - exclusive
     * @throws IllegalArgumentException iff {@code toTest <= bound}
     */
    public static void greaterThan(int toTest, int bound) {
        greaterThan(toTest, bound, null);
    }

    /**
     * Tests if the given integer {@code toTest} is > {@code bound}
     *
     * @param toTest           the value to test
     * @param bound            the lower bound - exclusive
     * @param exceptionMessage message of the exception to throw iff {@code toTest <= bound}
     * @throws IllegalArgumentException iff {@code toTest <= bound}
     */
    public static void greaterThan(int toTest, int bound, String exceptionMessage) {
        // The bound is exclusive: greaterThan(0, 0) throws and greaterThan(1, 0) passes, so bound
        // 0 requires a positive value.
        if (toTest <= bound) {
            throw new IllegalArgumentException(exceptionMessage == null ? "Value <= bound" : exceptionMessage);
        }
    }
}
