/*
 * Base type and factory for derived-value handlers. resolveHandler takes a reference such as
 * derived.foo and looks up its type in the supplied properties. It maps that type to a class
 * through CORE_HANDLERS or, failing that, as a class name, then creates the instance and calls
 * init with the name and the properties under that prefix. Subclasses set name through setName and
 * read their own settings from that copied set.
 */
package com.calrivia.sdk.feeder.config.expression.handler;

import com.calrivia.sdk.feeder.config.ConfigurationException;
import com.calrivia.sdk.feeder.config.FileType;
import com.calrivia.sdk.feeder.config.InvalidPropertyValueException;
import com.calrivia.sdk.feeder.config.MissingPropertyException;
import com.calrivia.sdk.feeder.config.expression.AbstractExpression;
import com.calrivia.sdk.feeder.config.expression.Expression;
import com.calrivia.sdk.feeder.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

public abstract class Handler extends AbstractExpression implements Expression {

	/**
	 * Maps short type names to classes; path and splitter both resolve to PathHandler.
	 */
	private static final Map<String, Class<? extends Handler>> CORE_HANDLERS;
	
	static {
	  CORE_HANDLERS = new HashMap<String, Class<? extends Handler>>();
      CORE_HANDLERS.put("path", PathHandler.class);
      CORE_HANDLERS.put("splitter", PathHandler.class);
      CORE_HANDLERS.put("concatenate", ConcatenateHandler.class);
      CORE_HANDLERS.put("textmatch", MatchHandler.class);
      CORE_HANDLERS.put("uppercase", UppercaseHandler.class);
      CORE_HANDLERS.put("lowercase", LowercaseHandler.class);
      CORE_HANDLERS.put("emptysub", EmptyHandler.class);
      CORE_HANDLERS.put("join", JoinHandler.class);
      CORE_HANDLERS.put("trim", TrimHandler.class);
	  
	  // Matches true or false in any case, with surrounding whitespace allowed; MatchHandler uses
	  // it to check its ignorecase setting.
	  BOOLEAN = Pattern.compile("\\s*(true|false)\\s*", Pattern.CASE_INSENSITIVE);
	}
	
	protected static final Pattern BOOLEAN;
	protected static final String DERIVED = "derived";
	
	protected String name;
	
    public String getName() {
        return name;
    }

    protected void setName(String name) {
        if (StringUtils.isEmpty(name))
            throw new IllegalArgumentException("Handler name was null or empty");

        this.name = name;
    }


	public abstract void init(String name, FileType fileType, Properties props) throws ConfigurationException;
    
    public void destroy() {}
	
	public static boolean canHandle(String rhs) {
		return ((rhs != null) && (rhs.trim().length() > 0)
		        && (rhs.trim().startsWith(DERIVED)));
	}
	
	public static Handler resolveHandler(String rhs, Properties props, FileType ft) {
		
		if (StringUtils.isEmpty(rhs))
			 throw new IllegalArgumentException("Empty handler value passed to factory");
		
		rhs = rhs.trim();
		
		// extract name
		String name = rhs.length() > DERIVED.length() ? rhs.trim().substring(DERIVED.length() + 1) : null;
		
		if (StringUtils.isEmpty(name)) {
			 throw new InvalidPropertyValueException(rhs, null, "No name provided for handler instance: " +
			         "handlers must be named as 'derived.<name>'");
		}
		
		String type = props.getProperty(rhs);
		
		if (StringUtils.isEmpty(type)) {
			throw new MissingPropertyException(rhs);
		}
		
		type = type.trim();
		Class<?> handler = CORE_HANDLERS.get(type);
		
		if (handler == null) {
			try {
				// A type that is not in the map is tried as a fully qualified class name; a failed
				// lookup leaves handler null and is reported below.
				handler = Class.forName(type);
			} catch (Exception e) {}
		}

		if (handler == null) {
			throw new InvalidPropertyValueException(rhs, type, "Cannot find handler type");
		}
		
		Properties args = new Properties();
		
		// copy configuration into properties bag for handler instance
		for (String key : props.stringPropertyNames()) {
			if (key.equals(rhs))
				continue;
			
			if (!key.startsWith(rhs))
				continue;
			
			args.setProperty(key, props.getProperty(key));
		}
		
		// now create instance and return
		Handler instance = null;
		
		try {
			// Needs a no-argument constructor. A failure here surfaces as IllegalStateException,
			// including a class that is not a Handler.
			instance = (Handler) handler.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("Unable to create handler instance", e);
		}
		
		instance.init(name, ft, args);
		
		return instance;
	}
	
}
