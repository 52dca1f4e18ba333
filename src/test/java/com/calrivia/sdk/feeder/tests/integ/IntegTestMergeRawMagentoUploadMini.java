/*
 * Feeds a small raw dump through a merge configuration, then checks on the service that each
 * product's components attribute was filled in. After the same setup, run, timeout and folder
 * checks as the other package tests, it lists the account's items and expects exactly three. It
 * indexes them by item code, fetches each one in full with getItem, and compares its components
 * attribute as an exact string.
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
import com.calrivia.sdk.feeder.tests.AbstractPackageIntegTestCase;
import com.calrivia.sdk.feeder.tests.FeedPackage;
import com.calrivia.sdk.feeder.tests.IPSManager;
import com.calrivia.sdk.feeder.tests.ProcessThread;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class IntegTestMergeRawMagentoUploadMini extends AbstractPackageIntegTestCase {

	public void testMiniMergeRawMagentoUpload() throws Exception {

		dump("testMiniMergeRawMagentoUpload");

		FeedPackage pack = unpack();

		pack.assertClean();

		IPSManager.createCleanAccount(10000, "authCode", "authCred");

		pack.setConfiguration("merge.components.raw.magento.properties");
		assertEquals(4, pack.getConfigurationSize()); // 1 configuration 1 mapping 1 log 1 settings

		// The CSV is loaded from the test classpath and is queued under the same file name.
		pack.queueFile(getClass().getClassLoader().getResource("raw.magento.dump.mini.csv"), "raw.magento.dump.mini.csv");
		assertEquals(1, pack.getQueueSize());

		assertEquals(0, pack.getActiveSize());
		assertEquals(0, pack.getErrorSize());
		assertEquals(0, pack.getCompletedSize());
		assertEquals(0, pack.getLogsSize());

		ProcessThread holder = runFeed(pack.getBase());

		try {
			holder.join(EXEC_TIMEOUT);
		} catch (InterruptedException e) {
			fail("testRunFeed was interrupted - exiting test early");
			return;
		}

		if (!holder.isCompleted()) {
			holder.exit();
			try {
				holder.join(5 * 1000);
			} catch (InterruptedException e) {
			}

			fail(String.format("Test 'rawMagentoUpload' failed to completed within the specified time exec time: expected = %ds actual = %ds", TimeUnit.SECONDS.convert(EXEC_TIMEOUT, TimeUnit.MILLISECONDS), TimeUnit.SECONDS.convert(holder.getDuration(), TimeUnit.MILLISECONDS)));
			return;
		}

		assertEquals("Expected clean exit status", 0, holder.getExitStatus());

		assertEquals(0, pack.getActiveSize());
		assertEquals(0, pack.getQueueSize());
		assertEquals(1, pack.getCompletedSize());
		assertEquals(0, pack.getErrorSize());
		assertEquals(2, pack.getLogsSize()); // 1 aggregated log and 1 -level log

		assertTrue(pack.getConsoleLogFilesSize() > 0);
		assertTrue(pack.getErrorLogFilesSize() == 0);

		// The service gets five seconds after the feed exits before its items are listed.
		Thread.sleep(5 * 1000);

		ItemManagementClient itemManagementClient = ManagementClientFactory.getInstance().getItemManagementClient();
		MCServiceLocationBean mcServiceLocationBean = new MCServiceLocationBean(IPSManager.CONNECTOR_ENDPOINT);
		MCAuthenticationBean mcAuthenticationBean = new MCAuthenticationBean("authCode", "authCode", 10000);

		List<MCItem> items = null;
		try {
			items = itemManagementClient.listItems(mcServiceLocationBean, mcAuthenticationBean, new MCListManipulationBean("list", "", 0, 200));
		} catch (ManagementClientException e) {
			fail("Unexpected exception " + e.getMessage());
		}

		assertNotNull(items);
		// Three items must exist: n2610, bb8100 and sw810i.
		assertEquals(3, items.size());

		// Indexing by item code lets each expected item be found without depending on the order
		// listItems returns; if two entries shared a code, the later one would replace the
		// earlier.
		Map<String, MCItem> imap = new HashMap<String, MCItem>();
		for (MCItem item : items) {
			imap.put(item.getItemCode(), item);
		}

		assertTrue(imap.containsKey("n2610"));
		assertTrue(imap.containsKey("bb8100"));
		assertTrue(imap.containsKey("sw810i"));

		MCItem n2610 = imap.get("n2610");
		// The item is fetched again by code, and its attributes are read from this response rather
		// than from the list entry.
		n2610 = itemManagementClient.getItem(mcServiceLocationBean, mcAuthenticationBean, n2610.getItemCode());
		{
			MCAttribute comps = null;
			// The first attribute whose code is "components" is used; the null check below catches
			// an item that has none.
			for (MCAttribute attr : n2610.getAttributes()) {
				if (attr.getAttributeCode().equals("components")) {
					comps = attr;
					break;
				}
			}

			assertNotNull("Could not find components attribute for n2610", comps);
			// The comparison is on the exact string, so both the order and the comma separators
			// matter; 8525PDA appears as a component although it is not one of the three listed
			// items.
			assertEquals("bb8100,sw810i,8525PDA", comps.getValue());
		}

		MCItem bb8100 = imap.get("bb8100");
		bb8100 = itemManagementClient.getItem(mcServiceLocationBean, mcAuthenticationBean, bb8100.getItemCode());
		{
			MCAttribute comps = null;
			for (MCAttribute attr : bb8100.getAttributes()) {
				if (attr.getAttributeCode().equals("components")) {
					comps = attr;
					break;
				}
			}

			assertNotNull("Could not find components attribute for bb8100", comps);
			// bb8100 is expected to list only n2610 as its component.
			assertEquals("n2610", comps.getValue());
		}

		MCItem sw810i = imap.get("sw810i");
		sw810i = itemManagementClient.getItem(mcServiceLocationBean, mcAuthenticationBean, sw810i.getItemCode());
		{
			MCAttribute comps = null;
			for (MCAttribute attr : sw810i.getAttributes()) {
				if (attr.getAttributeCode().equals("components")) {
					comps = attr;
					break;
				}
			}

			assertNotNull("Could not find components attribute for sw810i", comps);
			// sw810i is expected to list n2610, bb8100 and 8525PDA, in that order.
			assertEquals("n2610,bb8100,8525PDA", comps.getValue());
		}
	}
}
