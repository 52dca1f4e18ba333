/*
 * Runs the feeder end to end on one CSV and checks which stored items come out marked suggestible.
 * It resets account 10000, installs a configuration into a freshly unpacked feed package and
 * queues the file. It then runs the feed in a ProcessThread and waits on it with a timeout. After
 * a clean exit it checks the package areas and logs, then reads every item back through the item
 * management client and compares its suggestible attribute with a fixed set of item codes.
 */
package com.calrivia.sdk.feeder.tests.integ;

import com.calrivia.ips001.managementclients.ManagementClientFactory;
import com.calrivia.ips001.managementclients.clients.ItemManagementClient;
import com.calrivia.ips001.managementclients.requests.MCAuthenticationBean;
import com.calrivia.ips001.managementclients.requests.MCListManipulationBean;
import com.calrivia.ips001.managementclients.requests.MCServiceLocationBean;
import com.calrivia.ips001.managementclients.responses.datamodel.MCAttribute;
import com.calrivia.ips001.managementclients.responses.datamodel.MCItem;
import com.calrivia.sdk.feeder.tests.AbstractPackageIntegTestCase;
import com.calrivia.sdk.feeder.tests.FeedPackage;
import com.calrivia.sdk.feeder.tests.IPSManager;
import com.calrivia.sdk.feeder.tests.ProcessThread;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class IntegTestTextMatchUpload extends AbstractPackageIntegTestCase {
    public void testYesSuggestibleKeynameUpload() throws Exception {
        dump("testYesSuggestibleKeynameUpload");
        FeedPackage pack = this.unpack();
        pack.assertClean();

        // The account is reset first so the item count checked after the run reflects only this
        // upload.
        IPSManager.createCleanAccount(10000, "authCode", "authCred");
        pack.setConfiguration("suggestible.yes.keyname.properties");
        assertEquals(4, pack.getConfigurationSize());

        // add the file to the queue
        pack.queueFile(this.getClass().getClassLoader().getResource("products.with.control.chars.csv"), "products.with.control.chars.csv");
        // Before the run only the queue holds anything.
        assertEquals(1, pack.getQueueSize());
        assertEquals(0, pack.getActiveSize());
        assertEquals(0, pack.getErrorSize());
        assertEquals(0, pack.getCompletedSize());
        assertEquals(0, pack.getLogsSize());

        // run feeder
        ProcessThread holder = this.runFeed(pack.getBase());

        //wait for process to finish
        try {
            holder.join(EXEC_TIMEOUT);
        } catch (InterruptedException notMuch) {
            fail("testRunFeed was interrupted - exiting test early");
            return;
        }

        //fail if not completed
        if (!holder.isCompleted()) {
            // A process still running after the timeout is told to exit and given up to five more
            // seconds to end before the test fails; the failure message reports both times in
            // whole seconds, truncated, so 61500 ms shows as 61s.
            holder.exit();

            // give process sometime to END
            try {
                holder.join(5000L);
            } catch (InterruptedException ignore) {
                // thrown whilst still in current thread context
            }

            // Fail has taken too long
            fail(String.format("Test 'testYesSuggestibleKeynameUpload' failed to completed within the specified time " +
                            "exec time: expected = %ds actual = %ds",
                    TimeUnit.SECONDS.convert(EXEC_TIMEOUT, TimeUnit.MILLISECONDS),
                    TimeUnit.SECONDS.convert(holder.getDuration(), TimeUnit.MILLISECONDS))
            );
            return;
        }

        // exit status should be clean
        assertEquals("Expected clean exit status", 0, holder.getExitStatus());

        // --- queue should now be EMPTY, ACTIVE and ERROR
        assertEquals(0, pack.getActiveSize());
        assertEquals(0, pack.getQueueSize());
        // The one queued file must have ended in completed, not in error.
        assertEquals(1, pack.getCompletedSize());
        assertEquals(0, pack.getErrorSize());

        assertEquals(2, pack.getLogsSize());

        // Console output must have been logged, but no error log file may have been written.
        assertTrue(pack.getConsoleLogFilesSize() > 0);
        assertTrue(pack.getErrorLogFilesSize() == 0);

        //--- we should now have 140 items in IPS
        Thread.sleep(5000); // wait 5s
        // Items are read with the same account 10000 that was reset above.
        ItemManagementClient itemManagementClient = ManagementClientFactory.getInstance().getItemManagementClient();
        MCServiceLocationBean mcServiceLocationBean = new MCServiceLocationBean(IPSManager.CONNECTOR_ENDPOINT);
        MCAuthenticationBean mcAuthenticationBean = new MCAuthenticationBean("authCode", "authCode", 10000L);
        List<MCItem> items = itemManagementClient.listItems(mcServiceLocationBean, mcAuthenticationBean, new MCListManipulationBean("list", "", 0, 200));
        assertNotNull(items);

        assertEquals(140, items.size());

        MCItem item = null;
        // These item codes must carry suggestible Y and all others N; the match is on the exact
        // code, spaces and slashes included.
        Set<String> nos = new HashSet<String>(Arrays.asList("Rebel XT", "cn", "zol_b_med", "VGN-TXN27N/BW", "LX.FR206.001"));

        for (MCItem it : items) {
            // get detailed version of the item
            item = itemManagementClient.getItem(mcServiceLocationBean, mcAuthenticationBean, it.getItemCode());
            // Attributes come from each item fetched again by code with getItem, not from the list
            // result.
            MCAttribute[] attrs = item.getAttributes();
            Map<String, MCAttribute> mcattrs = toAttrMap(attrs);

            // Checking presence first turns a missing attribute into an assertion failure rather
            // than a NullPointerException on the get below.
            assertTrue(mcattrs.containsKey("suggestible"));

            if (nos.contains(it.getItemCode())) {
                assertEquals("Y", mcattrs.get("suggestible").getValue());
            } else {
                assertEquals("N", mcattrs.get("suggestible").getValue());
            }
        }
    }
}
