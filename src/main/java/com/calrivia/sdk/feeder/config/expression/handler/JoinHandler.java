/*
 * Builds a comma-separated value from several file expressions. init reads derived.<name>.fields
 * once validateArgs confirms it is present and non-empty, and builds one FileExpression per
 * comma-separated item into chain. evaluate reads each of them against the entry and joins the
 * non-empty results. Unlike the concatenate handler, it accepts no quoted literals.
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
 * Joins the non-empty values of the configured file expressions with commas.
 */
public class JoinHandler extends Handler {

	private static final String FIELDS = "derived.%s.fields";
	
	private String fieldsName;
	private List<FileExpression> chain;
	
	@Override
	public void init(String name, FileType fileType, Properties props) throws ConfigurationException {
		
		setName(name);
		
		// build property names
		fieldsName = String.format(FIELDS, name);
		
		
		// validate configuration
		validateArgs(props);
		
		chain = new ArrayList<FileExpression>();
		
		String[] fields = props.getProperty(fieldsName).split(",");
		
		if ((fields == null) || (fields.length == 0)) {
			throw new InvalidPropertyValueException(fieldsName, props.getProperty(fieldsName),
					"Concatenate handler requires one or more field configurations: " +
					"file.<position|name>[, file.<position|name>]*");
		}
		
		// Any failure in the loop is rethrown as InvalidPropertyValueException with the original
		// message, including the expression check below.
		try {
			for (String field : fields) {
				
				// Items are trimmed, so file.1 , file.2 reads the same as file.1,file.2.
				field = field.trim();
				
				if (!FileExpression.canHandle(field)) {
					throw new InvalidPropertyValueException(fieldsName, 
							props.getProperty(fieldsName), String.format("%s is not a valid file expression", field));
				}
				
				chain.add(new FileExpression(fileType, field));
			}
		} catch (Exception e) {
			throw new InvalidPropertyValueException(fieldsName, 
					props.getProperty(fieldsName), e.getMessage());
		}
	}
	
	@Override
	public String evaluate(String lhs, Entry entry, String output) {
		
		List<String> values = new ArrayList<String>();
		
		// Empty values are dropped before joining, so columns holding a, nothing and c give a,c
		// rather than a,,c. If every value is empty, the join receives an empty list.
		for (FileExpression exp : chain) {
			String value = exp.evaluate(lhs, entry, output);
			
			if (StringUtils.isEmpty(value))
				continue;
			
			// add the value to the list
			values.add(value);
		}
		
		return StringUtils.join(",", values);
	}
    
	/**
	 * Returns the list built by init itself rather than a copy.
	 */
	public List<FileExpression> getChain() {
		return chain;
	}
    
    private void validateArgs(Properties props) throws ConfigurationException {
    	
    	if (!props.stringPropertyNames().contains(fieldsName))
			throw new MissingPropertyException(fieldsName);
    	
    	if (StringUtils.isEmpty(props.getProperty(fieldsName)))
    		throw new InvalidPropertyValueException(fieldsName, "", 
    				"Concatenate handler requires one or more field/value configurations: " +
    				"file.<position|name>[, file.<position|name>]*"); 
    }
    
	
}
