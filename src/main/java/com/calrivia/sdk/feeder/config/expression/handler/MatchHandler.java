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
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This handler provides String matching capabilities based on an exact character
 * sequence or regular expression. Additionally, the search can be performed using
 * a case sensitive or insensitive approach.  
 */
public class MatchHandler extends Handler {

	private static final String VALUES = "derived.%s.values";
	private static final String POSITIVE = "derived.%s.positive";
	private static final String NEGATIVE = "derived.%s.negative";
	private static final String FIELDS = "derived.%s.fields";
	private static final String IGNORECASE = "derived.%s.ignorecase";
	
	private boolean ignoreCase;
	private String negative;
	private String positive;
	private List<Pattern> patterns;
	private List<String> exacts;
	private List<FileExpression> fexps;

	// property names
	private String valuesName;
	private String positiveName;
	private String negativeName;
	private String fieldsName;
	private String icName;
	
	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	public String getNegative() {
		return negative;
	}

	public String getPositive() {
		return positive;
	}

	/**
	 * These getters return the internal lists, not copies.
	 */
	public List<Pattern> getPatterns() {
		return patterns;
	}

	public List<String> getExacts() {
		return exacts;
	}

	public List<FileExpression> getFexps() {
		return fexps;
	}

	@Override
	public void init(String name, FileType fileType, Properties props) throws ConfigurationException {
		
		setName(name);
		
		// build the property names
		valuesName = String.format(VALUES, name);
		positiveName = String.format(POSITIVE, name);
		negativeName = String.format(NEGATIVE, name);
		fieldsName = String.format(FIELDS, name);
		icName = String.format(IGNORECASE, name);
		
		// validate arguments
		validateArgs(props);
		
		// retrieve the ignore case value - it's ok if missing - default to true
		ignoreCase = StringUtils.isEmpty(props.getProperty(icName)) ||
				Boolean.parseBoolean(props.getProperty(icName, "true").trim());
		
		positive = props.getProperty(positiveName);
		negative = props.getProperty(negativeName);
		
		// initialize collection
		patterns = new ArrayList<Pattern>();
		exacts = new ArrayList<String>();
		fexps = new ArrayList<FileExpression>();
		
		// split the comma seperated patterns / expressions at the commas between them
		String[] parts = props.getProperty(valuesName).split(",(?=\\s*([\"/,]|$))");
		
		// The split above breaks only at commas whose next non-blank character is a quote, slash,
		// comma or end of input. Commas inside values therefore survive: "a,b", /x{1,3}/ yields
		// "a,b" and /x{1,3}/.
		for (String part : parts) {
			
			// plenty of room for sloopy coding here - don't forget!
			part = part.trim();
			
			// Skips empty pieces left by doubled or trailing commas.
			if (part.length() == 0)
				continue;
			
			// start with a qoute - check for end qoute and parse value
			if (part.charAt(0) == '"') {
				if (part.charAt(part.length()-1) != '"')
					throw new InvalidPropertyValueException(valuesName, 
							props.getProperty(valuesName), "Unterminated value - missing closing '\"'");
				
				// Text inside the quotes is kept untrimmed.
				exacts.add(part.substring(1, part.length()-1));
			} else if (part.charAt(0) == '/') {
				if (part.charAt(part.length()-1) != '/')
					throw new InvalidPropertyValueException(valuesName, 
							props.getProperty(valuesName), "Unterminated regex - missing closing '/'");
				
				// attempt to add the item to the list of patterns
				try {
                    // ignoreCase is computed before this loop so that it governs regex
                    // compilation. A missing or empty ignorecase counts as true.
                    if (ignoreCase) {
                        patterns.add(Pattern.compile(part.substring(1, part.length()-1), 
                                Pattern.CASE_INSENSITIVE));
                    } else {
                        patterns.add(Pattern.compile(part.substring(1, part.length()-1)));
                    }
				} catch (PatternSyntaxException e) {
					throw new InvalidPropertyValueException(valuesName, 
							props.getProperty(valuesName), "Invalid regular expression - " + e.getMessage());
				}
			} else {
				throw new InvalidPropertyValueException(valuesName, 
						props.getProperty(valuesName), "Values must be quoted exact values or /regular expressions/");
			}
		}
		
		// A values setting made only of commas or blanks leaves both lists empty.
		if (patterns.isEmpty() && exacts.isEmpty())
			throw new InvalidPropertyValueException(valuesName, 
					props.getProperty(valuesName), "No patterns or exact matches found");
		
		// split target fields
		parts = props.getProperty(fieldsName).split(",");
		
		// Iterate over file expressions. This is a little sloppy. If one of the
		// values is invalid then we will just exception out. 
		for (String part : parts) {
			// Unlike values, fields are split on every comma.
			part = part.trim();

			if (!FileExpression.canHandle(part)) {
				throw new InvalidPropertyValueException(fieldsName, part, "Not a file expression");
			}
			
			try {
				fexps.add(new FileExpression(fileType, part));
			} catch (Exception e) {
				throw new InvalidPropertyValueException(fieldsName, part, e.getMessage());
			}
			
		}
		
		// A fields value made only of commas splits to nothing and fails here.
		if (fexps.isEmpty())
			throw new InvalidPropertyValueException(fieldsName, 
					props.getProperty(fieldsName), "No field targets found");
		
	}
	
