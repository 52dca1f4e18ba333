package com.calrivia.sdk.feeder.config.expression.handler;

import com.calrivia.sdk.feeder.config.ConfigurationException;
import com.calrivia.sdk.feeder.config.FileType;
import com.calrivia.sdk.feeder.config.InvalidPropertyValueException;
import com.calrivia.sdk.feeder.config.expression.FileExpression;
import com.calrivia.sdk.feeder.process.format.Entry;

import java.util.Properties;

/**
 * This handler converts values to lower case. Depending on configuration it
 * reads the value from a file column or works on the incoming output.
 */
public class LowercaseHandler extends Handler {

	private static final String FIELD = "derived.%s.field";
	
	private String fieldName;
	private FileExpression field;
	
	@Override
	public void init(String name, FileType fileType, Properties props) throws ConfigurationException {
		
		setName(name);
		
		fieldName = String.format(FIELD, name);
		
		// null file name == NOP
		if (props.getProperty(fieldName) == null) {
			// With no field configured, evaluate lowercases the incoming output instead.
			return;
		}
		
        // validate the expression
        if (!FileExpression.canHandle(props.getProperty(fieldName)))
            throw new InvalidPropertyValueException(fieldName, props.getProperty(fieldName),
                "Property value was not a valid file reference");
        
        // canHandle above rejects bad syntax, and this catch covers failures from the
        // FileExpression constructor.
        try {
            field = new FileExpression(fileType, props.getProperty(fieldName));
        } catch (Exception e) {
            throw new InvalidPropertyValueException(fieldName, props.getProperty(fieldName),
                    "Property value was not a valid file reference");
        }
        
	}
	
	@Override
	public String evaluate(String lhs, Entry entry, String output) {

		// if the field is null it's a NOP, otherwise we need to get the value
		if (field != null)
			output = field.evaluate(null, entry, null);
		
		// The field is read with a null lhs and output. A null value passes through as null, and
		// toLowerCase uses the JVM default locale.
		if (output == null)
			return output;
		
		return output.toLowerCase();
	}

	@Override
	public String toString() {
		return "LowercaseHandler [Name=" + name + (field != null ? ", Field= " + field : "") + "]";
	}

}
