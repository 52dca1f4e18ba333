/*
 * Turns a criteria string into a Criteria object through a small chain of steps: parse trims and
 * rejects blank input, not peels off an optional leading "not", matches picks a production from
 * the keywords empty and null or from the first character, and comparison or values build the
 * concrete criteria. Every syntax problem is reported as a ParseException with offset 0.
 */
package com.calrivia.sdk.feeder.config.criteria;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is used to convert a criteria as a string value to the actual matching code that will check a value.
 * It is essentially very simple parser for criteria which allows for the simple creation of boolean logic.
 *
 */
public class CriteriaParser {

	/**
	 * The keyword is case-insensitive and must be followed by at least one whitespace character,
	 * so "NOT =5" negates "=5" while "note" is not read as negation.
	 */
	private static final Pattern RULE_NOT = Pattern.compile( "not\\s+(.+)", Pattern.CASE_INSENSITIVE);

	/**
	 * Group 1 is the operator and group 2 is the operand, which may be separated by spaces, so ">
	 * 10" yields "10".
	 */
	private static final Pattern COMP_RULE = Pattern.compile( "([<>=])\\s*(.*)");

	public CriteriaParser() {
	}

	public Criteria parse( String text) throws ParseException {
		// Null and whitespace-only text are rejected here so that later steps can read a first
		// character with charAt(0).
		if( text == null || text.trim().length() == 0)
			throw new ParseException( "Cannot parse empty criteria expression", 0);

		text = text.trim();

		return not( text);
	}

	private Criteria not( String text) throws ParseException {
		Matcher rule = RULE_NOT.matcher( text);
		// Only one level of negation is recognised: the inner text goes straight to matches, not
		// back through not.
		if( rule.matches())
			return new NotCriteria( matches( rule.group( 1)));

		return matches( text);
	}

	private Criteria matches( String text) throws ParseException {
		if( "empty".equalsIgnoreCase( text))
			return new EmptyCriteria();

		if( "null".equalsIgnoreCase( text))
			return new NullCriteria();

		// Quoted literals and slash-delimited regexes go to values, and a leading comparison
		// operator goes to comparison; anything else falls through to the exception below.
		switch( text.charAt(0)) {
			case '"':
			case '/': return values( text);

			case '=':
			case '<':
			case '>': return comparison( text);
		}

		throw new ParseException("Cannot parse criteria, unknown production rule for text: " + text, 0);
	}

	private Criteria comparison( String text) throws ParseException {

		Matcher m = COMP_RULE.matcher( text);
		if( !m.matches())
			throw new ParseException( "Invalid comparison expression: " + text, 0);

		double value = 0;

		// "=3.5" yields 3.5, and "=" with nothing after it fails with a NumberFormatException that
		// is rethrown as a ParseException.
		try {
			value = Double.parseDouble( m.group( 2));
		}
		catch( NumberFormatException nfe) {
			throw new ParseException( "Invalid number for comparison: " + nfe.getMessage(), 0);
		}

		switch( text.charAt(0)) {
			case '=': return new EqualsCriteria( value);
			case '>': return new GreaterThanCriteria( value);
			case '<': return new LessThanCriteria( value);
		}

		throw new ParseException("Invalid comparison operator", 0);
	}

	private Criteria values( String text) throws ParseException {
		List<String> values = new ArrayList<String>();
		List<Pattern> patterns = new ArrayList<Pattern>();
		// split only at the commas between values, so that a regex or literal can hold a comma
		String[] parts = text.split(",(?=\\s*([\"/,]|$))");

		for( String part : parts) {
			part = part.trim();
			if( part.length() != 0) {

				if( part.charAt(0) == '"')
					values.add( value(part));
				else if( part.charAt(0) == '/')
					patterns.add( regex( part));
				else
					throw new ParseException("Values must be literals or regular expressions: " + text, 0);
			}
		}

		return new MatchCriteria( values, patterns);
	}

	private Pattern regex( String text) throws ParseException {

		// check that we are closed
		char terminal = text.charAt( text.length() - 1);
		// The last character must be the closing slash or an i/I flag; anything else means the
		// regex was never closed.
		if( !Pattern.matches( "[/iI]", Character.toString( terminal)))
			throw new ParseException("Pattern not closed: " + text, 0);

		// strip out flags
		boolean ci = false;
		int offset = text.length() - 1;
		// For "/ab/i" the offset moves from 4 to 3, the slash before the flag is checked, and
		// substring(1, 3) compiles "ab" case-insensitively; "/ab/" without a flag also gives
		// substring(1, 3).
		if( terminal == 'i' || terminal == 'I') {
			offset--;
			ci = true;
			if( text.charAt( offset) != '/')
				throw new ParseException("Pattern not closed: " + text, 0);
		}

		// compile the regex
		try {
			if( ci)
				return Pattern.compile( text.substring( 1, offset), Pattern.CASE_INSENSITIVE);

			return Pattern.compile( text.substring( 1, offset));
		}
		catch( Exception e) {
			throw new ParseException("Invalid regular expression: " + e.getMessage(), 0);
		}
	}

	/**
	 * Only the surrounding quotes are stripped and nothing inside is unescaped, so a literal
	 * written as "a,b" yields the string a,b.
	 */
	private String value( String text) throws ParseException {
		if( text.charAt( text.length() - 1) != '"')
			throw new ParseException("Value not closed: values must be enclosed by '\"': " + text, 0);

		return text.substring( 1, text.length() - 1);
	}
}
