/*
 * Matches only a non-null, zero-length string; null is not empty here and is left to NullCriteria.
 */
package com.calrivia.sdk.feeder.config.criteria;

public class EmptyCriteria implements Criteria {

	public EmptyCriteria() {
	}

	@Override
	public boolean matches( String value) {
		return ( value != null && value.length() == 0);
	}

	@Override
	public String explain( String value) {
		return String.format( "%s is empty = %b", value, matches( value));
	}

}
