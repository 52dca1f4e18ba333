/*
 * Checks that an expression written as constant.Y is accepted and evaluates to the text after the
 * prefix, Y, even when every argument is null.
 */
package com.calrivia.sdk.feeder.tests.config.expression;

import com.calrivia.sdk.feeder.config.expression.ConstantExpression;

import junit.framework.TestCase;

public class TestConstantExpression extends TestCase {


    public void testCanHandle() {
        assertTrue(ConstantExpression.canHandle("constant.Y"));
    }

    public void testEvaluate() {
        ConstantExpression cexp = new ConstantExpression("constant.Y");
        assertEquals("Y", cexp.evaluate(null, null, null));
    }
}
