package com.calrivia.sdk.feeder.config;

import com.calrivia.sdk.feeder.config.expression.Expression;
import com.calrivia.sdk.feeder.config.expression.ExpressionFactory;
import com.calrivia.sdk.feeder.config.expression.FileExpression;
import com.calrivia.sdk.feeder.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class VirtualValueMappingFactory 
{
    private VirtualValueMappingFactory()
    {
    }

    private static final String KEY_PREFIX = "file.";

    /**
     * Uses the provided {@link Properties} to build a list of {@link VirtualValueMapping} instances; returns the created
     * list of {@link VirtualValueMapping} instances.
     *
     * @param efactory
     *            the {@link ExpressionFactory} instance to use to create Expression instances
     * @param props
     *            the {@link Properties} instance to use to build the {@link VirtualValueMapping} instances
     * @return the list of created {@link VirtualValueMapping} instances
     * @throws InvalidPropertyValueException
     *             if the provided {@link Properties} contained invalid configurations related to the Virtual Value
     *             Mappings
     * @throws InvalidPropertyKeyException
     *             if a virtual value mapping property was found with an improper key
     */
    public static List<VirtualValueMapping> getVirtualMappings(ExpressionFactory efactory, Properties props)
    {
        List<VirtualValueMapping> rmaps = new ArrayList<VirtualValueMapping>(100);

        for (String key : props.stringPropertyNames())
        {
            if (key == null)
                continue;

            String lkey = key.trim();
            // Every key starting with "file." is treated as a virtual value mapping, so no other
            // setting may use that prefix.
            if (!lkey.startsWith(KEY_PREFIX))
                continue;
            
            // The whole trimmed key, prefix included, must be a file expression.
            if (!FileExpression.canHandle(lkey))
                throw new InvalidPropertyKeyException(key, "Expected valid file expression for virtual value mapping");
            
            // The cast requires the factory to return a FileExpression for any key canHandle
            // accepts; this call sits outside the try below, so its IllegalArgumentException is
            // not wrapped.
            FileExpression fexp = (FileExpression)efactory.newInstance(lkey, props);
            
            // Looked up by the original key, which may differ from the trimmed one.
            String value = props.getProperty(key);

            // The value must be non-empty to be useful
            if (StringUtils.isEmpty(value))
                throw new InvalidPropertyValueException(key, value,
                                                        "Non-empty property value required for virtual value mapping");

            // Parse the value expression string into a list of expressions
            List<Expression> exp = new ArrayList<>();

            // Blank pieces are skipped; a value of only commas yields an empty expression list
            // that is still added.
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

            rmaps.add(new VirtualValueMapping(fexp, exp));
        }

        return rmaps;
    }
}
