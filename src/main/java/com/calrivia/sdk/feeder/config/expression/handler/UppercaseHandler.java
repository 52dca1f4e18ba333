/*
 * Derives a value by upper-casing either a configured file field or, when derived.<name>.field is
 * absent, the output value handed to evaluate. init treats the field as optional but, when it is
 * present, requires a valid file expression.
 */
package com.calrivia.sdk.feeder.config.expression.handler;

import com.calrivia.sdk.feeder.config.ConfigurationException;
import com.calrivia.sdk.feeder.config.FileType;
import com.calrivia.sdk.feeder.config.InvalidPropertyValueException;
import com.calrivia.sdk.feeder.config.expression.FileExpression;
import com.calrivia.sdk.feeder.process.format.Entry;

import java.util.Properties;

public class UppercaseHandler extends Handler {
    private static final String FIELD = "derived.%s.field";

    private String fieldName;
    private FileExpression field;

    @Override
    public void init(String name, FileType fileType, Properties props) throws ConfigurationException {
        setName(name);
        this.fieldName = String.format(FIELD, name);

        // Only an absent key skips the field; an empty value still goes through the
        // file-expression check below.
        if(props.getProperty(fieldName) == null) {
            return;
        }

        if(!FileExpression.canHandle(props.getProperty(fieldName))) {
            throw new InvalidPropertyValueException(fieldName, props.getProperty(fieldName),
                    "Property value was not a valid file reference");
        }

        try {
            field = new FileExpression(fileType, props.getProperty(fieldName));
        } catch(Exception e) {
            throw new InvalidPropertyValueException(fieldName, props.getProperty(fieldName), "Property value was not a valid file reference");
        }
    }

    @Override
    public String evaluate(String lhs, Entry entry, String output) {
        if(field != null) {
            output = field.evaluate(null, entry, null);
        }
        if(output == null) {
            return output;
        }
        // toUpperCase uses the JVM default locale, so results for some letters can differ between
        // machines; null input returns null.
        return output.toUpperCase();
    }

    @Override
    public String toString() {
        return "UppercaseHandler [Name=" + name +
        (field != null ? ", Field= " + field : "") +
        "]";
    }
}
