/*
 * Builds the optional SkipProcessor from feed.skipentry.* properties. It returns null when the
 * match key is absent. Otherwise every other key under the prefix becomes a CriteriaMatcher,
 * pairing a FileExpression from the key suffix with criteria parsed from the value. These are
 * combined by a CriteriaEvaluator in all or any mode.
 */
package com.calrivia.sdk.feeder.config;

import com.calrivia.sdk.feeder.config.criteria.CriteriaEvaluator;
import com.calrivia.sdk.feeder.config.criteria.CriteriaMatcher;
import com.calrivia.sdk.feeder.config.criteria.CriteriaParser;
import com.calrivia.sdk.feeder.config.expression.FileExpression;
import com.calrivia.sdk.feeder.process.chain.SkipProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Creates EntrySkipper instances from properties in the application configuration
 * file if properties are found that specifying criteria for entry skipping.
 * 
 *
 */
public class EntrySkipperFactory {
	/**
	 * Whole-value, case-insensitive match with optional surrounding whitespace, for example " All
	 * ".
	 */
	private static final Pattern VALID_MATCH = Pattern.compile("\\s*(all|any)\\s*", Pattern.CASE_INSENSITIVE);
	private static final String BASE = "feed.skipentry.";
	private static final String MATCH = BASE + "match";
	public static SkipProcessor newInstance(FileType ft, Properties properties) {
		String match = properties.getProperty(MATCH);
		if (match == null) {
			// A null result means no skipping; Configuration.build then leaves the skipper out of
			// the chain.
			return null;
		}

		if (!VALID_MATCH.matcher(match).matches()) {
			throw new InvalidPropertyValueException(MATCH, match, "Valid match property value myst be either 'all' or 'any'");
		}

		boolean matchAll = match.trim().equalsIgnoreCase("all");

		List<CriteriaMatcher> critters = new ArrayList<>();
		CriteriaParser cp = new CriteriaParser();

		// Find all the file column expressions representing file/feed columns to match
		// TODO: This code and the similar code in com.calrivia.sdk.feeder.config.ChildMatcherFactory.newInstance
		// should be consolidated
		for (String prop : properties.stringPropertyNames()) {
			// Only match is reserved here; any other key such as feed.skipentry.<expr> must carry
			// a valid file expression.
			if (prop.startsWith(BASE) && !prop.equals(MATCH)) {
				String rhs = prop.substring(BASE.length());
				if (!FileExpression.canHandle(rhs)) {
					throw new InvalidPropertyKeyException(prop, "Valid match key must include a valid file expression: found " + rhs);
				}
				FileExpression fexp = new FileExpression(ft, rhs);
				try {
					critters.add(new CriteriaMatcher(cp.parse(properties.getProperty(prop)), fexp));
				} catch (Exception e) {
					// Parse or construction failures are reported against the offending key and
					// its raw value.
					throw new InvalidPropertyValueException(prop, properties.getProperty(prop), e.getMessage());
				}
			}
		}

		// A match key with no criteria keys is rejected rather than producing a skipper that tests
		// nothing.
		if (critters.isEmpty()) {
			throw new InvalidConfigurationException("No criteria specified for entry skipping");
		}
		
		return new SkipProcessor(new CriteriaEvaluator(critters, matchAll));
	}
}
