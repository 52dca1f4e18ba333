/*
 * Checks that a freshly unpacked feed package is clean, and that a second feed process cannot run
 * on a package that another process is already using.
 */
package com.calrivia.sdk.feeder.tests.integ;

import com.calrivia.sdk.feeder.tests.AbstractPackageIntegTestCase;
import com.calrivia.sdk.feeder.tests.FeedPackage;
import com.calrivia.sdk.feeder.tests.ProcessThread;

public class IntegTestPackageUnpack extends AbstractPackageIntegTestCase {

	public void testUnpack() throws Exception {
		dump("testUnpack");
		FeedPackage pack = unpack();
		pack.assertClean();
	}

	public void testFileLock() throws Exception {
		dump("testFileLock");

		FeedPackage pack = unpack();
		pack.assertClean();

		ProcessThread holder = runFeed(pack.getBase());
		Thread.sleep(1000); // give process a chance to acquire lock
		// Both processes get the same base directory, so the contender starts while the holder is
		// running.
		ProcessThread contender = runFeed(pack.getBase());

		try {
			// Only the contender is waited for, because it is expected to stop by itself while the
			// holder keeps running.
			contender.join(EXEC_TIMEOUT);
		} catch (InterruptedException e) {
			holder.exit();
			contender.exit();

			fail("testFileLock was interrupted meaning test was not complete");
			return;
		}

		// Both processes are told to exit whether or not they are still running, so neither
		// outlives the test.
		holder.exit();
		contender.exit();
		// Exit status 1 is the outcome required of the process that started second.
		assertEquals(1, contender.getExitStatus());
	}
}
