/*
 * Checks that MissingPropertyException keeps the property name passed to its constructor and
 * includes that name in getMessage; each test builds its own exception, so no state is shared.
 */
package com.calrivia.sdk.feeder.tests.config;

import com.calrivia.sdk.feeder.config.MissingPropertyException;

import junit.framework.TestCase;

public class TestMissingPropertyException extends TestCase {

    public void testPropertyNameAdded() {
        MissingPropertyException mpe = new MissingPropertyException("property");
        
        assertNotNull("Property name was not added to exception", mpe.getProperty());
        assertEquals("Inccorect property name set on exception", "property", mpe.getProperty());
    }
    public void testGetMessage() {
        MissingPropertyException mpe = new MissingPropertyException("property");
        
        assertTrue("Exception message does not contain property name", 
            mpe.getMessage().contains("property"));
    }

}
