package com.calrivia.sdk.feeder.config;

import com.calrivia.sdk.feeder.config.expression.Expression;
import com.calrivia.sdk.feeder.config.expression.FileExpression;

import java.util.List;

/**
 * Entity class for Virtual Value Mapping data: includes the mapped file expression and the associated list of
 * {@link Expression Expressions}
 */
public class VirtualValueMapping 
{
    /** The mapped file expression for which a virtual value will be created using the associated list of {@link Expression Expressions} */
    private final FileExpression fexp;

    /** The expressions whose evaluated value forms the virtual value */
    protected final List<Expression> expression;

    /**
     * Package-private, so instances are created within this package; the list is stored as given,
     * not copied.
     */
    VirtualValueMapping(FileExpression lhs, List<Expression> expression) 
    {
        this.expression = expression;
        this.fexp = lhs;
    }

    /** Returns the mapped file expression for which a virtual value will be created using the associated list of {@link Expression Expressions} */
    public FileExpression getFileExpression() 
    {
        return fexp;
    }
    
    /** Returns the expressions whose evaluated value forms the virtual value */
    public List<Expression> getExpression()
    {
        return expression;
    }

    @Override
    public String toString()
    {
        // Formatted like MetadataMapping.toString so both kinds print alike in a dump; the file
        // expression prints via its own toString.
        return String.format("%n\t\tVirtualValueMapping [file expression='%s', expression={%s}]",
                getFileExpression(), expression.toString());
    }


}
