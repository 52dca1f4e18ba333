package com.calrivia.sdk.feeder.tests;

import com.calrivia.ips001.managementclients.responses.datamodel.MCAttribute;
import com.calrivia.ips001.managementclients.responses.datamodel.MCMetaData;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import junit.framework.TestCase;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.apache.commons.io.FileUtils;

/**
 * Helper class for Feeder Connector package
 * integration tests.
 *
 * This class requires the following system properties
 * to be set before any tests can be run:
 *
 *  com.pi.test.integ.pack.dir =
 *   - the directory under which the feeder package zip can be found
 *     and which contains the "temp" directory used for test runs.
 *
 *  com.pi.test.integ.pack.name =
 *   - the name of the package zip file
 *
 * Optionally:
 *
 *  com.pi.test.integ.exectimeout =
 *   - max wait time in milliseconds for the script to exit after
 *     launching (defaults to 30000)
 *
 * @see ProcessThread
 */
public abstract class AbstractPackageIntegTestCase extends TestCase {

    /* Max wait time in milliseconds for feeder jar
    launched with current test configuration to
    return */
    protected static final long EXEC_TIMEOUT;

    /* Directory under which temporary directory is
    expected and package is expected to be found */
    protected static final File BASE_DIR;


    /* Feed package zip file, found in BASE_DIR */
    protected static final File PACKAGE;


    /* Temporary directory under which the run
     directory for this test run is created */
    protected static final File TMP_DIR;

    /* Run-time-of-test directory under which all
    extracted packages reside. It is deleted on JVM
    shutdown unless
        com.pi.test.integ.pack.dir.keep=true
    is set */
    protected static final File TMP_RUN_DIR;

    /* Whether test run directories (temporary directories
    holding outputs for a test run) should be preserved
    after the tests complete. */
    protected static final boolean KEEP_RUN_DIR = Boolean.getBoolean("com.pi.test.integ.pack.dir.keep");

    /* Account ID used by tests */
    protected static final long ACCOUNT_ID = 10000;

    /* Authentication code used by tests */
    protected static final String AUTH_CODE = "authCode";

    /* Authentication ID/Username used by tests */
    protected static final String AUTH_ID = "authCred";


    static {
        //<editor-fold desc="Static Constructor">
        String packdir = System.getProperty("com.pi.test.integ.pack.dir");
        // Throwing from the static initializer stops every subclass from loading, so no test runs
        // without the package directory.
        if(packdir == null || packdir.trim().length() == 0) {
            throw new ExceptionInInitializerError("System property 'com.pi.test.integ.pack.dir' is not set: " +
                                                  "Integration package tests will not run");
        }
        BASE_DIR = new File(packdir);
        if(!BASE_DIR.exists() || !BASE_DIR.canRead()) {
            throw new ExceptionInInitializerError(String.format("%s does not exist or cannot be read by current user",
                    BASE_DIR.getAbsolutePath()));
        }

        String packname = System.getProperty("com.pi.test.integ.pack.name");
        if(packname == null || packname.trim().length() == 0) {
            throw new ExceptionInInitializerError("System property '' is not set: " +
                                                  "Integration package tests will not run");
        }
        PACKAGE = new File(BASE_DIR, packname);
        if(!PACKAGE.exists() || !PACKAGE.canRead()) {
            throw new ExceptionInInitializerError(String.format("%s does not exist or cannot be read by current user",
                    PACKAGE.getAbsolutePath()));
        }

        // The "temp" directory must already exist and be writable; it is never created here.
        TMP_DIR = new File(BASE_DIR, "temp");
        if(!TMP_DIR.exists() || !TMP_DIR.canRead() || !TMP_DIR.canWrite()) {
            throw new ExceptionInInitializerError(String.format("%s does not exist or cannot be read by current user",
                    TMP_DIR.getAbsolutePath()));
        }

        // A random UUID name gives each JVM run its own directory, so runs never share outputs.
        // mkdir fails if temp cannot be written to.
        TMP_RUN_DIR = new File(TMP_DIR, UUID.randomUUID().toString());
        if(!TMP_RUN_DIR.mkdir()) {
            throw new ExceptionInInitializerError(String.format("Unable to create test run directory: %s",
                    TMP_RUN_DIR.getAbsolutePath()));
        }


        // Defaults to 30000 ms. A non-numeric value throws NumberFormatException and stops the
        // class from loading.
        EXEC_TIMEOUT = Long.parseLong(System.getProperty("com.pi.test.integ.exectimeout", "30000"));


        // The hook is registered once per JVM because this runs in the static initializer.
        // Deletion is skipped when the keep property is true.
        Runtime.getRuntime().addShutdownHook(new Thread(){
            @Override
            public void run() {
                //Cleanup
                try {
                    if(TMP_RUN_DIR == null) return;
                    if (!KEEP_RUN_DIR) {
                        System.out.println("Deleting directory: " + TMP_RUN_DIR);
                        FileUtils.deleteDirectory(TMP_RUN_DIR);
                    }
                }
                catch (Throwable t) { /* orderly exit */ }
            }
        });
        //</editor-fold>
    }

