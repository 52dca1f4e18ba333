/*
 * Wraps the directory tree of one extracted feed package so tests can stage input and inspect the
 * outcome. The constructor only builds File paths under the base and reads its modification time.
 * Tests place a configuration and input files with setConfiguration, queueFile and
 * queueDeleteFile, then read entry counts and log sizes to see where files ended up. assertClean
 * checks the untouched layout, so it must run before anything is staged.
 */
package com.calrivia.sdk.feeder.tests;

import com.calrivia.sdk.feeder.utils.IOUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;

import junit.framework.Assert;

/**
 * A representation of a Predictive Intent console
 * feed package as a discrete object.
 *
 * Constructors are to be package private: hence an
 * instance of this object should not be produced:
 * if you need an instance of a feed package perform
 * the following in the order described:
 *
 *  1. unzip package to test directory
 *  2. create instance of this class with
 *     the root directory created in (1)
 */
public class FeedPackage {

    /**
     * The file name under feeder/conf that setConfiguration writes and getConfiguration points to.
     */
    private static final String CONFIG_PROPS_FNAME = "configuration.properties";

    private final File base;
    private final Date created;

    private final File configDir;
    private final File queueDir;
    private final File activeDir;
    private final File errorDir;
    private final File completedDir;
    private final File deletesDir;
    private final File logDir;

    FeedPackage(File base) {
        this.base = base;
        // Captured once at construction, while getLastModified re-reads the timestamp on every
        // call.
        this.created = new Date(base.lastModified());

        // Every working directory is fixed relative to base: conf and logs under feeder, and
        // queued, error, active, completed and deletes under feeder/files.
        File feederDir = new File(base, "feeder");
        this.configDir = new File(feederDir, "conf");
        this.logDir = new File(feederDir, "logs");

        File feederFilesDir = new File(feederDir, "files");
        this.queueDir = new File(feederFilesDir, "queued");
        this.errorDir = new File(feederFilesDir, "error");
        this.activeDir = new File(feederFilesDir, "active");
        this.completedDir = new File(feederFilesDir, "completed");
        this.deletesDir = new File(feederFilesDir, "deletes");
    }

    public File getBase() {
        return base;
    }

    public Date getCreationDate() {
        return created;
    }

    public Date getLastModified() {
        return new Date(base.lastModified());
    }

    /**
     * Loads the named class-path properties, filling in a default endpoint, and writes them over
     * feeder/conf/configuration.properties.
     */
    public void setConfiguration(String fileName) throws IOException {
        if(fileName == null) throw new IllegalArgumentException("Path to feeder configuration was null");
        ConfigurationProperties config = new ConfigurationProperties(fileName);
        config.writeTo(new File(configDir, CONFIG_PROPS_FNAME));
    }

    public File getConfiguration() {
        return new File(configDir, CONFIG_PROPS_FNAME);
    }

    public int getConfigurationSize() {
        // Counts every entry, files and subdirectories alike; if the directory does not exist,
        // list() returns null and this throws NullPointerException.
        return configDir.list().length;
    }

