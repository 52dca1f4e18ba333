package com.calrivia.sdk.feeder.config.expression;

import com.calrivia.sdk.feeder.process.format.Entry;

/**
 * Represents an expression, e.g. a value to be extracted from the origin for a file entry: either a field value by key (in a CSV) or
 * by index (in a CSV, XML or JSON) or an attribute or value (in an XML) or a system specific property or other more advanced operation
 * described by the system.
 *
 */
public interface Expression {

	/**
	 * Evaluate the expression by applying it to the entry and extracting the given output value from it.
	 * @param lhs the lhs the expression was found for
	 * @param entry the entry to look at
	 * @param output the output value expected from the expression applied to the entry
	 * @return the extracted string value for the entry with regards to the expression applied and output value expectation
	 */
	public String evaluate( String lhs, Entry entry, String output);
}