    /**
     * Extract the package zip file and return a {@link FeedPackage}
     * representing the extracted package.
     *
     * @return the extracted package, that is the root directory
     * at which it has been unpackaged
     *
     * @throws IOException
     * thrown if the package cannot be extracted by reasons of IO
     * or some other issue related to Zip Compression
     *
     * @see FeedPackage
     */
    protected synchronized FeedPackage unpack() throws IOException {
        // Each unpack gets its own UUID directory under the run directory, so packages from
        // different tests never share files.
        File nextDir = new File(TMP_RUN_DIR, UUID.randomUUID().toString());
        if(!nextDir.mkdir()) {
            throw new IOException(String.format("Unable to create test unpack directory: %s",
                                                nextDir.getAbsolutePath()));
        }
        ZipFile zfile = null;
        try {
            // zip4j failures are rethrown as IOException, so callers handle a single exception
            // type.
            zfile = new ZipFile(PACKAGE);
            zfile.extractAll(nextDir.getAbsolutePath());
        } catch (ZipException e) {
            throw new IOException(String.format("Unable to extract zip package to directory: %s",
                                                nextDir.getAbsolutePath()), e);
        }
        // The path is printed only when directories are kept, because otherwise it is deleted at
        // shutdown.
        if(KEEP_RUN_DIR) {
            System.out.println(nextDir.getAbsolutePath());
        }
        return new FeedPackage(nextDir);
    }

    /**
     * Checks whether the ROOT run directory for all tests
     * (hence a directory under which each individual test
     * run exists) is completely empty.
     *
     * @return whether the TMP_RUN_DIR directory contains
     * no files
     *
     * @see #TMP_RUN_DIR
     */
    protected synchronized boolean isRunDirEmpty() {
        return TMP_RUN_DIR.list().length == 0;
    }

    /**
     * Whether the OS currently running the test is of
     * the Windows family
     *
     * @return whether current OS is Windows
     */
    protected boolean isOSWindows() {
            String osn = System.getProperty("os.name");
        // Matches the os.name prefix case-insensitively; for example, "Windows 10" gives true.
        return osn != null && osn.trim().length() != 0 && osn.trim().toLowerCase().startsWith("windows");
        }

    /**
     * Whether the OS currently running the test is of
     * the *nix family
     *
     * @return whether current OS is *nix
     */
    protected boolean isOSNix() {
        String osn = System.getProperty("os.name");
        if(osn != null && osn.trim().length() != 0) {
            osn = osn.trim().toLowerCase();
            // All checks are prefix checks except "unix", which may appear anywhere. "hp" covers
            // names like "HP-UX", and "Mac OS X" counts as *nix.
            return osn.startsWith("linux") || osn.contains("unix") || osn.startsWith("irix") ||
                   osn.startsWith("aix") ||   osn.startsWith("hp") || osn.startsWith("mac os") ||
                   osn.startsWith("freebsd") || osn.startsWith("solaris");
        }
        return false;
    }

