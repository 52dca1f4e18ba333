/*
 * Runs the Feeder over two explicit delete files with a database mock whose delete call always
 * throws. It then checks that the run fails, that the first file has moved to files/error and that
 * the second still waits in files/deletes.
 */
package com.calrivia.sdk.feeder.tests.process;

import com.calrivia.sdk.feeder.config.Configuration;
import com.calrivia.sdk.feeder.process.DbManager;
import com.calrivia.sdk.feeder.process.Feeder;
import com.calrivia.sdk.feeder.process.FileManager;
import com.calrivia.sdk.feeder.process.Result;
import com.calrivia.sdk.feeder.tests.ConfigurationProperties;
import com.calrivia.sdk.feeder.tests.IPSManager;

import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;
import org.mockito.ArgumentMatchers;
import org.mockito.Mockito;

public class TestFeeder extends TestCase {

    private File base;

    @Override
    protected void tearDown() throws Exception {
        FileUtils.deleteDirectory(base);
    }

    public void testExplicitDeleteDatabaseErrorFailsRun() throws Exception {
        base = Files.createTempDirectory("feeder").toFile();
        FileManager fileManager = new FileManager(base);
        File deletes = new File(base, "files/deletes");
        // Only deletes, active and error are created. files/queued stays missing, and FileManager
        // lists a missing directory as an empty queue. The && chain stops at the first mkdirs that
        // returns false.
        assertTrue(deletes.mkdirs() && fileManager.getActiveDir().mkdirs() && fileManager.getErrorDir().mkdirs());
        FileUtils.write(new File(deletes, "a.csv"), "sku1\n", "UTF-8");
        FileUtils.write(new File(deletes, "b.csv"), "sku2\n", "UTF-8");

        ConfigurationProperties props = new ConfigurationProperties("products.with.control.chars.configuration.deletes.properties");
        props.setProperty("feed.endpoint", IPSManager.CONNECTOR_ENDPOINT);
        File config = new File(base, "configuration.properties");
        props.writeTo(config);

        DbManager db = Mockito.mock(DbManager.class);
        // any() also matches a null fourth argument, so every delete call throws, whatever its
        // values.
        Mockito.doThrow(new SQLException("database failed")).when(db).delete(ArgumentMatchers.anyString(),
                ArgumentMatchers.anyString(), ArgumentMatchers.anyString(), ArgumentMatchers.any());

        Result result = new Feeder(fileManager, db, Configuration.newInstance(config)).process();

        assertTrue("a failed delete file fails the run", result.isError());
        assertTrue(new File(fileManager.getErrorDir(), "a.csv").exists());
        // FileManager lists deletes in name order, so a.csv is taken before b.csv; the run is
        // expected to stop after that first failure.
        assertTrue("the next delete file waits for the next run", new File(deletes, "b.csv").exists());
    }
}
