/*
 * Matches only a null value, so an empty string does not match; explain prints that case as "null
 * is null = true".
 */
package com.calrivia.sdk.feeder.config.criteria;

public class NullCriteria implements Criteria {

	public NullCriteria() {
	}

	@Override
	public boolean matches( String value) {
		return ( value == null);
	}

	@Override
	public String explain( String value) {
		return String.format( "%s is null = %b", value, matches( value));
	}

}
