package com.calrivia.sdk.feeder.config.criteria;

/**
 * This criteria negates the criteria it wraps: it matches a value exactly when the wrapped criteria does not.
 *
 */
public class NotCriteria implements Criteria {

	private final Criteria criteria;

	public NotCriteria( Criteria criteria) {
		this.criteria = criteria;
	}

	@Override
	public boolean matches( String value) {
		return !criteria.matches( value);
	}

	@Override
	public String explain( String value) {
		return String.format( "not (%s) = %b", criteria.explain( value), matches( value));
	}

}
