/*
 * Runs the feed process twice against one freshly created account and checks the service's item
 * count after each run. The first run queues a CSV with control characters, waits up to
 * EXEC_TIMEOUT, checks how the package's queue, active, completed, error and log folders were
 * left, and then expects 140 items from the item management client. The second run queues a
 * smaller CSV into the same package, and the count must then fall to 4. The client and the
 * location and authentication beans built after the first run are reused for the second listing.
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

public class IntegTestLargeUploadWithImplicitDelete extends AbstractPackageIntegTestCase {

	public void testLargeUploadWithImplicitDelete() throws Exception {

		dump("testLargeUploadWithImplicitDelete");

		FeedPackage pack = unpack();

		pack.assertClean();

		// The account number 10000 passed here is the same number given to MCAuthenticationBean
		// below, so both listings query this account.
		IPSManager.createCleanAccount(10000, "authCode", "authCred");

		pack.setConfiguration("products.with.control.chars.configuration.properties");
		assertEquals(4, pack.getConfigurationSize()); // 1 configuration 1 mapping 1 log 1 settings

		pack.queueFile(getClass().getClassLoader().getResource("products.with.control.chars.csv"), "products.with.control.chars.csv");
		assertEquals(1, pack.getQueueSize());

		// Every folder other than configuration must start empty, so the counts asserted after the
		// run reflect this one run only.
		assertEquals(0, pack.getActiveSize());
		assertEquals(0, pack.getErrorSize());
		assertEquals(0, pack.getCompletedSize());
		assertEquals(0, pack.getLogsSize());

		ProcessThread holder = runFeed(pack.getBase());

		try {
			// join with a timeout returns whether or not the process has ended, so isCompleted
			// below is what tells a finished run from a timed-out one.
			holder.join(EXEC_TIMEOUT);
		} catch (InterruptedException e) {
			fail("testRunFeed was interrupted - exiting test early");
			return;
		}

		// On timeout the process is asked to exit and given five seconds to stop before the test
		// fails; the message converts milliseconds to seconds, so an EXEC_TIMEOUT of 300000 prints
		// as 300s.
		if (!holder.isCompleted()) {
			holder.exit();
			try {
				holder.join(5 * 1000);
			} catch (InterruptedException e) {
			}

			fail(String.format("Test 'testLargeUpload' failed to completed within the specified time exec time: expected = %ds actual = %ds", TimeUnit.SECONDS.convert(EXEC_TIMEOUT, TimeUnit.MILLISECONDS), TimeUnit.SECONDS.convert(holder.getDuration(), TimeUnit.MILLISECONDS)));
			return;
		}

		assertEquals("Expected clean exit status", 0, holder.getExitStatus());

		assertEquals(0, pack.getActiveSize());
		assertEquals(0, pack.getQueueSize());
		// The single queued file ends in completed and nothing lands in error, which together with
		// exit status 0 marks a clean run.
		assertEquals(1, pack.getCompletedSize());
		assertEquals(0, pack.getErrorSize());
		assertEquals(2, pack.getLogsSize()); // 1 aggregated log and 1 -level log

		assertTrue(pack.getConsoleLogFilesSize() > 0);
		assertTrue(pack.getErrorLogFilesSize() == 0);

		// The service gets five seconds after the feed exits before its items are counted.
		Thread.sleep(5 * 1000);

		ItemManagementClient itemManagementClient = ManagementClientFactory.getInstance().getItemManagementClient();
		MCServiceLocationBean mcServiceLocationBean = new MCServiceLocationBean(IPSManager.CONNECTOR_ENDPOINT);
		MCAuthenticationBean mcAuthenticationBean = new MCAuthenticationBean("authCode", "authCode", 10000);

		List<MCItem> items = null;
		try {
			items = itemManagementClient.listItems(mcServiceLocationBean, mcAuthenticationBean, new MCListManipulationBean("list", "", 0, 200));
		} catch (ManagementClientException e) {
			// A client exception becomes a test failure with the exception's message rather than
			// an error thrown out of the test.
			fail("Unexpected exception " + e.getMessage());
		}

		assertNotNull(items);
		assertEquals(140, items.size());

		// The queue holds only this new file, because the first file was moved to completed.
		pack.queueFile(getClass().getClassLoader().getResource("products.with.control.chars.min.csv"), "products.with.control.chars.min.csv");
		assertEquals(1, pack.getQueueSize());

		holder = runFeed(pack.getBase());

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

			fail(String.format("Test 'testLargeUpload' failed to completed within the specified time exec time: expected = %ds actual = %ds", TimeUnit.SECONDS.convert(EXEC_TIMEOUT, TimeUnit.MILLISECONDS), TimeUnit.SECONDS.convert(holder.getDuration(), TimeUnit.MILLISECONDS)));
			return;
		}

		assertEquals("Expected clean exit status", 0, holder.getExitStatus());

		items = null;
		try {
			items = itemManagementClient.listItems(mcServiceLocationBean, mcAuthenticationBean, new MCListManipulationBean("list", "", 0, 200));
		} catch (ManagementClientException e) {
			fail("Unexpected exception " + e.getMessage());
		}

		assertNotNull(items);
		// Only the exit status is checked for the second run, and the same listing request must
		// now return 4 items instead of 140.
		assertEquals(4, items.size());
	}
}
