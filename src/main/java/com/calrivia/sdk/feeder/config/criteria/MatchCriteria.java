/*
 * Matches a value when it equals any literal exactly or fully matches any pattern, as built by the
 * parser's values step; explain renders both lists for debug logging.
 */
package com.calrivia.sdk.feeder.config.criteria;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MatchCriteria implements Criteria {

	private final List<String> exacts;

	private final List<Pattern> patterns;

	public MatchCriteria( List<String> exacts, List<Pattern> patterns) {
		this.exacts = exacts;
		this.patterns = patterns;
	}

	public List<String> getExacts() {
		return exacts;
	}

	public List<Pattern> getPatterns() {
		return patterns;
	}

	@Override
	public boolean matches( String value) {
		if( value == null)
			return false;

		// Literals are compared case-sensitively with equals and are checked before any pattern;
		// null or empty lists are skipped.
		if( exacts != null && !exacts.isEmpty()) {
			for( String exact : exacts)
				if( exact.equals(value))
					return true;
		}

		if( patterns != null && !patterns.isEmpty()) {
			for( Pattern pattern : patterns) {
				Matcher m = pattern.matcher( value);
				// matches() requires the whole value to fit the pattern, so /ab/ does not match
				// "cab".
				if( m.matches())
					return true;
			}
		}

		return false;
	}

	@Override
	public String explain( String value) {
		StringBuilder matches = new StringBuilder();

		matches.append( '[');
		for( Pattern patt : patterns) {
			matches.append( '/').append( patt.pattern()).append( '/');
			if( (patt.flags() & Pattern.CASE_INSENSITIVE) == Pattern.CASE_INSENSITIVE)
				matches.append( 'i');
			matches.append( ", ");
		}
		for( String exact : exacts)
			matches.append( '\'').append( exact.replace("'", "\\'")).append( "', ");

		// For patterns [/b/i] and literals [a], the builder holds "[/b/i, 'a', " and the two trims
		// leave "[/b/i, 'a'", which is then closed to "[/b/i, 'a']".
		if( matches.charAt( matches.length() - 1) == ' ')
			matches.deleteCharAt( matches.length() - 1);
		if( matches.charAt( matches.length() - 1) == ',')
			matches.deleteCharAt( matches.length() - 1);

		matches.append( ']');

		return String.format( "%s matches %s = %b", value, matches.toString(), matches( value));
	}
}
