/*
 * Builds one derived value from quoted literal text and from values that file expressions read
 * from an entry, kept in the configured order. init reads the comma-separated
 * derived.<name>.fields property after validateArgs has checked it. It turns each item into either
 * a literal String or a FileExpression held in chain, and evaluate then walks chain for each
 * entry. init must run before evaluate or toString, because chain is only created there.
 */
package com.calrivia.sdk.feeder.config.expression.handler;

import com.calrivia.sdk.feeder.config.ConfigurationException;
import com.calrivia.sdk.feeder.config.FileType;
import com.calrivia.sdk.feeder.config.InvalidPropertyValueException;
import com.calrivia.sdk.feeder.config.MissingPropertyException;
import com.calrivia.sdk.feeder.config.expression.FileExpression;
import com.calrivia.sdk.feeder.process.format.Entry;
import com.calrivia.sdk.feeder.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Concatenates quoted literal values and file expression values into a single string.
 */
public class ConcatenateHandler extends Handler {

	private static final String FIELDS = "derived.%s.fields";
	
	private String fieldsName;
	/**
	 * Holds String literals and FileExpression objects side by side; evaluate tells them apart
	 * with instanceof.
	 */
	private List<Object> chain;
	
	@Override
	public void init(String name, FileType fileType, Properties props) throws ConfigurationException {
		
		setName(name);
		
		// build property names
		fieldsName = String.format(FIELDS, name);
		
		
		// validate configuration
		validateArgs(props);
		
		chain = new ArrayList<Object>();
		
		String[] fields = props.getProperty(fieldsName).split(",");
		
		if ((fields == null) || (fields.length == 0)) {
			throw new InvalidPropertyValueException(fieldsName, props.getProperty(fieldsName),
					"Concatenate handler requires one or more field configurations: " +
					"file.<position|name>[, file.<position|name>]*");
		}
		
		// Any exception inside the loop is rethrown as an InvalidPropertyValueException that
		// carries the original message, including the ones thrown by the checks below.
		try {
			for (String field : fields) {
				
				field = field.trim();
				
				if (field.charAt(0) == '"') {
					if (field.charAt(field.length()-1) != '"')
						throw new InvalidPropertyValueException(fieldsName, 
								props.getProperty(fieldsName), "Unterminated value - missing closing '\"'");
					
					// Strips the surrounding quotes, so the item "ID-" is stored as ID-; outer
					// spaces were already trimmed, inner ones are kept.
					field = field.substring(1, field.length()-1);
					chain.add(field);
				} else {
				
					if (!FileExpression.canHandle(field)) {
						throw new InvalidPropertyValueException(fieldsName, 
								props.getProperty(fieldsName), String.format("%s is not a valid file expression", field));
					}
					
					chain.add(new FileExpression(fileType, field));
				}
				
			}
		} catch (Exception e) {
			throw new InvalidPropertyValueException(fieldsName, 
					props.getProperty(fieldsName), e.getMessage());
		}
	}
	
	@Override
	public String evaluate(String lhs, Entry entry, String output) {
		
		StringBuilder values = new StringBuilder();
		
		// Literals are always appended, while an expression whose value is empty adds nothing. So
		// the fields "ID-", file.1 give ID-42 when column 1 holds 42, and just ID- when it is
		// empty.
		for (Object exp : chain) {
			if (exp instanceof String) {
				values.append(exp);
				continue;
			}
			
			String value = ((FileExpression) exp).evaluate(lhs, entry, output);
			
			if (StringUtils.isEmpty(value))
				continue;
			
			values.append(value);
		}
		
		return values.toString();
	}
	
    @Override
    public String toString() {
        return new StringBuilder()
                .append("Concatenate Handler")
                .append("=[")
                .append("Fields=")
                .append(chain)
                .append("'")
                .append("]")
                .toString();
    }
    
	public List<Object> getChain() {
		return chain;
	}
    
    /**
     * Runs before the fields value is split, so a missing or empty property fails with its own
     * exception instead of reaching the parser.
     */
    private void validateArgs(Properties props) throws ConfigurationException {
    	
    	if (!props.stringPropertyNames().contains(fieldsName))
			throw new MissingPropertyException(fieldsName);
    	
    	if (StringUtils.isEmpty(props.getProperty(fieldsName)))
    		throw new InvalidPropertyValueException(fieldsName, "", 
    				"Concatenate handler requires one or more field/value configurations: " +
    				"file.<position|name>[, file.<position|name>]*"); 
    }
    
	
}
