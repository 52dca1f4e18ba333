package com.calrivia.sdk.feeder.config;

import com.calrivia.sdk.feeder.config.expression.Expression;
import com.calrivia.sdk.feeder.config.expression.ExpressionFactory;
import com.calrivia.sdk.feeder.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class MetadataMappingMappingFactory
{
    private static final String KEY_PREFIX = "mapping.recommendation.";

    private MetadataMappingMappingFactory()
    {
    }

    /**
     * Uses the provided {@link Properties} to build a list of {@link MetadataMapping} instances; returns the created
     * list of {@link MetadataMapping} instances.
     *
     * @param efactory
     *            the {@link ExpressionFactory} instance to use to create Expression instances
     * @param props
     *            the {@link Properties} instance to use to build the {@link MetadataMapping} instances
     * @return the list of created {@link MetadataMapping} instances
     * @throws InvalidPropertyValueException
     *             if the provided {@link Properties} contained invalid configurations related to the Metadata
     *             Mappings
     * @throws InvalidPropertyKeyException
     *             if a metadata mapping property was found with an improper key
     */
    static List<MetadataMapping> getMetadataMappings(ExpressionFactory efactory, Properties props)
    {
        // 100 is only an initial capacity; the list grows as needed.
        List<MetadataMapping> rmaps = new ArrayList<MetadataMapping>(100);

        for (String key : props.stringPropertyNames())
        {
            if (key == null)
                continue;

            // The prefix test uses the trimmed key, but the value is looked up with the original
            // key so the entry is still found.
            String lkey = key.trim();
            if (!lkey.startsWith(KEY_PREFIX))
                continue;

            // Ensure the key consists of exactly an identifier and a metadata code name after the prefix
            String[] parts = lkey.substring(KEY_PREFIX.length())
                            .split("\\.");
            // Example: mapping.recommendation.en.title gives identifier "en" and code "title";
            // ".en.a.b" or ".title" after the prefix are rejected. Trailing empty segments are
            // dropped by split, so a trailing dot still passes, and "..title" yields an empty
            // identifier.
            if (parts.length != 2)
                throw new InvalidPropertyKeyException(key, String.format("Recommendation keys must be formatted as %s.<identifier>.<code>", KEY_PREFIX));
            
            String lang = parts[0];
            String code = parts[1];

            String value = props.getProperty(key);

            // The value must be non-empty to be useful
            if (StringUtils.isEmpty(value))
                throw new InvalidPropertyValueException(key, value,
                                                        "Non-empty property value required for recommendation mapping");

            // Parse the value expression string into a list of expressions
            List<Expression> exp = new ArrayList<>();

            // Blank pieces are skipped, so "a,,b" yields two expressions; a value of only commas
            // yields an empty list that is still added.
            String[] expvals = value.split(",");
            for (String expval : expvals)
            {
                expval = expval.trim();
                if (expval.length() == 0)
                    continue;
                try
                {
                    exp.add(efactory.newInstance(expval, props));
                }
                catch (IllegalArgumentException e)
                {
                    // Only IllegalArgumentException is translated; other exceptions propagate
                    // unchanged.
                    throw new InvalidPropertyValueException(key, expval, e.getMessage());
                }
            }

            rmaps.add(new MetadataMapping(exp, code, lang));
        }

        return rmaps;
    }
}
