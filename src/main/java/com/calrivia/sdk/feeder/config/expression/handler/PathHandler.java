/*
 * Derives a value by reading one configured field, splitting it on a separator into trimmed path
 * elements, and returning either the last element or all elements joined with commas. init must
 * run before evaluate: it builds the three property keys from the handler name, validates them,
 * and sets fieldHandler, separator and lastOnly, which evaluate only reads. The field may be a
 * constant or a file expression, and any other form is rejected during init.
 */
package com.calrivia.sdk.feeder.config.expression.handler;

import com.calrivia.sdk.feeder.config.ConfigurationException;
import com.calrivia.sdk.feeder.config.FileType;
import com.calrivia.sdk.feeder.config.InvalidPropertyValueException;
import com.calrivia.sdk.feeder.config.MissingPropertyException;
import com.calrivia.sdk.feeder.config.expression.ConstantExpression;
import com.calrivia.sdk.feeder.config.expression.Expression;
import com.calrivia.sdk.feeder.config.expression.FileExpression;
import com.calrivia.sdk.feeder.process.format.Entry;
import com.calrivia.sdk.feeder.utils.StringUtils;

import java.util.Properties;

/**
 * Breaks a property into array of path elements with first value for root, second for second level, etc.
 *
 */
public class PathHandler extends Handler {
    /**
     * Key templates where %s is the handler name, so a handler named cat reads derived.cat.field,
     * derived.cat.separator and derived.cat.lastonly.
     */
    private static final String FIELD = "derived.%s.field";

    private static final String SEPARATOR = "derived.%s.separator";

    private static final String LAST_ONLY = "derived.%s.lastonly";

    /**
     * Holds the regex form of the configured separator, already escaped by safeSeparator, because
     * toPath passes it to String.split.
     */
    private String separator;

    private Expression fieldHandler;

    private boolean lastOnly;

    private String fieldName, sepName, lastOnlyName;

    @Override
    public String evaluate(String lhs, Entry entry, String output) {
        String[] path = toPath(fieldHandler.evaluate(lhs, entry, output));

        // Example with separator | and value "a | b | c": toPath gives [a, b, c], lastOnly returns
        // c, and otherwise the result is "a,b,c", comma-joined whatever the configured separator
        // is.
        if(lastOnly) {
            if(path == null || path.length == 0) {
                return null;
            }
            return path[path.length - 1];
        } else {
            return StringUtils.join(",", path);
        }
    }

    @Override
    public void init(String name, FileType fileType, Properties props) throws ConfigurationException {
        setName(name);
        // The key names must be set before validateArgs, which reads fieldName and lastOnlyName.
        this.fieldName = String.format(FIELD, name);
        this.sepName = String.format(SEPARATOR, name);
        this.lastOnlyName = String.format(LAST_ONLY, name);

        validateArgs(props);

        String field = props.getProperty(fieldName);
        // A constructor failure in either expression is reported as an invalid value for the field
        // key, with the underlying message.
        try {
            if(ConstantExpression.canHandle(field)) {
                this.fieldHandler = new ConstantExpression(field);
            } else if(FileExpression.canHandle(field)) {
                this.fieldHandler = new FileExpression(fileType, field);
            } // Only these two options supported
        } catch(Exception e) {
            throw new InvalidPropertyValueException(fieldName, field, e.getMessage());
        }

        // A field that is neither a constant nor a file expression leaves fieldHandler null and is
        // rejected here.
        if(fieldHandler == null) {
            throw new InvalidPropertyValueException(fieldName, field, "Categories handler requires a field configuration: file.<position|name>");
        }

        // A missing or empty separator falls back to a comma, and any other value is escaped so
        // that its characters split literally.
        this.separator = props.getProperty(sepName, ",");
        if(StringUtils.isEmpty(separator)) {
            separator = ",";
        } else {
            separator = safeSeparator(separator);
        }

        // An absent or empty value means false; otherwise validateArgs has already matched it
        // against BOOLEAN, and surrounding spaces are trimmed before parsing.
        if(StringUtils.isEmpty(props.getProperty(lastOnlyName))) {
            this.lastOnly = false;
        } else {
            this.lastOnly = Boolean.valueOf(props.getProperty(lastOnlyName, "false").trim());
        }
    }

    public String getSeparator() {
        return separator;
    }

    public Expression getFieldHandler() {
        return fieldHandler;
    }

    public boolean isLastOnly() {
        return lastOnly;
    }

    private String[] toPath(String path) {
        if(path == null || StringUtils.isEmpty(path)) return null;
        // String.split drops trailing empty strings, so "a,b," yields two elements, while inner
        // empty elements stay as empty strings.
        String parts[] = path.split(separator);
        for(int i=0; i<parts.length; i++) {
            parts[i] = parts[i] == null ? "" : parts[i].trim();
        }
        return parts;
    }

    /**
     * Prefixes each regex metacharacter with a backslash; the escape case has no break and falls
     * through to default, which then appends the character itself, so "|." becomes "\|\.".
     */
    private String safeSeparator(String sep) {
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<sep.length(); i++) {
            switch(sep.charAt(i)) {
                case '+': case '.': case '|': case '-': case '\\':
                case '*': case '?': case '^': case '$': case '(': case ')': case '[': case ']': case '{': case '}':
                    sb.append('\\');
                default:
                    sb.append(sep.charAt(i));
            }
        }
        return sb.toString();
    }

    /*
     * FIELD is required
     * SEPARATOR is optional
     * LAST_ONLY is optional
     */
    private void validateArgs(Properties props) throws ConfigurationException {
        if(!props.stringPropertyNames().contains(fieldName)) {
            throw new MissingPropertyException(fieldName);
        }

        if(StringUtils.isEmpty(props.getProperty(fieldName))) {
            throw new InvalidPropertyValueException(fieldName, "",
                    "Path handler requires a field configuration: file.<position|name> ");
        }

        // lastonly is checked only when non-empty, so an empty value is accepted here and later
        // read as false.
        if(!StringUtils.isEmpty(props.getProperty(lastOnlyName)) && !BOOLEAN.matcher(
                props.getProperty(lastOnlyName)).matches()) {
            throw new InvalidPropertyValueException(lastOnlyName, "",
                    "Path handler 'lastonly' configuration requires either true or false");
        }
    }

    @Override
    public String toString() {
        return "Path Handler=[Name=" + this.name +
        "Field=" + this.fieldHandler +
        ", separator='" + this.separator + "', last only=" + this.lastOnly + "]";
    }
}
