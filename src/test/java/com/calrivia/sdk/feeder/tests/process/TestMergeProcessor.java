package com.calrivia.sdk.feeder.tests.process;

import com.calrivia.sdk.feeder.config.Configuration;
import com.calrivia.sdk.feeder.process.chain.EntryProcessorChain;
import com.calrivia.sdk.feeder.process.format.Entry;
import com.calrivia.sdk.feeder.process.format.Value;
import com.calrivia.sdk.feeder.tests.ConfigurationProperties;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

public class TestMergeProcessor extends TestCase {
    public void testMerge() throws Exception {
        // rows without an id continue the row before them: their comps are merged into it
        ConfigurationProperties props = new ConfigurationProperties("keyname.configuration.properties");
        props.setProperty("feed.mergeentry.match", "all");
        props.setProperty("feed.mergeentry.file.id", "empty");
        props.setProperty("feed.mergeentry.fields", "file.comps");
        File file = File.createTempFile("merge", ".properties");
        file.deleteOnExit();
        props.writeTo(file);
        EntryProcessorChain chain = Configuration.newInstance(file).getProcessChain();

        assertTrue(chain.process(entry(1, "a", "x")).isEmpty());
        assertTrue(chain.process(entry(2, "", "y")).isEmpty());
        assertTrue(chain.process(entry(3, "", "z")).isEmpty());

        List<Entry> released = chain.process(entry(4, "b", "w"));
        assertEquals(1, released.size());
        assertEquals(1, released.get(0).getIndex());
        assertEquals("x,y,z", released.get(0).getValues().get(1).getValue());

        released = chain.finish();
        assertEquals(1, released.size());
        assertEquals(4, released.get(0).getIndex());
        assertEquals("w", released.get(0).getValues().get(1).getValue());
    }

    private Entry entry(int index, String id, String comps) {
        return new Entry(index, Arrays.asList(new Value(0, "id", id), new Value(1, "comps", comps)));
    }
}
