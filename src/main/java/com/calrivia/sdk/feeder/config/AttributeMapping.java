package com.calrivia.sdk.feeder.config;

import com.calrivia.sdk.feeder.config.expression.Expression;

import java.util.List;

/**
 * Associates a list of entry file expressions with an attribute code name.
 *
 */
@SuppressWarnings("serial")
public class AttributeMapping extends Mapping {

	/**
	 * Package-private; instances are built by the configuration factories in this package.
	 */
	AttributeMapping(List<Expression> expression, String cname) {
		super(expression, cname);
	}

	@Override
	public String toString() {
		return String.format("%n\t\tAttributeMapping [attribute code name='%s', expression={%s}]", this.getCname(), expression.toString());
	}
}
