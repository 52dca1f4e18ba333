/*
 * An unchecked exception that carries a failed feed import's response code, message, error reports
 * and the feed XML file that was sent. The constructor works out a readable hint from the code
 * once and stores the error list read-only, so callers can log every field.
 */
package com.calrivia.sdk.feeder.process;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class ContentFeedFailureException extends RuntimeException {

	private final String code;
	private final List<String> errors;
	private final File feedXML;
	private final String hint;
	
	public ContentFeedFailureException(String code, String message, List<String> errors, File feedXML){
		super(message);
		this.feedXML = feedXML;
		this.code = code;
		this.hint = toHint(code);
		// A null error list becomes an empty list, so getErrors never returns null.
		if(errors == null){
			this.errors = Collections.emptyList();
		} else {
			this.errors = Collections.unmodifiableList(errors);
		}
	}
	
	public File getFeedXML(){
		return feedXML;
	}
	
	public String getCode(){
		return code;
	}
	
	public String getHint(){
		return hint;
	}
	
	public List<String> getErrors(){
		return errors;
	}
	
	/**
	 * Any other code, null included, gives a fallback text, for example "Unknown response code:
	 * null".
	 */
	private static String toHint(String responseCode){
		if("IMPORT-00001".equals(responseCode))
			return "Parse Error - probably malformed XML";
		if("IMPORT-00002".equals(responseCode))
			return "Validation error";
		if("IMPORT-00003".equals(responseCode))
			return "Stream Error - probably connection failure";
		if("IMPORT-00004".equals(responseCode))
			return "Authentication Failure - maybe bad username";
		return String.format("Unknown response code: %s", responseCode);
	}
	
}
