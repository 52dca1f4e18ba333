package com.calrivia.sdk.feeder.config;

import com.calrivia.sdk.feeder.config.expression.Expression;

import java.util.List;

/**
 * Entity class for Metadata Mapping data: includes the language identifier, the metadata code name and the
 * associated list of {@link Expression Expressions}
 */
public class MetadataMapping extends Mapping
{
    /**
     * Identifier taken from the middle segment of a mapping.recommendation.<identifier>.<code>
     * key.
     */
    private final String lang;

    public MetadataMapping(List<Expression> exp, String cname, String lang)
    {
        super(exp, cname);
        this.lang = lang;
    }

    public String getLang()
    {
        return lang;
    }

    @Override
    public String toString()
    {
        // The leading newline and tabs make a list of mappings print one per indented line.
        return String.format("%n\t\tMetadataMapping [lang='%s', metadata code name='%s', expression={%s}]", lang,
                             cname, expression.toString());
    }
}