    /**
     * Copies the URL's content into the queued directory under the given name, overwriting a file
     * of that name.
     */
    public void queueFile(URL path, String name) throws IOException {
        if(path == null) throw new IllegalArgumentException("Path to file to be queued was null");
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            fos = new FileOutputStream(new File(queueDir, name), false);
            is = path.openStream();
            IOUtils.copy(is, fos);
        } finally {
            // Both streams are closed even if opening or copying fails; either may still be null
            // here.
            IOUtils.close((Flushable) fos);
            IOUtils.close(is);
        }
    }

    /**
     * Same copy as queueFile, but into the deletes directory.
     */
    public void queueDeleteFile(URL path, String name) throws IOException {
        if(path == null) throw new IllegalArgumentException("Path to file to be queued was null");
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            fos = new FileOutputStream(new File(deletesDir, name), false);
            is = path.openStream();
            IOUtils.copy(is, fos);
        } finally {
            IOUtils.close((Flushable) fos);
            IOUtils.close(is);
        }
    }

    public int getQueueSize() {
        return queueDir.list().length;
    }

    public File getQueueDir() {
        return queueDir;
    }

    public int getActiveSize() {
        return activeDir.list().length;
    }

    public File getActiveDir() {
        return activeDir;
    }

    public int getErrorSize() {
        return errorDir.list().length;
    }

    public File getErrorDir() {
        return errorDir;
    }

    public int getCompletedSize() {
        return completedDir.list().length;
    }

    public File getCompletedDir() {
        return completedDir;
    }

    public int getDeletesSize() { return deletesDir.list().length; }

    public File getDeletesDir() { return deletesDir; }

    public int getLogsSize() {
        return logDir.list().length;
    }

    /**
     * Returns the byte size of the single log whose name ends in .run.log. Zero or several
     * matches, e.g. two run logs, give -1, as does a missing logs directory, where listFiles
     * returns null.
     */
    public long getConsoleLogFilesSize() {
        File[] files = logDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(".run.log");
            }
        });
        if(files == null || files.length != 1) return -1;
        File f = files[0];
        if(!f.exists()) return -1;
        else return f.length();
    }

    /**
     * Same rule as getConsoleLogFilesSize, applied to the .error.log file.
     */
    public long getErrorLogFilesSize() {
        File[] files = logDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(".error.log");
            }
        });
        if(files == null || files.length != 1) return -1;
        File f = files[0];
        if(!f.exists()) return -1;
        else return f.length();
    }

    /**
     * Asserts the layout of a freshly extracted, never-run package: exact entry counts at each
     * level and named directories and files. It fails once a configuration is written, a file is
     * queued or the feeder has produced logs.
     */
    public synchronized void assertClean() {
        File[] root = base.listFiles();
        // Only license, js and feeder are named below; the count rules out any other entry at the
        // root.
        Assert.assertEquals("Expected 3 files at package root", 3, root.length);

        FileAsserts.isRDir(new File(base, "license"));
        FileAsserts.isRDir(new File(base, "js"));

        FileAsserts.isRDir(new File(base, "feeder"));

        File feeder = new File(base, "feeder");
        root = feeder.listFiles();
        // Six entries are expected, but only bin, conf, files, lib and logs are checked by name.
        Assert.assertEquals("Expected 6 files at feeder root", 6, root.length);

        File bin = new File(feeder, "bin");
        FileAsserts.isRDir(bin);

        Assert.assertEquals("Expected 2 files at feeder/bin root", 2, bin.listFiles().length);
        FileAsserts.isRFile(new File(bin, "runFeed.sh"));
        FileAsserts.isRFile(new File(bin, "runFeed.bat"));


        File conf = new File(feeder, "conf");
        FileAsserts.isRDir(conf);

        // setConfiguration adds configuration.properties here, which would raise the count to 4,
        // so this check only holds before a configuration is written.
        Assert.assertEquals("Expected 3 files at feeder/conf root: found = " + Arrays.toString(conf.list()),
                3, conf.listFiles().length);
        FileAsserts.isRFile(new File(conf, "log4j.dtd"));
        FileAsserts.isRFile(new File(conf, "log4j.xml"));
        FileAsserts.isRFile(new File(conf, "example_keyname.configuration.properties"));

        File files = new File(feeder, "files");
        FileAsserts.isRDir(files);

        // The five entries are expected to be the active, completed, error, queued and deletes
        // directories, each of which must also be empty.
        Assert.assertEquals("Expected 5 files at feeder/files root", 5, files.listFiles().length);

        FileAsserts.isRDir(activeDir);
        FileAsserts.isEmptyDir(activeDir);

        FileAsserts.isRDir(completedDir);
        FileAsserts.isEmptyDir(completedDir);

        FileAsserts.isRDir(errorDir);
        FileAsserts.isEmptyDir(errorDir);

        FileAsserts.isRDir(queueDir);
        FileAsserts.isEmptyDir(queueDir);

        FileAsserts.isRDir(deletesDir);
        FileAsserts.isEmptyDir(deletesDir);

        File lib = new File(feeder, "lib");
        FileAsserts.isRDir(lib);
        // lib must contain something, while logs must be empty, since no run has happened yet.
        FileAsserts.isNonEmptyDir(lib);

        FileAsserts.isRDir(logDir);
        FileAsserts.isEmptyDir(logDir);
    }
}
