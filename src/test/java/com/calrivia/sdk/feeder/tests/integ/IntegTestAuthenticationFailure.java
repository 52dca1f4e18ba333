/*
 * Runs the feeder end to end against an unpacked package whose configuration carries an endpoint
 * auth id that differs from the one given to the freshly created account. The queued CSV file
 * should end up in the error area. The run should exit with the authentication error code. The
 * feed runs on a separate ProcessThread that is joined with a timeout.
 */
package com.calrivia.sdk.feeder.tests.integ;

import com.calrivia.sdk.feeder.Main;
import com.calrivia.sdk.feeder.tests.AbstractPackageIntegTestCase;
import com.calrivia.sdk.feeder.tests.ConfigurationProperties;
import com.calrivia.sdk.feeder.tests.FeedPackage;
import com.calrivia.sdk.feeder.tests.IPSManager;
import com.calrivia.sdk.feeder.tests.ProcessThread;

import java.util.concurrent.TimeUnit;

public class IntegTestAuthenticationFailure extends AbstractPackageIntegTestCase {

	
	public void testFailedAuthId() throws Exception {
		
		dump("testFailedAuthId");
		FeedPackage pack = unpack();
		pack.assertClean();
		
		// The clean account is set up with its own credentials; the configuration below then
		// overrides the auth id.
		IPSManager.createCleanAccount(10000L, "authCode", "authCred");
		
		ConfigurationProperties config = new ConfigurationProperties("integ.import.good.small.configuration.properties");
		config.setProperty("feed.endpoint.authid", "FIBBLE");
		config.writeTo(pack.getConfiguration());
		// Before any file is queued, the written configuration is expected to hold exactly four
		// files.
		assertEquals(4, pack.getConfigurationSize());
		
		pack.queueFile(getClass().getClassLoader().getResource("integ.import.good.small.csv"), "integ.import.good.small.csv");
		assertEquals(1, pack.getQueueSize());
		assertEquals(0, pack.getActiveSize());
		assertEquals(0, pack.getErrorSize());
		assertEquals(0, pack.getCompletedSize());
		assertEquals(0, pack.getLogsSize());
		
		ProcessThread holder = runFeed(pack.getBase(), null);
		try {
			// The wait is limited to EXEC_TIMEOUT milliseconds, so a stuck feed cannot hang the
			// test.
			holder.join(EXEC_TIMEOUT);
		}
		catch(InterruptedException exception) {
			fail("testRunFeed was interrupted - exiting test early");
			return;
		}
		
		// If the thread is still running, it is asked to exit and given five more seconds before
		// the test fails with both times in seconds.
		if(holder.isCompleted() == false) {
			
			holder.exit();
			try {holder.join(5000);} catch(InterruptedException exception) {}
			fail(String.format("Test 'testRunFeed' failed to completed within the specified time exec time: expected = %ds actual = %ds", 
					TimeUnit.SECONDS.convert(EXEC_TIMEOUT, TimeUnit.MILLISECONDS),
					TimeUnit.SECONDS.convert(holder.getDuration(), TimeUnit.MILLISECONDS)));
			return;
		}
		
		assertEquals(0, pack.getActiveSize());
		assertEquals(0, pack.getQueueSize());
		assertEquals(0, pack.getCompletedSize());
		
		// The rejected file is expected in the error area, along with two log files, including
		// both console and error logs.
		assertEquals(1, pack.getErrorSize());
		assertEquals(2, pack.getLogsSize());
		assertTrue(pack.getConsoleLogFilesSize() > 0);
		assertTrue(pack.getErrorLogFilesSize() > 0);
		
		// The process exit status must match the code that Main assigns to AUTH_ERROR.
		assertEquals(Main.ExitCode.AUTH_ERROR.code(), holder.getExitStatus());
	}
}
