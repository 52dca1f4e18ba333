package com.calrivia.sdk.feeder.tests.process;

import junit.framework.TestCase;

public class TestMergeProcessor extends TestCase {
    public void testMerge() throws Exception {
    }
}
