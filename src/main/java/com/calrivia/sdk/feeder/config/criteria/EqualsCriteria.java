package com.calrivia.sdk.feeder.config.criteria;

import org.apache.commons.lang3.StringUtils;

/**
 * This criteria implements an equals comparison. It will compare the two values using a double epsilon
 * to allow for floating point imprecision.
 *
 */
public class EqualsCriteria implements Criteria {

	private final double rhs;

	public EqualsCriteria( double value) {
		rhs = value;
	}

	@Override
	public boolean matches( String value) {
		// Empty, null or non-numeric values never match, so a "not =" criteria matches them.
		if( StringUtils.isEmpty( value))
			return false;

		try {
			double a = Double.parseDouble( value);

			// Relative tolerance of 1e-6 of the larger magnitude. The exact check first avoids 0/0
			// when both are zero. 1000000 vs 1000000.5 gives about 5e-7, so it matches.
			return a == rhs || Math.abs( a - rhs) / Math.max( Math.abs( a), Math.abs( rhs)) < 0.000001;
		}
		catch( NumberFormatException nfe) {
			return false;
		}
	}

	@Override
	public String explain( String value) {
		return String.format( "%s eq %f = %b", value, rhs, matches( value));
	}

}
