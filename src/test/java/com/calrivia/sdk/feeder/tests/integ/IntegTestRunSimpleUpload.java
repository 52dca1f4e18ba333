/*
 * Uploads a small product feed through two configurations and checks that both store the same
 * item. testSimpleKeyNameUpload and testSimpleIndexNameUpload differ only in the configuration
 * properties and CSV resource they queue. Each test creates a clean account, runs the feed to
 * completion under the EXEC_TIMEOUT bound and checks the package's queue, completed, error and log
 * counts. It then reads the stored item back through the item management client. The read-back
 * checks the listing size, the item's name and code, and the names of its attributes and metadata
 * entries, so both configurations must map their columns onto the same item fields.
 */
package com.calrivia.sdk.feeder.tests.integ;

import com.calrivia.ips001.managementclients.ManagementClientFactory;
import com.calrivia.ips001.managementclients.clients.ItemManagementClient;
import com.calrivia.ips001.managementclients.exception.ManagementClientException;
import com.calrivia.ips001.managementclients.requests.MCAuthenticationBean;
import com.calrivia.ips001.managementclients.requests.MCListManipulationBean;
import com.calrivia.ips001.managementclients.requests.MCServiceLocationBean;
import com.calrivia.ips001.managementclients.responses.datamodel.MCAttribute;
import com.calrivia.ips001.managementclients.responses.datamodel.MCItem;
import com.calrivia.ips001.managementclients.responses.datamodel.MCMetaData;
import com.calrivia.sdk.feeder.tests.AbstractPackageIntegTestCase;
import com.calrivia.sdk.feeder.tests.FeedPackage;
import com.calrivia.sdk.feeder.tests.IPSManager;
import com.calrivia.sdk.feeder.tests.ProcessThread;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class IntegTestRunSimpleUpload
  extends AbstractPackageIntegTestCase
{
  /**
   * Feeds the key-name configuration and CSV and expects exactly one stored item, code 9918, with
   * six attributes and four metadata entries.
   */
  public void testSimpleKeyNameUpload()
    throws Exception
  {
    dump("testSimpleKeyNameUpload");
    FeedPackage lPackage = this.unpack();
    lPackage.assertClean();
    // The single-item count below assumes this account starts with no items from an earlier test.
    IPSManager.createCleanAccount(10000L, "authCode", "authCred");

    lPackage.setConfiguration("integ.import.good.small.configuration.properties");
    // The properties resource must load as exactly four configuration entries before anything is
    // queued.
    assertEquals(4, lPackage.getConfigurationSize());
    lPackage.queueFile(getClass().getClassLoader().getResource("integ.import.good.small.csv"), "integ.import.good.small.csv");
    // Before the run the package holds only the queued CSV: nothing active, in error, completed or
    // logged.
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
      fail(String.format("Test 'testRunFeed' failed to completed within the specified time exec time: expected = %ds actual = %ds", new Object[] { Long.valueOf(TimeUnit.SECONDS.convert(EXEC_TIMEOUT, TimeUnit.MILLISECONDS)), Long.valueOf(TimeUnit.SECONDS.convert(lThread.getDuration(), TimeUnit.MILLISECONDS)) }));
      return;
    }

    // Exit status 0, one completed file and zero error files together mark a clean run; the log
    // checks then require console output and an empty error log.
    assertEquals("Expected clean exit status", 0, lThread.getExitStatus());
    assertEquals(0, lPackage.getActiveSize());
    assertEquals(0, lPackage.getQueueSize());
    assertEquals(1, lPackage.getCompletedSize());
    assertEquals(0, lPackage.getErrorSize());
    assertEquals(2, lPackage.getLogsSize());
    assertTrue(lPackage.getConsoleLogFilesSize() > 0L);
    assertTrue(lPackage.getErrorLogFilesSize() == 0L);

    // Pauses 5 s after the feed exits before querying the store, half the wait used by the raw
    // dump test.
    Thread.sleep(5000L);
    ItemManagementClient lClient = ManagementClientFactory.getInstance().getItemManagementClient();
    MCServiceLocationBean lSLBean = new MCServiceLocationBean(IPSManager.CONNECTOR_ENDPOINT);
    MCAuthenticationBean lAuthBean = new MCAuthenticationBean("authCode", "authCode", 10000L);
    List<MCItem> mcitems = null;
    try {
      // The listing must return exactly one item even though the request's last argument is 3.
      mcitems = lClient.listItems(lSLBean, lAuthBean, new MCListManipulationBean("list", "", 0L, 3L));
    }
    catch (ManagementClientException e) {
      fail("Unexpected exception " + e.getMessage());
    }
    assertNotNull(mcitems);
    assertEquals(1, mcitems.size());
    // Only the listing entry's name and code are checked here; the full attributes and metadata
    // come from a separate getItem call by that code.
    MCItem mcitem = mcitems.get(0);
    assertEquals("Vans Widow Shoe - Sprayed Black", mcitem.getName());
    assertEquals("9918", mcitem.getItemCode());

    // Re-fetches by the item code taken from the listing ("9918") and replaces mcitem with the
    // detailed record.
    mcitem = lClient.getItem(lSLBean, lAuthBean, mcitem.getItemCode());
    MCAttribute[] attrs = mcitem.getAttributes();
    // The length check runs on the raw array; the six key checks after it pin down which
    // attributes those six are.
    assertEquals(6, attrs.length);
    Map<String,MCAttribute>  mcattrs = toAttrMap(attrs);
    assertTrue(mcattrs.containsKey("suggestible"));
    assertTrue(mcattrs.containsKey("inStock"));
    assertTrue(mcattrs.containsKey("price"));
    assertTrue(mcattrs.containsKey("contentType"));
    assertTrue(mcattrs.containsKey("validStores"));
    assertTrue(mcattrs.containsKey("contentOrigin"));
    // contentOrigin is the one attribute whose value is checked, and it must equal "feedimporter".
    assertEquals("feedimporter", mcattrs.get("contentOrigin").getValue());

    MCMetaData[] mcmetas = mcitem.getMetaData();
    // "price" is expected both as an attribute and as a metadata entry.
    assertEquals(4, mcmetas.length);
    Map<String,MCMetaData>  mcmeta = toMetaMap(mcmetas);
    assertTrue(mcmeta.containsKey("clickURL"));
    assertTrue(mcmeta.containsKey("imageURL"));
    assertTrue(mcmeta.containsKey("price"));
    assertTrue(mcmeta.containsKey("text"));
  }

  /**
   * Repeats the key-name checks with the index configuration and CSV, so both column mappings must
   * produce the same item 9918 with the same attribute and metadata names.
   */
  public void testSimpleIndexNameUpload()
    throws Exception
  {
    dump("testSimpleIndexNameUpload");
    FeedPackage lPackage = this.unpack();
    lPackage.assertClean();
    IPSManager.createCleanAccount(10000L, "authCode", "authCred");

    lPackage.setConfiguration("integ.import.good.small.index.configuration.properties");
    // A different properties resource, but it must still load as four entries.
    assertEquals(4, lPackage.getConfigurationSize());
    lPackage.queueFile(getClass().getClassLoader().getResource("integ.import.good.small.index.csv"), "integ.import.good.small.index.csv");
    assertEquals(1, lPackage.getQueueSize());
    assertEquals(0, lPackage.getActiveSize());
    assertEquals(0, lPackage.getErrorSize());
    assertEquals(0, lPackage.getCompletedSize());
    assertEquals(0, lPackage.getLogsSize());

    // The run and timeout handling match the key-name test; only the queued inputs differ.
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
      fail(String.format("Test 'testRunFeed' failed to completed within the specified time exec time: expected = %ds actual = %ds", new Object[] { Long.valueOf(TimeUnit.SECONDS.convert(EXEC_TIMEOUT, TimeUnit.MILLISECONDS)), Long.valueOf(TimeUnit.SECONDS.convert(lThread.getDuration(), TimeUnit.MILLISECONDS)) }));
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
    List<MCItem> mcitems = null;
    try {
      mcitems = lClient.listItems(lSLBean, lAuthBean, new MCListManipulationBean("list", "", 0L, 3L));
    }
    catch (ManagementClientException e) {
      fail("Unexpected exception " + e.getMessage());
    }
    assertNotNull(mcitems);
    // One item is expected here too, so the index mapping must not split the product into several
    // items.
    assertEquals(1, mcitems.size());
    MCItem mcitem = mcitems.get(0);
    assertEquals("Vans Widow Shoe - Sprayed Black", mcitem.getName());
    assertEquals("9918", mcitem.getItemCode());

    mcitem = lClient.getItem(lSLBean, lAuthBean, mcitem.getItemCode());
    MCAttribute[] attrs = mcitem.getAttributes();
    assertEquals(6, attrs.length);
    Map<String,MCAttribute>  mcattrs = toAttrMap(attrs);
    assertTrue(mcattrs.containsKey("suggestible"));
    assertTrue(mcattrs.containsKey("inStock"));
    assertTrue(mcattrs.containsKey("price"));
    assertTrue(mcattrs.containsKey("contentType"));
    assertTrue(mcattrs.containsKey("validStores"));
    assertTrue(mcattrs.containsKey("contentOrigin"));
    // The origin value is the same "feedimporter" whichever configuration fed the item.
    assertEquals("feedimporter", mcattrs.get("contentOrigin").getValue());

    MCMetaData[] mcmetas = mcitem.getMetaData();
    // Four metadata entries again: clickURL, imageURL, price and text.
    assertEquals(4, mcmetas.length);
    Map<String,MCMetaData>  mcmeta = toMetaMap(mcmetas);
    assertTrue(mcmeta.containsKey("clickURL"));
    assertTrue(mcmeta.containsKey("imageURL"));
    assertTrue(mcmeta.containsKey("price"));
    assertTrue(mcmeta.containsKey("text"));
  }
}
