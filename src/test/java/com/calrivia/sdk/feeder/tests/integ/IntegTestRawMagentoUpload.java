/*
 * Runs the feed process end to end on a raw CSV dump, then checks how many items the remote item
 * store holds. The test unpacks a feed package, creates a clean account 10000, installs a
 * configuration and queues one CSV. It then starts the feed in a ProcessThread and waits for it to
 * finish. The package's queue, active, completed, error and log counts are checked before and
 * after the run, and the item management client lists the account's items to confirm the total.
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

public class IntegTestRawMagentoUpload
  extends AbstractPackageIntegTestCase
{
  public void testRawMagentoUpload()
    throws Exception
  {
    dump("testRawMagentoUpload");
    FeedPackage lPackage = this.unpack();
    lPackage.assertClean();
    // Account 10000 is the same account number the authentication bean uses below, so the listing
    // queries the account set up here.
    IPSManager.createCleanAccount(10000L, "authCode", "authCred");

    lPackage.setConfiguration("raw.magento.dump.configuration.properties");
    assertEquals(4, lPackage.getConfigurationSize());
    lPackage.queueFile(getClass().getClassLoader().getResource("raw.magento.dump.csv"), "raw.magento.dump.csv");
    assertEquals(1, lPackage.getQueueSize());
    assertEquals(0, lPackage.getActiveSize());
    assertEquals(0, lPackage.getErrorSize());
    assertEquals(0, lPackage.getCompletedSize());
    assertEquals(0, lPackage.getLogsSize());

    // runFeed is given the package base directory, and the returned thread is joined with
    // EXEC_TIMEOUT as its bound so a hung feed cannot stall the test.
    ProcessThread lThread = this.runFeed(lPackage.getBase());
    try {
      lThread.join(EXEC_TIMEOUT);
    }
    catch (InterruptedException e) {
      fail("testRunFeed was interrupted - exiting test early");
      return;
    }
    // A thread that has not completed after the wait is told to exit and given up to 5000 ms more
    // before the test fails. An interrupt during that second wait is ignored, so the failure
    // message is still reported.
    if (!lThread.isCompleted()) {
      lThread.exit();
      try {
        lThread.join(5000L);
      }
      catch (InterruptedException e)
      {
      }
      // Both times are shown in whole seconds, truncated: an EXEC_TIMEOUT of 90000 ms prints as
      // 90s, and a duration of 90999 ms also prints as 90s.
      fail(String.format("Test 'rawMagentoUpload' failed to completed within the specified time exec time: expected = %ds actual = %ds", new Object[] { Long.valueOf(TimeUnit.SECONDS.convert(EXEC_TIMEOUT, TimeUnit.MILLISECONDS)), Long.valueOf(TimeUnit.SECONDS.convert(lThread.getDuration(), TimeUnit.MILLISECONDS)) }));
      return;
    }

    assertEquals("Expected clean exit status", 0, lThread.getExitStatus());
    assertEquals(0, lPackage.getActiveSize());
    assertEquals(0, lPackage.getQueueSize());
    // After a clean run the one queued file has left the queue and sits in completed, with two log
    // files, some console output and an empty error log.
    assertEquals(1, lPackage.getCompletedSize());
    assertEquals(0, lPackage.getErrorSize());
    assertEquals(2, lPackage.getLogsSize());
    assertTrue(lPackage.getConsoleLogFilesSize() > 0L);
    assertTrue(lPackage.getErrorLogFilesSize() == 0L);

    // The fixed 10 s pause separates the feed's exit from the listing below, whose count check
    // assumes the upload is already visible.
    Thread.sleep(10000L);
    ItemManagementClient lClient = ManagementClientFactory.getInstance().getItemManagementClient();
    MCServiceLocationBean lSLBean = new MCServiceLocationBean(IPSManager.CONNECTOR_ENDPOINT);
    MCAuthenticationBean lAuthBean = new MCAuthenticationBean("authCode", "authCode", 10000L);
    List<MCItem> mcitems = null;
    try {
      mcitems = lClient.listItems(lSLBean, lAuthBean, new MCListManipulationBean("list", "", 0L, 200L));
    }
    catch (ManagementClientException e) {
      fail("Unexpected exception " + e.getMessage());
    }
    assertNotNull(mcitems);
    // The single dump CSV must yield exactly 140 items in this account.
    assertEquals(140, mcitems.size());
  }
}
