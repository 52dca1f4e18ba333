/*
 * Reports whether a charset name can be used by this Java runtime, returning false for null or
 * empty names and for invalid or unsupported ones instead of throwing.
 */
package com.calrivia.sdk.feeder.utils;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

public class CharsetUtils {
    private CharsetUtils() {
    }

    public static boolean isCharset(String charsetName) {
        if(StringUtils.isEmpty(charsetName))
            return false;
        try {
            // The looked-up charset is discarded, because only the exceptions matter here.
            Charset.forName(charsetName);
            return true;
        } catch (IllegalCharsetNameException e) {
            return false;
        } catch (UnsupportedCharsetException e) {
            return false;
        }
    }
}
