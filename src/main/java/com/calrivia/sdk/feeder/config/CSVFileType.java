/*
 * Holds the settings for delimited entry files; instances come only from the nested Builder
 * because the constructor is private. A header row number above zero means columns are named by
 * headers; otherwise isIndexed reports true and columns are addressed by position. Blank quote or
 * delimiter values fall back to the class defaults.
 */
package com.calrivia.sdk.feeder.config;

import com.calrivia.sdk.feeder.utils.CharsetUtils;
import com.calrivia.sdk.feeder.utils.StringUtils;

/**
 * Represents a file type with index/fieldName hybrid column identification.
 *
 */
public class CSVFileType extends FileType {
	
	public static final String TYPE_NAME = "csv";
	public static final String DEFAULT_DELIMITER = ",";
	public static final String DEFAULT_QUOTE = "'";

	private boolean hasHeaders;
	private int headerRow;
	private String quote;
	private String delimiter;
	
	private CSVFileType(String charset, int headerRow, String quote, String delimiter) {
		super(charset, TYPE_NAME);
		// headerRow 0 or negative means no headers; a Builder whose headerRow was never set leaves
		// 0.
		this.hasHeaders = headerRow > 0;
		this.headerRow = headerRow;
		this.quote = (quote == null || quote.trim().length() == 0) ? DEFAULT_QUOTE : quote;
		// The trim test means a whitespace-only delimiter, including a tab, is replaced by ",".
		this.delimiter = (delimiter == null || delimiter.trim().length() == 0) ? DEFAULT_DELIMITER : delimiter;
	}
	
	@Override
	public boolean isIndexed() {
		return ! this.hasHeaders;
	}
	
	public boolean hasHeaders() {
		return this.hasHeaders;
	}
	
	public int getHeaderRow() {
		return this.headerRow;
	}

	public String getQuote() {
		return this.quote;
	}
	
	public String getDelimiter() {
		return this.delimiter;
	}

	@Override
	public String toString() {
		return String.format(
			"CSVFileType [%n\t\thasHeaders=%s%n\t\theaderRow=%s%n\t\tquote=%s%n\t\tdelimiter=%s%n\t\tcharset=%s%n\t\ttypeName=%s%n\t]",
			hasHeaders, headerRow, quote, delimiter, charset, typeName);
	}

	static class Builder {
		private String charset;
		private int headerRow;
		private String quote;
		private String delimiter;
		
		Builder() { }

		Builder charset(String charset) {
			// An empty or unrecognised charset becomes UTF-8; if charset() is never called the
			// field stays null and FileType turns it into "ascii".
			if(StringUtils.isEmpty(charset) || ! CharsetUtils.isCharset(charset)) {
				this.charset = DEFAULT_CHARSET;
			} else {
				this.charset = charset;
			}
			return this;
		}

		Builder headerRow(int headerRow) {
			this.headerRow = headerRow;
			return this;
		}

		Builder quote(String quote) {
			this.quote = quote;
			return this;
		}
		
		Builder delimiter(String delimiter) {
			this.delimiter = delimiter;
			return this;
		}
		
		CSVFileType build() {
			return new CSVFileType(this.charset, this.headerRow, this.quote, this.delimiter);
		}
	}
}
