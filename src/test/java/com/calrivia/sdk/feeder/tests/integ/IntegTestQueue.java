/*
 * Runs the feed against a configured package with nothing queued and checks that it reports an
 * empty queue. The package is unpacked, configured and confirmed empty, and then the feed is
 * started with null as its second argument. After the same timeout handling as the other package
 * tests, the exit status must equal Main.ExitCode.EMPTY_QUEUE, two logs must exist and the error
 * log must be non-empty. No account is created here, because no upload is expected to happen.
 */
package com.calrivia.sdk.feeder.tests.integ;

import com.calrivia.sdk.feeder.Main;
import com.calrivia.sdk.feeder.tests.AbstractPackageIntegTestCase;
import com.calrivia.sdk.feeder.tests.FeedPackage;
import com.calrivia.sdk.feeder.tests.ProcessThread;

import java.util.concurrent.TimeUnit;

public class IntegTestQueue extends AbstractPackageIntegTestCase {
    
    public void testEmptyQueue() throws Exception {

        dump("testEmptyQueue");

        FeedPackage pack = unpack();

        pack.assertClean();
        
        pack.setConfiguration("integ.import.good.small.configuration.properties");
        assertEquals(4, pack.getConfigurationSize()); // 1 configuration 1 mapping 1 log 1 settings
        
        // Unlike the upload tests, no file is queued, so the queue is asserted empty before the
        // run.
        assertEquals(0, pack.getQueueSize());
        assertEquals(0, pack.getActiveSize());
        assertEquals(0, pack.getErrorSize());
        assertEquals(0, pack.getCompletedSize());
        assertEquals(0, pack.getLogsSize());
        
        // The second argument is passed as null here, unlike the single-argument runFeed calls in
        // the upload tests.
        ProcessThread holder = runFeed(pack.getBase(), null);
        
        try {
            holder.join(EXEC_TIMEOUT);
        } catch (InterruptedException e) {
            fail("testRunFeed was interrupted - exiting test early");
            return;
        }

        // On timeout the process is asked to exit, gets five seconds to stop, and the test fails
        // with the expected and actual durations in seconds.
        if (!holder.isCompleted()) {
            holder.exit();
            try {
                holder.join(5 * 1000);
            } catch (InterruptedException e) {
            }
            
            fail(String.format("Test 'testRunFeed' failed to completed within the specified time exec time: expected = %ds actual = %ds", TimeUnit.SECONDS.convert(EXEC_TIMEOUT, TimeUnit.MILLISECONDS), TimeUnit.SECONDS.convert(holder.getDuration(), TimeUnit.MILLISECONDS)));
            return;
        }
        
        // The status is compared with the code that EMPTY_QUEUE maps to, not with a literal, so it
        // follows any change to that mapping.
        assertEquals("Expected missing config exit status", Main.ExitCode.EMPTY_QUEUE.code(), holder.getExitStatus());
        
        assertEquals(2, pack.getLogsSize()); // 1 aggregated log 1 debugger log
        
        // An empty queue is expected to write something to the error log, unlike the successful
        // runs, whose error logs must stay empty.
        assertTrue(pack.getErrorLogFilesSize() > 0);
    }

}
