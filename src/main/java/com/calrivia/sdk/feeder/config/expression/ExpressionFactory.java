/*
 * Builds an expression from configuration text by trying the constant, file and handler forms in
 * that order, taking the first whose canHandle accepts the text.
 */
package com.calrivia.sdk.feeder.config.expression;

import com.calrivia.sdk.feeder.config.FileType;
import com.calrivia.sdk.feeder.config.expression.handler.Handler;

import java.util.Properties;

public class ExpressionFactory {

	private final FileType fileType;

	public ExpressionFactory( FileType fileType) {
		this.fileType = fileType;
	}

	public Expression newInstance( String value, Properties props) {

		if( ConstantExpression.canHandle( value))
			return new ConstantExpression( value);

		// The file type given at construction decides whether a file expression reads by position
		// or by key; the properties are passed only to handlers.
		if( FileExpression.canHandle( value))
			return new FileExpression( fileType, value);

		if( Handler.canHandle( value))
			return Handler.resolveHandler( value, props, fileType);

		throw new IllegalArgumentException( String.format("Cannot find expression for value: '%s'", value));
	}

}
