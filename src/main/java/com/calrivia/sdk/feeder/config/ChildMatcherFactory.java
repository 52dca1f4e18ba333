/*
 * Builds the optional ChildProcessor from feed.relation.child.* properties. The match key switches
 * the feature on and chooses all-or-any logic. Every other key under the prefix, apart from sku
 * and parent.comps, becomes a CriteriaMatcher that pairs a FileExpression taken from the key
 * suffix with criteria parsed from its value. The criteria, combined in a CriteriaEvaluator, go to
 * the ChildProcessor together with the required child SKU and parent component expressions.
 */
package com.calrivia.sdk.feeder.config;

import com.calrivia.sdk.feeder.config.criteria.CriteriaEvaluator;
import com.calrivia.sdk.feeder.config.criteria.CriteriaMatcher;
import com.calrivia.sdk.feeder.config.criteria.CriteriaParser;
import com.calrivia.sdk.feeder.config.expression.FileExpression;
import com.calrivia.sdk.feeder.process.chain.ChildProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class ChildMatcherFactory {

	/**
	 * Matches the whole value, case-insensitive, with surrounding whitespace allowed, so " ANY "
	 * is accepted.
	 */
	private static final Pattern VALID_MATCH = Pattern.compile("\\s*(all|any)\\s*", Pattern.CASE_INSENSITIVE);
	
	private static final String BASE = "feed.relation.child.";
	
	private static final String MATCH = BASE + "match";
	private static final String SKU = BASE + "sku"; // FileExpression for child SKU
	private static final String PARENT_COMP = BASE + "parent.comps"; // FileExpression for parent component SKUs
	
	public static ChildProcessor newInstance(FileType ft, Properties properties) {
		String match = properties.getProperty(MATCH);
		// An absent match key disables child matching; the null return tells Configuration.build
		// to leave it out of the chain.
		if (match == null) {
			return null;
		}

		if (!VALID_MATCH.matcher(match).matches()) {
			throw new InvalidPropertyValueException(MATCH, match, "Valid match property value myst be either 'all' or 'any'");
		}

		// Trimming is needed because the pattern accepted surrounding whitespace.
		boolean matchAll = match.trim().equalsIgnoreCase("all");

		List<CriteriaMatcher> critters = new ArrayList<>();
		CriteriaParser cp = new CriteriaParser();

		// Find all the file column expressions representing file/feed columns to match
		// TODO: This code and the similar code in com.calrivia.sdk.feeder.config.EntrySkipperFactory.newInstance
		// should be consolidated
		for (String prop : properties.stringPropertyNames()) {
			// For example feed.relation.child.<expr> yields <expr> as the column expression, while
			// the three reserved keys are excluded here.
			if (prop.startsWith(BASE) && !prop.equals(MATCH) && ! prop.equals(SKU) && ! prop.equals(PARENT_COMP)) {
				String rhs = prop.substring(BASE.length());
				if (!FileExpression.canHandle(rhs)) {
					throw new InvalidPropertyKeyException(prop, "Valid match key must include a valid file expression: found " + rhs);
				}
				FileExpression fexp = new FileExpression(ft, rhs);
				try {
					critters.add(new CriteriaMatcher(cp.parse(properties.getProperty(prop)), fexp));
				} catch (Exception e) {
					throw new InvalidPropertyValueException(prop, properties.getProperty(prop), e.getMessage());
				}
			}
		}

		// Setting match without at least one criteria key is a configuration error.
		if (critters.isEmpty()) {
			throw new InvalidConfigurationException("No criteria specified for entry child matching");
		}
		
		String childSku = properties.getProperty(SKU);
		// commons-lang3 isEmpty treats both null and "" as missing.
		if(StringUtils.isEmpty(childSku)) {
			throw new MissingPropertyException(SKU);
		}
		if (!FileExpression.canHandle(childSku)) {
			throw new InvalidPropertyKeyException(SKU, "Child SKU must be a valid file expression: found " + properties.getProperty(SKU));
		}
		FileExpression childSkuExp = new FileExpression(ft, childSku);

		String parentComps = properties.getProperty(PARENT_COMP);
		if(StringUtils.isEmpty(parentComps)) {
			throw new MissingPropertyException(PARENT_COMP);
		}
		if (!FileExpression.canHandle(parentComps)) {
			throw new InvalidPropertyKeyException(PARENT_COMP, "Parent components must be a valid file expression: found " + properties.getProperty(PARENT_COMP));
		}
		FileExpression parentCompsExp = new FileExpression(ft, parentComps);
		
		return new ChildProcessor(new CriteriaEvaluator(critters, matchAll), childSkuExp, parentCompsExp);
	}
}
