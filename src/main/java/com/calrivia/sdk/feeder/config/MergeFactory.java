/*
 * Builds the optional entry-merge processor from the feed.mergeentry.* properties, or returns null
 * when no match mode is configured. Each remaining key under that prefix names a file expression,
 * and its value is parsed into a criterion. The criteria are combined into one evaluator that
 * matches on all or any of them. An optional comma-separated field list and a separator,
 * defaulting to a comma, are passed to the processor with the evaluator.
 */
package com.calrivia.sdk.feeder.config;

import com.calrivia.sdk.feeder.config.criteria.CriteriaEvaluator;
import com.calrivia.sdk.feeder.config.criteria.CriteriaMatcher;
import com.calrivia.sdk.feeder.config.criteria.CriteriaParser;
import com.calrivia.sdk.feeder.config.expression.FileExpression;
import com.calrivia.sdk.feeder.process.chain.MergeProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class MergeFactory
{
    /**
     * Accepts only "all" or "any" in any case, with optional surrounding whitespace, so " ANY "
     * passes and "both" fails.
     */
    private static final Pattern VALID_MATCH = Pattern.compile("\\s*(all|any)\\s*", Pattern.CASE_INSENSITIVE);
    private static final String BASE = "feed.mergeentry.";
    private static final String MATCH = "feed.mergeentry.match";
    private static final String FIELDS = "feed.mergeentry.fields";
    private static final String SEPARATOR = "feed.mergeentry.separator";

    public static MergeProcessor newInstance(FileType ft, Properties properties)
    {
        // Check to see if the merge entry stuff is even present
        String match = properties.getProperty(MATCH);
        // A missing match key turns merging off rather than raising an error, so callers must
        // accept a null result.
        if (match == null)
            return null;

        if (!VALID_MATCH.matcher(match)
                        .matches())
            throw new InvalidPropertyValueException(MATCH, match,
                                                    "Valid match property value myst be either 'all' or 'any'");

        String sep = properties.getProperty(SEPARATOR, ",");

        // Trimming is needed because the pattern allows whitespace; " All " gives matchAll true
        // and "any" gives false.
        boolean matchAll = match.trim()
                        .equalsIgnoreCase("all");

        // Now find all properties that begin with the base merge entry property and are not a special property
        List<CriteriaMatcher> critters = new ArrayList<CriteriaMatcher>();
        CriteriaParser cp = new CriteriaParser();

        for (String prop : properties.stringPropertyNames())
        {
            // The three special keys share the prefix, so they must be skipped or they would be
            // treated as criteria.
            if (!prop.startsWith(BASE) || prop.equals(MATCH) || prop.equals(FIELDS) || prop.equals(SEPARATOR))
                continue;

            // For a key BASE + "X", rhs is "X", and it must be a file expression that the
            // criterion is evaluated against.
            String rhs = prop.substring(BASE.length());
            if (!FileExpression.canHandle(rhs))
                throw new InvalidPropertyKeyException(prop,
                                                      "Valid match key must include a valid file expression: found "
                                                                      + rhs);

            FileExpression fexp = new FileExpression(ft, rhs);

            try
            {
                // Criteria are added in the property set's iteration order. Any parse failure is
                // rethrown against the key and raw value.
                critters.add(new CriteriaMatcher(cp.parse(properties.getProperty(prop)), fexp));
            }
            catch (Exception e)
            {
                throw new InvalidPropertyValueException(prop, properties.getProperty(prop), e.getMessage());
            }

        }

        // Keys set but no criteria (only match, fields or separator) is rejected, since there
        // would be nothing to compare.
        if (critters.isEmpty())
            throw new InvalidConfigurationException("No criteria specified for entry merging");

        CriteriaEvaluator eval = new CriteriaEvaluator(critters, matchAll);
        // A blank or missing field list gives the processor null fields, not an empty list.
        if (StringUtils.isEmpty(properties.getProperty(FIELDS)))
            return new MergeProcessor(eval, null, sep);
        else
        {
            List<FileExpression> fexps = new ArrayList<FileExpression>();

            // Fields are always split on a comma, not on the configured separator. Blank entries
            // are skipped, so "a,,b" yields two fields.
            for (String part : properties.getProperty(FIELDS)
                            .split(","))
            {
                part = part.trim();
                if (part.length() == 0)
                    continue;

                if (!FileExpression.canHandle(part))
                    throw new InvalidPropertyValueException(FIELDS, properties.getProperty(FIELDS),
                                    "Invalid file expression found: " + part);

                fexps.add(new FileExpression(ft, part));
            }

            // A value made only of commas and spaces, such as ", ,", passes the emptiness check
            // above but yields no fields, so it is rejected here.
            if (fexps.isEmpty())
                throw new InvalidPropertyValueException(FIELDS, properties.getProperty(FIELDS),
                                "Could not find any file expressions");
            return new MergeProcessor(eval, fexps, sep);
        }
    }
}
