/*
 * Checks that the feed refuses to run when one of its working directories has been removed. Four
 * public tests each unpack a fresh package and pass one directory (active, completed, error or
 * queue) to testMissingDirectory. That method installs the good small configuration, queues a CSV
 * and checks the starting counts. It then deletes the given directory and only after that starts
 * the feed. The run must finish within EXEC_TIMEOUT with FILE_ERROR and leave error log output.
 */
package com.calrivia.sdk.feeder.tests.integ;

import com.calrivia.sdk.feeder.Main;
import com.calrivia.sdk.feeder.tests.AbstractPackageIntegTestCase;
import com.calrivia.sdk.feeder.tests.FeedPackage;
import com.calrivia.sdk.feeder.tests.ProcessThread;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

public class IntegTestDirectoryStructure extends AbstractPackageIntegTestCase
    {
    /**
     * Missing active directory
     */
    public void testMissingActiveDir() throws Exception
        {
        dump( "testMissingQueuedDir" );

        FeedPackage pack = unpack();
        pack.assertClean();

        testMissingDirectory( pack, pack.getActiveDir() );
        }

    /**
     * Missing completed directory
     */
    public void testMissingCompletedDir() throws Exception
        {
        dump( "testMissingCompletedDir" );

        FeedPackage pack = unpack();
        pack.assertClean();

        testMissingDirectory( pack, pack.getCompletedDir() );
        }

    /**
     * Missing error directory
     */
    public void testMissingErrorDir() throws Exception
        {
        dump( "testMissingErrorDir" );

        FeedPackage pack = unpack();
        pack.assertClean();

        testMissingDirectory( pack, pack.getErrorDir() );
        }

    /**
     * Missing queued files directory
     */
    public void testMissingQueuedDir() throws Exception
        {
        dump( "testMissingQueuedDir" );

        FeedPackage pack = unpack();
        pack.assertClean();

        testMissingDirectory( pack, pack.getQueueDir() );
        }

    /**
     * Missing directory
     */
    private void testMissingDirectory( final FeedPackage pack, final File directory ) throws Exception
        {
        // Setup happens before the deletion so the sanity counts below see a complete package;
        // when the queue directory is the one removed, the file just queued goes with it.
        pack.setConfiguration( "integ.import.good.small.configuration.properties" );

        // Sanity check
        assertEquals( 4, pack.getConfigurationSize() );

        // Set up queued files
        pack.queueFile( getClass().getClassLoader().getResource( "integ.import.good.small.csv" ), "integ.import.good.small.csv" );
        assertEquals( 1, pack.getQueueSize() );

        // Sanity check
        assertEquals( 0, pack.getActiveSize() );
        assertEquals( 0, pack.getErrorSize() );
        assertEquals( 0, pack.getCompletedSize() );
        assertEquals( 0, pack.getLogsSize() );

        // Nuke the directory
        if (!FileUtils.deleteQuietly( directory ))
            {
            // deleteQuietly returns false both when deletion fails and when the path does not
            // exist, so a directory absent after unpack stops the test with IllegalStateException
            // instead of an assertion failure.
            throw new IllegalStateException( String.format( "Unable to delete directory: %s", directory.getAbsolutePath() ) );
            }

        // Run...
        ProcessThread holder = runFeed( pack.getBase(), null );
        // The wait follows the configuration tests: at most EXEC_TIMEOUT for the run, then a 5
        // second grace after exit before the test fails.
        try
            {
            // Wait...
            holder.join( EXEC_TIMEOUT );

            }
        catch (InterruptedException ex)
            {
            fail( "testRunFeed was interrupted - exiting test early" );
            return;
            }

        // Still running after the timeout
        if (!holder.isCompleted())
            {
            holder.exit();
            try
                {
                holder.join( 5000L );
                }
            catch (InterruptedException ex2)
                {
                // Ignore
                }
            // As elsewhere, the seconds shown are truncated from milliseconds, so 59999 ms appears
            // as 59s.
            fail( String.format( "Test 'testRunFeed' failed to completed within the specified time exec time: expected = %ds actual = %ds", TimeUnit.SECONDS.convert( EXEC_TIMEOUT, TimeUnit.MILLISECONDS ), TimeUnit.SECONDS.convert( holder.getDuration(), TimeUnit.MILLISECONDS ) ) );
            return;
            }

        // Done
        assertEquals( "Expected missing directory exit status", Main.ExitCode.FILE_ERROR.code(), holder.getExitStatus() );
        // Whichever directory is removed, the expected outcome is the same: FILE_ERROR, 2 log
        // entries and error log output.
        assertEquals( 2, pack.getLogsSize() );
        assertTrue( pack.getErrorLogFilesSize() > 0 );
        }
    }