    /**
     * Run the feeder script located at the provided path and
     * return the {@link ProcessThread} created for feeder run.
     *
     * @param root the root directory under which the feeder lives,
     * e.g. the parent of the root directory for the entire package
     *
     * @return the thread created which runs the feeder process
     *
     * @throws Exception thrown if a Throwable is thrown during
     * the execution of a process
     *
     * @see ProcessThread
     * @see Accumulator
     */
    protected synchronized ProcessThread runFeed(File root) throws Exception {
        //Relative to base
        File script;
        if(isOSWindows()) {
            // Builds feeder/bin/runFeed.bat under root using the platform separator.
            script = new File(root, String.format("feeder%1$sbin%1$srunFeed.bat", File.separatorChar));
        }
        else {
            script = new File(root, String.format("feeder%1$sbin%1$srunFeed.sh", File.separatorChar));
            // The script must be executable for start() to launch it, so the bit is set when it is
            // missing.
            if(!script.canExecute()) script.setExecutable(true);
        }
        ProcessBuilder builder = new ProcessBuilder();
        // Merges stderr into stdout, so all process output arrives on one stream.
        builder.redirectErrorStream(true);
        // Relative paths used by the script resolve against feeder/bin.
        builder.directory(script.getParentFile());
        builder.command(script.getAbsolutePath());
        // No accumulator is attached here; the overload below passes one in.
        ProcessThread pt = new ProcessThread(builder.start(), null);
        pt.start();
        return pt;
    }

    /**
     * Run the feeder script located at the provided path and
     * return the {@link ProcessThread} created for the feeder
     * run.
     *
     * @param root the root directory under which the feeder lives,
     *             e.g. the parent of the root directory for the
     *             entire package
     *
     * @param accumlator an accumulator used for capturing
     *                   process output
     *
     * @return the thread created which runs the feeder process
     *
     * @throws Exception thrown if a Throwable is thrown during
     * the execution of a process
     *
     * @see ProcessThread
     * @see Accumulator
     */
    protected synchronized ProcessThread runFeed(File root, Accumulator accumlator) throws Exception{
    //Relative to base
    File script;
        if (isOSWindows()) {
            script = new File(root, String.format("feeder%1$sbin%1$srunFeed.bat", File.separatorChar));
        }
        else {
            script = new File(root, String.format("feeder%1$sbin%1$srunFeed.sh", File.separatorChar));
            if(!script.canExecute()) script.setExecutable(true);
        }

        ProcessBuilder builder = new ProcessBuilder();
        builder.redirectErrorStream(true);
        builder.directory(script.getParentFile());
        builder.command(script.getAbsolutePath());
        // Same launch as runFeed(File), with the accumulator handed to the ProcessThread.
        ProcessThread pt = new ProcessThread(builder.start(), accumlator);
        pt.start();
        return pt;
    }

    /**
     * Creates a map where the key is equivalent
     * to the result of {@link MCAttribute#getAttributeCode()}
     * and the vaue is equivalent to the control
     * object passed in this method
     *
     * @param attrs array of attributes to transform to a map keyed
     *              by their attribute code properties
     *
     * @return a Map<String, MCAttribute> where the key is equivalent
     * to the result of {@link MCAttribute#getAttributeCode()} and the
     * value is equivalent to the control object passed in this method
     *
     * @see MCAttribute#getAttributeCode()
     */
    protected synchronized Map<String, MCAttribute> toAttrMap(MCAttribute[] attrs) {
        // Null or empty input gives an immutable empty map. When attributes share a code, the last
        // one wins.
        if(attrs == null || attrs.length == 0) return Collections.emptyMap();
        Map<String, MCAttribute> mcattrs = new HashMap<>();
        for(MCAttribute attr : attrs) {
            mcattrs.put(attr.getAttributeCode(), attr);
        }
        return mcattrs;
    }

    /**
     * Creates a map where the key is equivalent
     * to the result of {@link MCMetaData#getDataItem()}
     * and the vaue is equivalent to the control
     * object passed in this method
     *
     * @param metas array of metas to transform to a map keyed
     *              by their data item properties
     *
     * @return a Map<String, MCMetaData> where the key is equivalent
     * to the result of {@link MCMetaData#getDataItem()} and the
     * value is equivalent to the control object passed in this method
     *
     * @see MCMetaData#getDataItem()
     */
    protected synchronized Map<String, MCMetaData> toMetaMap(MCMetaData[] metas) {
        // Null or empty input gives an immutable empty map. When entries share a data item, the
        // last one wins.
        if(metas == null || metas.length == 0) return Collections.emptyMap();
        Map<String, MCMetaData> mcmetas = new HashMap<>();
        for(MCMetaData attr : metas) {
            mcmetas.put(attr.getDataItem(), attr);
        }
        return mcmetas;
    }

    /**
     * Prints a banner with the provided test name
     *
     * @param testname the name of the test that is
     *                 starting
     */
    protected void dump(String testname) {
        System.out.printf("%n%s%n", testname);
    }
}
