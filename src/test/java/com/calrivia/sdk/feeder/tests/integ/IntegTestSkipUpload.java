/*
 * Checks which items a feed stores from one product CSV under two configuration resources. Both
 * tests queue products.with.control.chars.noempty.prices.csv, run the feed under the EXEC_TIMEOUT
 * bound and require a clean, completed run with no error log. They then list the account's items.
 * With the andcon configuration exactly two items remain, computer_fixed and VGN-TXN27N/B. With
 * the anycon configuration only VGN-TXN27N/B remains.
 */
package com.calrivia.sdk.feeder.tests.integ;

import com.calrivia.ips001.managementclients.ManagementClientFactory;
import com.calrivia.ips001.managementclients.clients.ItemManagementClient;
import com.calrivia.ips001.managementclients.requests.MCAuthenticationBean;
import com.calrivia.ips001.managementclients.requests.MCListManipulationBean;
import com.calrivia.ips001.managementclients.requests.MCServiceLocationBean;
import com.calrivia.ips001.managementclients.responses.datamodel.MCItem;
import com.calrivia.sdk.feeder.tests.AbstractPackageIntegTestCase;
import com.calrivia.sdk.feeder.tests.FeedPackage;
import com.calrivia.sdk.feeder.tests.IPSManager;
import com.calrivia.sdk.feeder.tests.ProcessThread;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class IntegTestSkipUpload
  extends AbstractPackageIntegTestCase
{
  /**
   * Expects the andcon configuration to leave exactly two items, computer_fixed and VGN-TXN27N/B,
   * in any order.
   */
  public void testAndConditionUpload()
    throws Exception
  {
    dump("testAndConditionUpload");
    FeedPackage lPackage = this.unpack();
    lPackage.assertClean();
    // Both tests reuse account 10000, so each starts from a clean account before its own feed run.
    IPSManager.createCleanAccount(10000L, "authCode", "authCred");

    lPackage.setConfiguration("skip.andcon.keyname.properties");
    // Four configuration entries must load from the andcon properties before the CSV is queued.
    assertEquals(4, lPackage.getConfigurationSize());
    lPackage.queueFile(getClass().getClassLoader().getResource("products.with.control.chars.noempty.prices.csv"), "products.with.control.chars.noempty.prices.csv");
    assertEquals(1, lPackage.getQueueSize());
    assertEquals(0, lPackage.getActiveSize());
    assertEquals(0, lPackage.getErrorSize());
    assertEquals(0, lPackage.getCompletedSize());
    assertEquals(0, lPackage.getLogsSize());

    ProcessThread lThread = this.runFeed(lPackage.getBase());
    try {
      lThread.join(EXEC_TIMEOUT);
    }
    catch (InterruptedException e) {
      fail("testRunFeed was interrupted - exiting test early");
      return;
    }
    if (!lThread.isCompleted()) {
      lThread.exit();
      try {
        lThread.join(5000L);
      }
      catch (InterruptedException e)
      {
      }
      fail(String.format("Test 'testAndConditionUpload' failed to completed within the specified time exec time: expected = %ds actual = %ds", new Object[] { Long.valueOf(TimeUnit.SECONDS.convert(EXEC_TIMEOUT, TimeUnit.MILLISECONDS)), Long.valueOf(TimeUnit.SECONDS.convert(lThread.getDuration(), TimeUnit.MILLISECONDS)) }));
      return;
    }

    assertEquals("Expected clean exit status", 0, lThread.getExitStatus());
    assertEquals(0, lPackage.getActiveSize());
    assertEquals(0, lPackage.getQueueSize());
    assertEquals(1, lPackage.getCompletedSize());
    assertEquals(0, lPackage.getErrorSize());
    assertEquals(2, lPackage.getLogsSize());
    assertTrue(lPackage.getConsoleLogFilesSize() > 0L);
    assertTrue(lPackage.getErrorLogFilesSize() == 0L);

    Thread.sleep(5000L);
    ItemManagementClient lClient = ManagementClientFactory.getInstance().getItemManagementClient();
    MCServiceLocationBean lSLBean = new MCServiceLocationBean(IPSManager.CONNECTOR_ENDPOINT);
    MCAuthenticationBean lAuthBean = new MCAuthenticationBean("authCode", "authCode", 10000L);
    // Unlike the simple upload tests, listItems has no catch here, so a ManagementClientException
    // leaves through the throws clause and errors the test.
    List<MCItem> mcitems = lClient.listItems(lSLBean, lAuthBean, new MCListManipulationBean("list", "", 0L, 200L));
    assertNotNull(mcitems);
    // The size check comes before the identity check, so exactly two items must come back.
    assertEquals(2, mcitems.size());

    // The code check ignores order: if the listing returns VGN-TXN27N/B then computer_fixed, each
    // removal hits and the set ends empty. If both entries had code computer_fixed, VGN-TXN27N/B
    // would stay in the set and the final size would be 1.
    Set<String> productIds = new HashSet<>();
    productIds.add("computer_fixed");
    productIds.add("VGN-TXN27N/B");
    MCItem mcitem = mcitems.get(0);
    productIds.remove(mcitem.getItemCode());
    mcitem = mcitems.get(1);
    productIds.remove(mcitem.getItemCode());
    // An empty set means the two listed codes are exactly the two expected ones.
    assertEquals(0, productIds.size());
  }

  /**
   * Same CSV as the andcon test, but under the anycon configuration only one item may remain.
   */
  public void testAnyConditionUpload()
    throws Exception
  {
    dump("testAnyConditionUpload");
    FeedPackage lPackage = this.unpack();
    lPackage.assertClean();
    IPSManager.createCleanAccount(10000L, "authCode", "authCred");

    lPackage.setConfiguration("skip.anycon.keyname.properties");
    // The anycon properties must also load as four entries.
    assertEquals(4, lPackage.getConfigurationSize());
    lPackage.queueFile(getClass().getClassLoader().getResource("products.with.control.chars.noempty.prices.csv"), "products.with.control.chars.noempty.prices.csv");
    assertEquals(1, lPackage.getQueueSize());
    assertEquals(0, lPackage.getActiveSize());
    assertEquals(0, lPackage.getErrorSize());
    assertEquals(0, lPackage.getCompletedSize());
    assertEquals(0, lPackage.getLogsSize());

    ProcessThread lThread = this.runFeed(lPackage.getBase());
    try {
      lThread.join(EXEC_TIMEOUT);
    }
    catch (InterruptedException e) {
      fail("testRunFeed was interrupted - exiting test early");
      return;
    }
    if (!lThread.isCompleted()) {
      lThread.exit();
      try {
        lThread.join(5000L);
      }
      catch (InterruptedException e)
      {
      }
      fail(String.format("Test 'testAnyConditionUpload' failed to completed within the specified time exec time: expected = %ds actual = %ds", new Object[] { Long.valueOf(TimeUnit.SECONDS.convert(EXEC_TIMEOUT, TimeUnit.MILLISECONDS)), Long.valueOf(TimeUnit.SECONDS.convert(lThread.getDuration(), TimeUnit.MILLISECONDS)) }));
      return;
    }

    assertEquals("Expected clean exit status", 0, lThread.getExitStatus());
    assertEquals(0, lPackage.getActiveSize());
    assertEquals(0, lPackage.getQueueSize());
    assertEquals(1, lPackage.getCompletedSize());
    assertEquals(0, lPackage.getErrorSize());
    assertEquals(2, lPackage.getLogsSize());
    assertTrue(lPackage.getConsoleLogFilesSize() > 0L);
    assertTrue(lPackage.getErrorLogFilesSize() == 0L);

    // The same 5 s pause as the andcon test separates the feed's exit from the listing.
    Thread.sleep(5000L);
    ItemManagementClient lClient = ManagementClientFactory.getInstance().getItemManagementClient();
    MCServiceLocationBean lSLBean = new MCServiceLocationBean(IPSManager.CONNECTOR_ENDPOINT);
    MCAuthenticationBean lAuthBean = new MCAuthenticationBean("authCode", "authCode", 10000L);
    List<MCItem> mcitems = lClient.listItems(lSLBean, lAuthBean, new MCListManipulationBean("list", "", 0L, 200L));
    assertNotNull(mcitems);
    // One item fewer than the andcon run: computer_fixed must be absent here.
    assertEquals(1, mcitems.size());

    MCItem mcitem = mcitems.get(0);
    // The one remaining item must be VGN-TXN27N/B, which both configurations keep.
    assertEquals("VGN-TXN27N/B", mcitem.getItemCode());
  }
}
