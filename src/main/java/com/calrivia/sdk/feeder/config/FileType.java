package com.calrivia.sdk.feeder.config;

/**
 * Abstract type for representing the type of an entry file, and needed metadata about the file type.
 * 
 *
 */
public abstract class FileType {
	public static final String DEFAULT_CHARSET = "UTF-8";
	
	protected final String charset;
	protected final String typeName;
	
	FileType(String charset, String typeName) {
		// A null charset becomes "ascii", not DEFAULT_CHARSET.
		this.charset = (charset == null) ? "ascii" : charset;
		this.typeName = typeName;
	}
	
	public String getCharset() {
		return this.charset;
	}
	
	public String getTypeName() {
		return this.typeName;
	}
	
	/**
	 * True when columns are addressed by position rather than header name.
	 */
	public abstract boolean isIndexed();
}
