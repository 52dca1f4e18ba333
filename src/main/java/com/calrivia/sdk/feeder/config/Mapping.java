package com.calrivia.sdk.feeder.config;

import com.calrivia.sdk.feeder.config.expression.Expression;

import java.util.List;

/**
 * Entity class for Mapping data: includes the metadata code name and the associated list of
 * {@link Expression Expressions}
 */
public abstract class Mapping
{
    /** The expressions whose evaluated value is assigned to the metadata code name */
    protected final List<Expression> expression;

    /** The metadata code name whose value will be assigned the parse result of the expression */
    protected final String cname;

    /**
     * Package-private, so only classes in this package can create mappings; the list is stored as
     * given, so later changes by the caller show through getExpression.
     */
    Mapping(List<Expression> expression, String cname)
    {
        this.cname = cname;
        this.expression = expression;
    }

    /** Returns the metadata code name whose value will be assigned the parse result of the expression */
    public String getCname()
    {
        return cname;
    }

    /** Returns the expressions whose evaluated value is assigned to the metadata code name */
    public List<Expression> getExpression()
    {
        return expression;
    }
}
