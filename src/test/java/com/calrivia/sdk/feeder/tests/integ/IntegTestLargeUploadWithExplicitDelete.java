/*
 * Runs the feed twice against the same package and account to check that a delete file removes
 * items uploaded earlier. The first run uploads the large control-character CSV under the deletes
 * configuration and must leave 140 items remotely. The second run processes a small delta file
 * placed through queueDeleteFile and must leave only 4. Both runs wait up to EXEC_TIMEOUT, force
 * exit on timeout and require exit status 0. The package's log count goes from 2 to 4 across the
 * two runs, so the first run's logs stay in place.
 */
package com.calrivia.sdk.feeder.tests.integ;

import com.calrivia.ips001.managementclients.ManagementClientFactory;
import com.calrivia.ips001.managementclients.clients.ItemManagementClient;
import com.calrivia.ips001.managementclients.exception.ManagementClientException;
import com.calrivia.ips001.managementclients.requests.MCAuthenticationBean;
import com.calrivia.ips001.managementclients.requests.MCListManipulationBean;
import com.calrivia.ips001.managementclients.requests.MCServiceLocationBean;
import com.calrivia.ips001.managementclients.responses.datamodel.MCItem;
import com.calrivia.sdk.feeder.tests.AbstractPackageIntegTestCase;
import com.calrivia.sdk.feeder.tests.FeedPackage;
import com.calrivia.sdk.feeder.tests.IPSManager;
import com.calrivia.sdk.feeder.tests.ProcessThread;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class IntegTestLargeUploadWithExplicitDelete extends AbstractPackageIntegTestCase
    {
    /**
     * Test large file upload (/w control char stripping) /w explicit delete
     */
    public void testLargeUploadWithExplicitDelete() throws Exception
        {
        dump( "testLargeUploadWithExplicitDelete" );

        FeedPackage pack = unpack();
        pack.assertClean();

        // Start from a clean account
        IPSManager.createCleanAccount( 10000L, "authCode", "authCred" );

        // This deletes configuration is installed once and never replaced, so it governs both
        // runs.
        pack.setConfiguration( "products.with.control.chars.configuration.deletes.properties" );

        // Sanity check
        assertEquals( 4, pack.getConfigurationSize() );

        // Set up queued files
        pack.queueFile( getClass().getClassLoader().getResource( "products.with.control.chars.csv" ), "products.with.control.chars.csv" );
        assertEquals( 1, pack.getQueueSize() );

        // Sanity check
        assertEquals( 0, pack.getActiveSize() );
        assertEquals( 0, pack.getErrorSize() );
        assertEquals( 0, pack.getCompletedSize() );
        assertEquals( 0, pack.getLogsSize() );

        // Run...
        ProcessThread holder = runFeed( pack.getBase() );
        // join waits at most EXEC_TIMEOUT milliseconds; completion is checked separately just
        // after.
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
            // An overrunning first run is asked to exit and given up to 5 seconds before the test
            // fails.
            holder.exit();
            try
                {
                holder.join( 5000L );
                }
            catch (InterruptedException ex2)
                {
                // Ignore
                }
            fail( String.format( "Test 'testLargeUpload' failed to completed within the specified time exec time: expected = %ds actual = %ds", TimeUnit.SECONDS.convert( EXEC_TIMEOUT, TimeUnit.MILLISECONDS ), TimeUnit.SECONDS.convert( holder.getDuration(), TimeUnit.MILLISECONDS ) ) );
            return;
            }

        // Done
        assertEquals( "Expected clean exit status", 0, holder.getExitStatus() );
        // The first run's checks match the plain large-upload test: clean exit, one completed
        // file, 2 log entries and no error log output.
        assertEquals( 0, pack.getActiveSize() );
        assertEquals( 0, pack.getQueueSize() );
        assertEquals( 1, pack.getCompletedSize() );
        assertEquals( 0, pack.getErrorSize() );
        assertEquals( 2, pack.getLogsSize() );
        assertTrue( pack.getConsoleLogFilesSize() > 0 );
        assertTrue( pack.getErrorLogFilesSize() == 0 );

        // Give the uploaded data time to become visible
        Thread.sleep( 5000 );

        // Create the IPS access objects
        ItemManagementClient itemManagementClient =
            ManagementClientFactory.getInstance().getItemManagementClient();
        // The client and both beans built here are reused unchanged for the listing after the
        // second run.
        MCServiceLocationBean mcServiceLocationBean =
            new MCServiceLocationBean(IPSManager.CONNECTOR_ENDPOINT);
        MCAuthenticationBean mcAuthenticationBean =
            new MCAuthenticationBean("authCode", "authCode", 10000L);

        // Dump items from Cloud Storage
        List<MCItem> items = null;
        try
            {
            items = itemManagementClient.listItems(
                mcServiceLocationBean,
                mcAuthenticationBean,
                new MCListManipulationBean("list", "", 0L, 200L));
            }
        catch (ManagementClientException ex)
            {
            fail( "Unexpected exception " + ex.getMessage() );
            }

        assertNotNull( items );
        // 140 is the baseline the second run reduces; going from 140 to 4 means 136 items removed.
        assertEquals( 140, items.size() );

        // Queue up a small file which will generate 'deletes'... this run should deleted all but the last 4 items
        // uploaded above
        pack.queueDeleteFile( getClass().getClassLoader().getResource( "products.with.control.chars.delta.csv" ), "products.with.control.chars.delta.csv" );
        // queueDeleteFile does not add to the normal queue: the queue count stays 0 while
        // getDeletesSize becomes 1.
        assertEquals( 0, pack.getQueueSize() );
        assertEquals( 1, pack.getDeletesSize() );

        // Run...
        holder = runFeed( pack.getBase() );
        // holder now refers to the second run; the first run has already ended and been checked.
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
            // The second run gets the same timeout handling as the first, with the same exit and 5
            // second grace.
            holder.exit();
            try
                {
                holder.join( 5000L );
                }
            catch (InterruptedException ex2)
                {
                // Ignore
                }
            fail( String.format( "Test 'testLargeUpload' failed to completed within the specified time exec time: expected = %ds actual = %ds", TimeUnit.SECONDS.convert( EXEC_TIMEOUT, TimeUnit.MILLISECONDS ), TimeUnit.SECONDS.convert( holder.getDuration(), TimeUnit.MILLISECONDS ) ) );
            return;
            }

        // Done
        assertEquals( "Expected clean exit status", 0, holder.getExitStatus() );

        // items is reset so that the checks below cannot pass on the first listing's result.
        items = null;
        try
            {
            // This listing follows the second run directly, with no pause like the one before the
            // first listing.
            items = itemManagementClient.listItems(
                mcServiceLocationBean,
                mcAuthenticationBean,
                new MCListManipulationBean("list", "", 0L, 200L));
            }
        catch (ManagementClientException ex)
            {
            fail( "Unexpected exception " + ex.getMessage() );
            }

        assertNotNull( items );
        // 4 remaining from 140 confirms the delta file's deletes were applied to the earlier
        // upload.
        assertEquals( 4, items.size() );

        // Each run adds 2 log entries, so the 2 seen after the first run become 4 after the
        // second.
        assertEquals( 4, pack.getLogsSize() );
        }
    }