	@Override
	public String evaluate(String lhs, Entry entry, String output) {
		
		// default target
		String target = null;
        		
		for (FileExpression fexp : fexps) {
			// The first expression returning non-null wins. An empty string counts as found and is
			// matched against.
			target = fexp.evaluate(null, entry, output);
			
			if (target != null)
				break;
		}
		
		// this is the 'nothing to search' case - return the negative case
		if (target == null)
			return negative;
		
		// iterate over exact matches until we detect a match - if ignore case
		// the case insensitive search otherwise use equals
		for (String exact : exacts) {
			
			// Exact values are tried before patterns, and either kind returns positive on the
			// first hit.
			if (ignoreCase && exact.equalsIgnoreCase(target))
				return positive;
			
			if (exact.equals(target))
				return positive;
		}
		
		// iterate over patterns until we can't search anymore
		for (Pattern pattern : patterns) {
		    
			// matches() requires the whole target to match, so /ab/ does not match "xaby".
			if (pattern.matcher(target).matches())
				return positive;
		}
		
		return negative;
	}

	@Override
	public String toString() {
		return "MatchHandler=[Name=" + name + ", ignorecase=" + ignoreCase + ", negative=" + negative + ", positive="
				+ positive + ", patterns=" + patterns + ", exacts=" + exacts + ", fields=" + fexps + "]";
	}
	
    /**
     * Checks run in this order: fields, negative, positive, values, ignorecase. The first failure
     * is thrown.
     */
    private void validateArgs(Properties props) throws ConfigurationException {
    	
    	if (!props.stringPropertyNames().contains(fieldsName))
			throw new MissingPropertyException(fieldsName);
    	
    	if (StringUtils.isEmpty(props.getProperty(fieldsName)))
    		throw new InvalidPropertyValueException(fieldsName, "", 
    				"Match handler requires one or more field/value configurations: " +
    				"file.<position|name>[, file.<position|name>]*"); 

    	if (!props.stringPropertyNames().contains(negativeName))
			throw new MissingPropertyException(negativeName);
    	
    	if (StringUtils.isEmpty(props.getProperty(negativeName)))
    		throw new InvalidPropertyValueException(negativeName, "", 
    				"Match handler requires a non empty negative value"); 
    	
    	if (!props.stringPropertyNames().contains(positiveName))
			throw new MissingPropertyException(positiveName);
    	
    	
    	if (StringUtils.isEmpty(props.getProperty(positiveName)))
    		throw new InvalidPropertyValueException(positiveName, "", 
    				"Match handler requires a non empty positive value"); 
    	
    	if (!props.stringPropertyNames().contains(valuesName))
			throw new MissingPropertyException(valuesName);
    	
    	if (StringUtils.isEmpty(props.getProperty(valuesName)))
    		throw new InvalidPropertyValueException(valuesName, "", 
    				"Match handler requires a non empty values value"); 
    	
    	// ignorecase may be absent or empty; otherwise it must be true or false in any case, with
    	// spaces allowed.
    	if ((!StringUtils.isEmpty(props.getProperty(icName))) && (!BOOLEAN.matcher(props.getProperty(icName)).matches()))
    		throw new InvalidPropertyValueException(icName, "", 
    				"Match handler 'caseignore' configuration requires either true or false"); 
    	
    }
}
