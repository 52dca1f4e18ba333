/*
 * Exercises the feed as a long-running process that picks up a file queued after it has started.
 * The test resets the remote account and queues one CSV. It starts runFeed without waiting for it
 * to finish, sleeps 30 seconds, queues a second CSV, sleeps another 30 seconds and then stops the
 * process with exit. Both files must end up completed with no error log output. An item listing
 * through ItemManagementClient for account 10000 must then return 20 items. The outcome depends on
 * the feed handling each file within its 30 second window.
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

public class IntegTestDaemonUpload extends AbstractPackageIntegTestCase
    {
    /**
     * Test daemon live data upload...
     */
    public void testTestDaemonUpload() throws Exception
        {
        dump( "testTestDaemonUpload" );

        FeedPackage pack = unpack();
        pack.assertClean();

        // Start from a clean account
        IPSManager.createCleanAccount( 10000L, "authCode", "authCred" );

        // The daemon properties file is installed before anything is queued, so it is in place
        // from the moment the run starts.
        pack.setConfiguration( "products.with.control.chars.daemon.configuration.properties" );

        // Sanity check
        assertEquals( 4, pack.getConfigurationSize() );

        // Set up queued files
        pack.queueFile( getClass().getClassLoader().getResource( "products.with.control.chars.pt0.csv" ), "products.with.control.chars.pt0.csv" );
        assertEquals( 1, pack.getQueueSize() );

        // Sanity check
        assertEquals( 0, pack.getActiveSize() );
        assertEquals( 0, pack.getErrorSize() );
        assertEquals( 0, pack.getCompletedSize() );
        assertEquals( 0, pack.getLogsSize() );

        // Run...
        ProcessThread holder = runFeed( pack.getBase() );

        // Let things run for a bit...
        try
            {
            // The process is not joined here; this fixed sleep is the only wait for the first
            // file, so a feed slower than 30 seconds would leave it behind and break the counts
            // below.
            Thread.sleep( 30000 );
            }
        catch (InterruptedException ex)
            {
            fail( "Unexpcted thread interruption waiting for holder thread" );
            return;
            }

        // Queue up our second "daemon" set of data
        pack.queueFile( getClass().getClassLoader().getResource( "products.with.control.chars.pt1.csv" ), "products.with.control.chars.pt1.csv" );
        // The count is 1 only if the first file has already left the queue; had it still been
        // waiting, the second file would make it 2.
        assertEquals( 1, pack.getQueueSize() );

        // Wait for the second set to be uploaded...
        try
            {
            Thread.sleep( 30000 );
            }
        catch (InterruptedException ex)
            {
            fail( "Unexpcted thread interruption waiting for holder thread" );
            return;
            }

        // Exit the running thread...
        holder.exit();
        // The run is always ended by exit here, and the 5 second join only bounds how long the
        // test waits: neither isCompleted nor the exit status is checked afterwards.
        try
            {
            holder.join( 5000L );
            }
        catch (InterruptedException ex2)
            {
            // Ignore
            }

        assertEquals( 0, pack.getActiveSize() );
        assertEquals( 0, pack.getQueueSize() );
        // Two completed entries, one for each queued file, with 2 log entries for the single run.
        assertEquals( 2, pack.getCompletedSize() );
        assertEquals( 0, pack.getErrorSize() );
        assertEquals( 2, pack.getLogsSize() );
        assertTrue( pack.getConsoleLogFilesSize() > 0 );
        assertTrue( pack.getErrorLogFilesSize() == 0 );

        // Create the IPS access objects
        ItemManagementClient itemManagementClient =
            ManagementClientFactory.getInstance().getItemManagementClient();
        // The listing targets the same account id, 10000, that createCleanAccount reset at the
        // start, so the count reflects only what was uploaded after that reset.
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
            // fail throws, so a listing error ends the test here and items cannot reach the checks
            // below as null from this path.
            fail( "Unexpected exception " + ex.getMessage() );
            }

        assertNotNull( items );
        // 20 is the total expected from both CSV parts combined.
        assertEquals( 20, items.size() );
        }
    }
