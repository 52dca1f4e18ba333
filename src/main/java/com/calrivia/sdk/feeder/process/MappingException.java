package com.calrivia.sdk.feeder.process;

/**
 * Thrown when an entry cannot be mapped to an item.
 */
public class MappingException extends Exception {

	public MappingException(String message) {
		super(message);
	}
}
