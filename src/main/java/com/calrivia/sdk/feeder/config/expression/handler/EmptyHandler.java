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
 * Substitutes a replacement value when the field value (or the incoming output) is empty.
 */
public class EmptyHandler extends Handler {

	private static final String FIELD = "derived.%s.field";
	private static final String REPLACEMENT = "derived.%s.replacement";
	
	private String fieldName;
	private String replaceName;
	private String replacement;
	private FileExpression fexp;
	
	@Override
	public void init(String name, FileType fileType, Properties props) throws ConfigurationException {
		
		setName(name);
		
		// build property names
		fieldName = String.format(FIELD, name);
		replaceName = String.format(REPLACEMENT, name);
		
		
		// validate configuration
		validateArgs(props);
		
		String field = props.getProperty(fieldName);
		
		// the field is optional - without it the incoming output is checked
		if (field != null) {
			if (!FileExpression.canHandle(field)) {
				throw new InvalidPropertyValueException(fieldName, field, 
						"Empty handler field configuration requries valid file expression");
			}
			
			fexp = new FileExpression(fileType, field);
		}
		
		replacement = props.getProperty(replaceName);
		
	}
	
	/**
	 * With a field configured, the incoming output is ignored and the field is evaluated with a
	 * null output. Without one, the incoming output itself is tested. An empty result yields the
	 * replacement.
	 */
	@Override
	public String evaluate(String lhs, Entry entry, String output) {
		
		// this could be empty because the expression itself is invalid or the 
		// field is empty / whitespace
		if (fexp != null)
			output = fexp.evaluate(lhs, entry, null);
		
		if (StringUtils.isEmpty(output))
			return replacement;
		
		return output;
	}
	
	/**
	 * The replacement must be present and non-empty. The field may be absent, but if present it
	 * must be non-empty.
	 */
	private void validateArgs(Properties props) throws ConfigurationException {
    	
    	if (!props.stringPropertyNames().contains(replaceName))
			throw new MissingPropertyException(replaceName);
    	
    	if (StringUtils.isEmpty(props.getProperty(replaceName)))
    		throw new InvalidPropertyValueException(replaceName, "", "EmptyField handler requires a replacement values"); 
    	
    	// The null test comes first, so an absent field returns before the emptiness test can
    	// reject it.
    	if (props.getProperty(fieldName) == null) {
    		// this is a valid configuration just return
    		return;
    	}
    	
    	if (StringUtils.isEmpty(props.getProperty(fieldName))) {
    		throw new InvalidPropertyValueException(fieldName, "",
    				"EmptyField handler requires non-empty file reference: " +
    				"file.<position|name>[, file.<position|name>]*");
    	}
    	
    }
}
