/*
 * Checks FileManager's name-ordered queue, its move to active, and the age cut-off of clear, each
 * against a fresh temporary layout that tearDown removes.
 */
package com.calrivia.sdk.feeder.tests.process;

import com.calrivia.sdk.feeder.process.FileManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;

public class TestFileManager extends TestCase {

    private File base;
    private FileManager fileManager;

    @Override
    protected void setUp() throws Exception {
        base = Files.createTempDirectory("feeder").toFile();
        fileManager = new FileManager(base);
        for (File dir : Arrays.asList(fileManager.getQueuedDir(), fileManager.getActiveDir(),
                                      fileManager.getCompletedDir(), fileManager.getErrorDir())) {
            // mkdirs returns false for a directory that already exists, so this needs a new base
            // each time; files/deletes is not created.
            assertTrue(dir.mkdirs());
        }
    }

    @Override
    protected void tearDown() throws Exception {
        FileUtils.deleteDirectory(base);
    }

    public void testQueueInNameOrder() throws Exception {
        // b.csv is created first, so only getQueue's sort can put a.csv ahead of it.
        File b = file(fileManager.getQueuedDir(), "b.csv", 0);
        File a = file(fileManager.getQueuedDir(), "a.csv", 0);
        assertEquals(Arrays.asList(a, b), fileManager.getQueue());

        File active = fileManager.toActive(a);
        assertEquals(new File(fileManager.getActiveDir(), "a.csv"), active);
        assertTrue(active.exists());
        assertEquals(1, fileManager.getQueuedSize());
    }

    public void testClearRetentionPeriod() throws Exception {
        File old = file(fileManager.getCompletedDir(), "old.csv", 3);
        File oldError = file(fileManager.getErrorDir(), "old.csv", 3);
        File recent = file(fileManager.getCompletedDir(), "recent.csv", 1);

        fileManager.clear(-1);
        assertTrue("-1 keeps every file", old.exists() && oldError.exists());

        // With 2 days, the cut-off is now minus 48 hours. The 3-day-old files in completed and
        // error fall before it and are deleted; the 1-day-old file stays.
        fileManager.clear(2);
        assertFalse(old.exists());
        assertFalse(oldError.exists());
        assertTrue(recent.exists());
    }

    /**
     * Creates an empty file and backdates its modification time by daysOld days; createNewFile
     * fails the test if the name already exists in dir.
     */
    private File file(File dir, String name, int daysOld) throws Exception {
        File file = new File(dir, name);
        assertTrue(file.createNewFile());
        file.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysOld));
        return file;
    }
}
