/*
 * Derives a value by reading one file field from the entry and removing leading and trailing
 * whitespace. init reads derived.<name>.fields, requires it to be a single file expression and
 * rejects values containing double quotes, single quotes or commas. evaluate then uses that
 * expression's value in place of the incoming output.
 */
package com.calrivia.sdk.feeder.config.expression.handler;

import com.calrivia.sdk.feeder.config.ConfigurationException;
import com.calrivia.sdk.feeder.config.FileType;
import com.calrivia.sdk.feeder.config.InvalidPropertyValueException;
import com.calrivia.sdk.feeder.config.MissingPropertyException;
import com.calrivia.sdk.feeder.config.expression.FileExpression;
import com.calrivia.sdk.feeder.process.format.Entry;
import com.calrivia.sdk.feeder.utils.StringUtils;

import java.util.Properties;

/**
 * Trims whitespaces from either side of string
 * 
 *
 */
public class TrimHandler extends Handler {
    public static final String FIELD = "derived.%s.fields";
    private String fieldName;
    private FileExpression fieldValue;

    @Override
    public void init(String name, FileType fileType, Properties props) throws ConfigurationException {
        this.setName(name);
        this.fieldName = String.format(FIELD, name);
        validateArgs(props);
        String fieldValueStr = props.getProperty(fieldName);
        if (fieldValueStr == null || fieldValueStr.equals("")) {
            throw new InvalidPropertyValueException(fieldName, props.getProperty(fieldName),
                    "Trim Handler requires one field configurations: file.<position|name>");
        }
        // Both checks throw inside the try, so they are caught below and rethrown as a new
        // InvalidPropertyValueException carrying the first exception's message; FileExpression
        // construction failures are reported the same way.
        try {
            if (fieldValueStr.contains("\"") || fieldValueStr.contains("'") || fieldValueStr.contains(",")) {
                throw new InvalidPropertyValueException(fieldName, fieldValueStr,
                        String.format("%s Invalid property value containing \" or ' or ,", fieldValueStr));
            }
            if (!FileExpression.canHandle(fieldValueStr)) {
                throw new InvalidPropertyValueException(fieldName, fieldValueStr,
                        String.format("%s Property value was not a valid file expression", fieldValueStr));
            }
            fieldValue = new FileExpression(fileType, fieldValueStr);
        } catch (Exception ex) {
            throw new InvalidPropertyValueException(fieldName, fieldValueStr, ex.getMessage());
        }
    }

    @Override
    public String evaluate(String lhs, Entry entry, String output) {
        // fieldValue stays null only if init has not completed, in which case the incoming output
        // is trimmed instead; the expression is evaluated with null lhs and output.
        if (fieldValue != null) {
            output = fieldValue.evaluate(null, entry, null);
        }
        // A null field value is passed through as null rather than becoming an empty string.
        if (output == null) {
            return output;
        }
        return output.trim();
    }

    public FileExpression getFieldHandler() {
        return fieldValue;
    }

    private void validateArgs(Properties props) throws ConfigurationException {
        if (!props.stringPropertyNames().contains(fieldName)) {
            throw new MissingPropertyException(fieldName);
        }
        if (StringUtils.isEmpty(props.getProperty(fieldName))) {
            throw new InvalidPropertyValueException(fieldName, "", "Field value should be non empty");
        }
    }
}
