/*
 * Holds the text after the first dot of a "constant." expression, so "constant.yes" always
 * evaluates to "yes" whatever entry, left-hand side or output is passed.
 */
package com.calrivia.sdk.feeder.config.expression;

import com.calrivia.sdk.feeder.process.format.Entry;

public class ConstantExpression extends AbstractExpression {

	private static final String CONSTANT = "constant";

	private final String value;

	public ConstantExpression( String value) {
		this.value = split( value)[1];
	}

	@Override
	public String evaluate( String lhs, Entry entry, String output) {
		return value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return new StringBuilder("Constant Expression [value='")
			.append( value)
			.append("']")
			.toString();
	}

	/**
	 * Only the trimmed prefix is checked here; the dot is enforced later by split in the
	 * constructor.
	 */
	public static boolean canHandle( String rhs) {
		return (rhs != null && rhs.trim().length() > 0 && rhs.trim().startsWith( CONSTANT));
	}
}
