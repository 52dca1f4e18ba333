package com.calrivia.sdk.feeder.config.criteria;

/**
 * This interface describes what is needed to be considered a criteria for a rule. Each rule will have one or more
 * criteria which will be evaluated when considering what an entry will be transformed into.
 *
 */
public interface Criteria {

	/**
	 * Check if the given value matches the current criteria
	 * @param value the value to check for a match against
	 * @return whether there is a match or not
	 */
	public boolean matches( String value);

	/**
	 * Explain whether and how something matches the criteria
	 * @param value the value to be checked
	 * @return the string explaining how the value matched (or not)
	 */
	public String explain( String value);
}
