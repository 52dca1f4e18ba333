/*
 * Builds InvalidPropertyValueException directly through its three-argument constructor and checks
 * that it keeps the property name, the offending value and the expected-message text, and that
 * getMessage includes all three. Each test creates its own instance, so the two tests share no
 * state.
 */
package com.calrivia.sdk.feeder.tests.config;

import com.calrivia.sdk.feeder.config.InvalidPropertyValueException;

import junit.framework.TestCase;

public class TestInvalidPropertyValueException extends TestCase {

	/**
	 * Test all properties are added to exception
	 */
	public void testPropertyNameAndValueAdded() {
		InvalidPropertyValueException ipve = new InvalidPropertyValueException("property", "value", "expected message");
		assertNotNull("Property was not added to exception", ipve.getProperty());
		assertNotNull("Value was not added to exception", ipve.getValue());
		assertNotNull("Expected messages was not added to exception", ipve.getExpectedMessage());
		assertEquals("Incorect property set on exception", "property", ipve.getProperty());
		assertEquals("Incorect value set on exception", "value", ipve.getValue());
		assertEquals("Incorect expected message set on exception", "expected message", ipve.getExpectedMessage());
	}

	/**
	 * Test exception message includes property, value and expected message
	 */
	public void testGetMessage() {
		InvalidPropertyValueException ipve = new InvalidPropertyValueException("property", "value", "expected message");
		// contains checks only fix that each text appears somewhere in the message, not its order
		// or format.
		assertTrue("Exception message does not contain property", ipve.getMessage().contains("property"));
		assertTrue("Exception message does not contain value", ipve.getMessage().contains("value"));
		assertTrue("Exception message does not contain expected message", ipve.getMessage().contains("expected message"));
	}
}
