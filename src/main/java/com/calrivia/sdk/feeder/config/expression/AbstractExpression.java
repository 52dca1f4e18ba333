/*
 * Gives expressions a shared split of "prefix.args" text at the first dot, so "file.a.b" becomes
 * ["file", "a.b"]; empty text or text without a dot throws IllegalArgumentException.
 */
package com.calrivia.sdk.feeder.config.expression;

import com.calrivia.sdk.feeder.utils.StringUtils;

public abstract class AbstractExpression implements Expression {

	protected String[] split(String value) {
		if( StringUtils.isEmpty( value))
			throw new IllegalArgumentException( "Null or empty value");

		if( value.indexOf('.') == -1)
			throw new IllegalArgumentException( "Invalid value parameter: cannot determine prefix");

		String[] parts = value.split("\\.", 2);
		if( parts.length != 2)
			throw new IllegalArgumentException( "Cannot determine args for prefix");

		return parts;
	}

}
