package com.calrivia.sdk.feeder.config.criteria;

import org.apache.commons.lang3.StringUtils;

/**
 * This criteria matches a value if it is less than the "less than" matched value. If the value is not a valid
 * floating point number then it will not match.
 *
 */
public class LessThanCriteria implements Criteria {

	private final double rhs;

	public LessThanCriteria( double value) {
		this.rhs = value;
	}

	@Override
	public boolean matches( String value) {
		// Empty, null or non-numeric values never match, so a "not <" criteria matches them. "NaN"
		// parses but never compares less.
		if( StringUtils.isEmpty( value))
			return false;

		try {
			return Double.parseDouble( value) < rhs;
		}
		catch( NumberFormatException nfe) {
			return false;
		}
	}

	@Override
	public String explain( String value) {
		return String.format( "%s lt %f = %b", value, rhs, matches( value));
	}

}
