/*
 * Checks that the feed process refuses to run when its configuration is absent, lacks a key, or is
 * empty. Each test unpacks a fresh package and queues one small CSV. It confirms the working
 * directories and logs start empty, starts the feed through runFeed, and waits up to EXEC_TIMEOUT
 * for its ProcessThread. A run still going after that wait is told to exit and the test fails. A
 * run that ends is judged by its exit code and by the log files it left behind.
 */
package com.calrivia.sdk.feeder.tests.integ;

import com.calrivia.sdk.feeder.Main;
import com.calrivia.sdk.feeder.tests.AbstractPackageIntegTestCase;
import com.calrivia.sdk.feeder.tests.ConfigurationProperties;
import com.calrivia.sdk.feeder.tests.FeedPackage;
import com.calrivia.sdk.feeder.tests.ProcessThread;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class IntegTestConfiguration extends AbstractPackageIntegTestCase
    {
    /**
     * Missing configuration
     */
    public void testMissingConfiguration() throws Exception
        {
        dump( "testMissingConfiguration" );

        FeedPackage pack = unpack();
        // assertClean runs right after unpack so that leftovers in the package cannot be counted
        // as output of this run.
        pack.assertClean();

        // Sanity check
        assertEquals( 3, pack.getConfigurationSize() );

        // Set up queued files
        pack.queueFile( getClass().getClassLoader().getResource( "integ.import.good.small.csv" ), "integ.import.good.small.csv" );
        // Unlike the other two tests, this one never writes a configuration, so the run depends
        // only on what unpack left in place.
        assertEquals( 1, pack.getQueueSize() );

        // Sanity check
        assertEquals( 0, pack.getActiveSize() );
        assertEquals( 0, pack.getErrorSize() );
        assertEquals( 0, pack.getCompletedSize() );
        assertEquals( 0, pack.getLogsSize() );

        // Run...
        ProcessThread holder = runFeed( pack.getBase(), null );
        // join returns after at most EXEC_TIMEOUT milliseconds whether or not the feed has
        // finished, so completion is checked separately below.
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
            // exit asks the still-running feed to stop, and the short join gives it up to 5
            // seconds before the test fails; an interrupt during that grace wait is ignored
            // because the test fails either way.
            holder.exit();
            try
                {
                holder.join( 5000L );
                }
            catch (InterruptedException ex2)
                {
                // Ignore
                }
            // TimeUnit.SECONDS.convert truncates, so a run of 90500 ms is reported as 90s against
            // the expected limit.
            fail( String.format( "Test 'testRunFeed' failed to completed within the specified time exec time: expected = %ds actual = %ds", TimeUnit.SECONDS.convert( EXEC_TIMEOUT, TimeUnit.MILLISECONDS ), TimeUnit.SECONDS.convert( holder.getDuration(), TimeUnit.MILLISECONDS ) ) );
            return;
            }

        // Done
        assertEquals( "Expected missing config exit status", Main.ExitCode.FILE_ERROR.code(), holder.getExitStatus() );
        // A failed start must still leave 2 entries in the logs area, and getErrorLogFilesSize
        // must be above zero.
        assertEquals( 2, pack.getLogsSize() );
        assertTrue( pack.getErrorLogFilesSize() > 0 );
        }

    /**
     * Invalid configuration
     */
    public void testInvalidConfiguration() throws Exception
        {
        dump( "testInvalidConfiguration" );

        FeedPackage pack = unpack();
        pack.assertClean();

        // Munge configuration
        File config = pack.getConfiguration();
        // The good small configuration is loaded and then loses only feed.endpoint, so every other
        // setting stays as in a working run and that one key is the only gap.
        ConfigurationProperties props = new ConfigurationProperties( "integ.import.good.small.configuration.properties" );
        props.remove( "feed.endpoint" );
        // writeTo replaces the package's configuration file before the feed starts; after it the
        // size check expects 4, against 3 in the test that writes nothing.
        props.writeTo( config );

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

        // Run...
        ProcessThread holder = runFeed( pack.getBase(), null );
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
            fail( String.format( "Test 'testRunFeed' failed to completed within the specified time exec time: expected = %ds actual = %ds", TimeUnit.SECONDS.convert( EXEC_TIMEOUT, TimeUnit.MILLISECONDS ), TimeUnit.SECONDS.convert( holder.getDuration(), TimeUnit.MILLISECONDS ) ) );
            return;
            }

        // Done
        assertEquals( "Expected missing config exit status", Main.ExitCode.CONFIG_ERROR.code(), holder.getExitStatus() );
        // A configuration that exists but lacks a key must yield CONFIG_ERROR, not the FILE_ERROR
        // expected when no configuration is written.
        assertEquals( 2, pack.getLogsSize() );
        assertTrue( pack.getErrorLogFilesSize() > 0 );
        }

    /**
     * Empty configuration
     */
    public void testEmptyConfiguration() throws Exception
        {
        dump( "testEmptyConfiguration" );

        FeedPackage pack = unpack();
        pack.assertClean();

        // Munge configuration
        File config = pack.getConfiguration();
        ConfigurationProperties props = new ConfigurationProperties( "integ.import.good.small.configuration.properties" );
        // clear drops every property, so the file written next holds no settings at all.
        props.clear();
        props.writeTo( config );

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

        // Run...
        ProcessThread holder = runFeed( pack.getBase(), null );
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
            fail( String.format( "Test 'testRunFeed' failed to completed within the specified time exec time: expected = %ds actual = %ds", TimeUnit.SECONDS.convert( EXEC_TIMEOUT, TimeUnit.MILLISECONDS ), TimeUnit.SECONDS.convert( holder.getDuration(), TimeUnit.MILLISECONDS ) ) );
            return;
            }

        // Done
        assertEquals( "Expected missing config exit status", Main.ExitCode.CONFIG_ERROR.code(), holder.getExitStatus() );
        // An empty configuration must end the same way as one missing a key: CONFIG_ERROR, 2 log
        // entries and error log output.
        assertEquals( 2, pack.getLogsSize() );
        assertTrue( pack.getErrorLogFilesSize() > 0 );
        }
    }
