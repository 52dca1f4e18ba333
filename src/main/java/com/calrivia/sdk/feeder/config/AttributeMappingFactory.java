/*
 * Builds one AttributeMapping per property key under mapping.attribute. The key suffix is the
 * attribute code name, and the comma-separated value becomes a list of expressions from the shared
 * ExpressionFactory. Results follow stringPropertyNames, a Set whose iteration order is
 * unspecified.
 */
package com.calrivia.sdk.feeder.config;

import com.calrivia.sdk.feeder.config.expression.Expression;
import com.calrivia.sdk.feeder.config.expression.ExpressionFactory;
import com.calrivia.sdk.feeder.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Creates {@link AttributeMapping} instances from properties in the application configuration
 * file.
 * 
 *
 */
class AttributeMappingFactory {
	private static final String KEY_PREFIX = "mapping.attribute.";
	private AttributeMappingFactory() { }

	static List<AttributeMapping> getAttributeMappings(ExpressionFactory efactory, Properties props) {
		List<AttributeMapping> pmap = new ArrayList<>(100);
		AttributeMapping amap = null;
		List<Expression> exp = null;
		for (String key : props.stringPropertyNames()) {
			if (key == null) {
				continue;
			}
			String cname = key.trim();
			if (!cname.startsWith(KEY_PREFIX)) {
				continue;
			}
			String value = props.getProperty(key);
			if(StringUtils.isEmpty(value)) {
				// A key with an empty value fails the whole configuration rather than being
				// skipped.
				throw new InvalidPropertyValueException(key, value, "Non-empty value expected for product mapping");
			}
			// For example mapping.attribute.color gives the code name color; the bare prefix gives
			// an empty name and is rejected below.
			cname = key.substring(KEY_PREFIX.length());
			if (cname.length() == 0) {
				throw new InvalidPropertyKeyException(key,
					String.format("Product mapping does not contain a attribute code name: %s<attribute code>", KEY_PREFIX));
			}
			exp = new ArrayList<>();
			String[] expvals = value.split(",");
			for (String expval : expvals) {
				// Blank pieces are dropped, so "a, ,b" yields two expressions.
				if ((expval = expval.trim()).length() == 0) {
					continue;
				}
				try {
					exp.add(efactory.newInstance(expval.trim(), props));
				} catch (IllegalArgumentException e) {
					// The factory's IllegalArgumentException is rethrown with the offending key
					// and its full value.
					throw new InvalidPropertyValueException(key, value, e.getMessage());
				}
			}
			amap = new AttributeMapping(exp, cname);
			pmap.add(amap);
		}
		return pmap;
	}
}
