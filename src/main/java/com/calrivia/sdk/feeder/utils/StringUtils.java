package com.calrivia.sdk.feeder.utils;

import java.util.List;

/**
 * String helpers used across the feeder.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * Tests whether the given string is {@code null}, empty or whitespace only.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Leading and trailing whitespace is ignored, so " 12 " counts; values outside the int range,
     * such as "3000000000", do not, although isLong accepts them.
     */
    public static boolean isInteger(String s) {
        if (isEmpty(s))
            return false;
        try {
            Integer.parseInt(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isLong(String s) {
        if (isEmpty(s))
            return false;
        try {
            Long.parseLong(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Returns the given string as an int, or {@code defaultValue} if it is not one.
     */
    public static int toInteger(String s, int defaultValue) {
        // Null, blank and out-of-range input all give defaultValue; no parse exception escapes.
        return isInteger(s) ? Integer.parseInt(s.trim()) : defaultValue;
    }

    /**
     * Returns the given string as a long, or {@code defaultValue} if it is not one.
     */
    public static long toLong(String s, long defaultValue) {
        return isLong(s) ? Long.parseLong(s.trim()) : defaultValue;
    }

    /**
     * Joins the values with the separator ("," if {@code null}); returns {@code null} for {@code null} or no values.
     */
    public static String join(String separator, String... values) {
        // A null or empty list also gives null, not "".
        if (values == null || values.length == 0)
            return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0)
                sb.append(separator == null ? "," : separator);
            // A null element is appended as the text "null"; join(null, "a", "b") gives "a,b".
            sb.append(values[i]);
        }
        return sb.toString();
    }

    /**
     * As {@link #join(String, String...)}, for a list of values.
     */
    public static String join(String separator, List<String> values) {
        return values == null ? null : join(separator, values.toArray(new String[values.size()]));
    }
}
