/*
 * Checks IOUtils.close with a mocked Closeable: it closes once, ignores null and swallows an
 * IOException thrown by close.
 */
package com.calrivia.sdk.feeder.tests.utils;

import com.calrivia.sdk.feeder.utils.IOUtils;

import java.io.Closeable;
import java.io.IOException;

import junit.framework.TestCase;

import org.mockito.Mockito;

/**
 * Test case for the IOUtils helper class.
 */
public class TestIOUtils extends TestCase {

    public TestIOUtils(String name) {
        super(name);
    }

    public void testClose() throws Exception {
        Closeable c = Mockito.mock(Closeable.class);

        IOUtils.close(c);

        // only() requires close to be the sole call made on the mock, exactly once.
        Mockito.verify(c, Mockito.only()).close();
    }

    public void testCloseNull() {
        try {
            // The cast fixes the argument type to Closeable for the null literal.
            IOUtils.close((Closeable) null);
        } catch (Exception e) {
            fail("Unexpected exception thrown passing null reference to IOUtils.close()");
        }
    }

    public void testCloseWithException() throws Exception {
        Closeable c = Mockito.mock(Closeable.class);

        // The mock throws on close so the test can prove the IOException does not escape.
        Mockito.doThrow(new IOException("IO Error")).when(c).close();

        try {
            IOUtils.close(c);
        } catch (Exception e) {
            fail("Unexpected exception thrown when closing Closeable - IOExceptions should be swallowed");
        }
    }
}
