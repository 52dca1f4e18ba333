package com.calrivia.sdk.feeder.process;

/**
 * Thrown when an entry has no value for a mapping every item needs (the sku or the name); the entry is skipped.
 */
public class MissingMappingException extends MappingException {

	public MissingMappingException(String message) {
		super(message);
	}
}
