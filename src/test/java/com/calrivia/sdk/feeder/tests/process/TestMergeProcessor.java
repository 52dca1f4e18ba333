/*
 * Checks the merge step of the entry processor chain, where rows with an empty id are folded into
 * the row before them. open writes a properties file and a CSV to temporary files, builds a
 * Configuration from them, and keeps its process chain and a reader over the CSV. Each test then
 * feeds rows to chain.process and collects what it releases, with chain.finish releasing the last
 * held row.
 */
package com.calrivia.sdk.feeder.tests.process;

import com.calrivia.sdk.feeder.config.Configuration;
import com.calrivia.sdk.feeder.io.FileIterator;
import com.calrivia.sdk.feeder.process.chain.EntryProcessorChain;
import com.calrivia.sdk.feeder.process.format.Entry;
import com.calrivia.sdk.feeder.process.format.FormatReaderFactory;
import com.calrivia.sdk.feeder.tests.ConfigurationProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class TestMergeProcessor extends TestCase {
    // rows without an id continue the row before them: their second column is merged into it
    private static final String ROWS = "a,x\n,y\n,z\nb,w\n";

    private EntryProcessorChain chain;
    private FileIterator<Entry> rows;

    public void testMerge() throws Exception {
        open("keyname.configuration.properties", "file.id", "file.comps", "id,comps\n" + ROWS);

        // The reader does not hand over the header line as a row, so a is held and y and z are
        // merged into it, and none of these three calls releases anything.
        assertTrue(chain.process(rows.next()).isEmpty());
        assertTrue(chain.process(rows.next()).isEmpty());
        assertTrue(chain.process(rows.next()).isEmpty());

        // the next row with an id releases the merged row, the end of the file the last one
        List<Entry> released = chain.process(rows.next());
        assertEquals(1, released.size());
        assertEquals("a", released.get(0).getValues().get(0).getValue());
        assertEquals("x,y,z", released.get(0).getValues().get(1).getValue());

        // finish releases b, which is still held because no later row with an id arrived.
        released = chain.finish();
        assertEquals(1, released.size());
        assertEquals("w", released.get(0).getValues().get(1).getValue());
    }

    public void testMergeByColumnPosition() throws Exception {
        // Without a header the columns are addressed by position, 1 for the id and 2 for the
        // merged column.
        open("index.configuration.properties", "file.1", "file.2", ROWS);

        List<Entry> released = new ArrayList<>();
        while (rows.hasNext()) {
            released.addAll(chain.process(rows.next()));
        }
        released.addAll(chain.finish());
        // Two rows are released: a with x,y,z, and then b.
        assertEquals(2, released.size());
        assertEquals("x,y,z", released.get(0).getValues().get(1).getValue());
    }

    public void testMergeSeparator() throws Exception {
        open("keyname.configuration.properties", "file.id", "file.comps", "id,comps\n" + ROWS,
                "feed.mergeentry.separator", ";");

        chain.process(rows.next());
        chain.process(rows.next());
        chain.process(rows.next());
        // The fourth row releases a, whose merged column is now joined with the configured
        // semicolon instead of the comma.
        assertEquals("x;y;z", chain.process(rows.next()).get(0).getValues().get(1).getValue());
    }

    private void open(String config, String id, String merged, String csv, String... extra) throws Exception {
        ConfigurationProperties props = new ConfigurationProperties(config);
        // Extra settings come as key and value pairs, and an odd count would index past the array
        // end; they are written before the merge settings, so those three keys cannot be
        // overridden here.
        for (int i = 0; i < extra.length; i += 2) {
            props.setProperty(extra[i], extra[i + 1]);
        }
        props.setProperty("feed.mergeentry.match", "all");
        props.setProperty("feed.mergeentry." + id, "null");
        props.setProperty("feed.mergeentry.fields", merged);
        File file = File.createTempFile("merge", ".properties");
        file.deleteOnExit();
        props.writeTo(file);
        Configuration configuration = Configuration.newInstance(file);
        chain = configuration.getProcessChain();

        File data = File.createTempFile("merge", ".csv");
        data.deleteOnExit();
        try (FileOutputStream fos = new FileOutputStream(data)) {
            // US-ASCII suffices because the test data is plain ASCII.
            fos.write(csv.getBytes("US-ASCII"));
        }
        rows = FormatReaderFactory.newInstance(configuration).open(data);
    }

    @Override
    protected void tearDown() throws Exception {
        // Closes the reader opened by open; the temporary files themselves are deleted only when
        // the JVM exits.
        rows.close();
    }
}
