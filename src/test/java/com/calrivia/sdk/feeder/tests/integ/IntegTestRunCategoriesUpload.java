/*
 * Runs the feed end to end against the item service and checks what it stored for one product row.
 * Each test unpacks a package, creates the account, picks a configuration resource, queues one CSV
 * resource and runs the feed on a ProcessThread bounded by EXEC_TIMEOUT. It then checks the
 * package counters and log files, waits, and reads the item back through ItemManagementClient to
 * compare its name, code, attributes and metadata with fixed values. The order matters: the
 * account and queue are prepared before runFeed, and the service is read only after the run
 * completes with exit status zero. Inputs that carry categories expect eight attributes, including
 * allCategories "5,6" and leafCategories "6"; the empty-category inputs expect six, without those
 * two.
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

/**
 * Each test method repeats the same setup, run and check sequence on its own. The tests differ
 * only in the configuration and CSV resource names and in the expected attribute count. A shared
 * expectation, such as the item name, price or metadata texts, has to be changed in all six
 * methods.
 */
public class IntegTestRunCategoriesUpload extends AbstractPackageIntegTestCase {

    /**
     * Pairs the cats configuration with the plain small CSV. The single item must come back with
     * category ids 5 and 6, which gives eight attributes.
     */
    public void testSimpleKeyNameCategoryUpload() throws Exception {
        // The label passed to dump is the method's own name; keep the two in step when renaming.
        dump("testSimpleKeyNameCategoryUpload");

        FeedPackage pack = unpack();
        // The setup counts asserted below (one queued, zero everywhere else) depend on the
        // unpacked package passing this clean check first.
        pack.assertClean();
        // Account number 10000L is the same one the authentication bean uses later to read the
        // item back. If one changes, the other must change too, or the lookup reads a different
        // account.
        IPSManager.createCleanAccount(10000L,
                "authCode", "authCred");
        pack.setConfiguration("integ.import.good.small.cats.configuration.properties");
        // Every configuration resource in this class is expected to hold four entries. An edited
        // properties file must keep that count, or this assertion must be updated with it.
        assertEquals(4, pack.getConfigurationSize());
        // The CSV is found on the test classpath through the class loader. If the resource is
        // absent, getResource returns null and that null is passed straight to queueFile. The
        // resource name is repeated as the second argument.
        pack.queueFile(getClass().getClassLoader().getResource(
                "integ.import.good.small.csv"),
                "integ.import.good.small.csv");

        // ////////////////
        // Verify setup
        // ////////////////
        assertEquals(1, pack.getQueueSize());
        // Before the run exactly one file is queued and nothing is active, in error, completed or
        // logged. Any later change in these counters can therefore only come from this run.
        assertEquals(0, pack.getActiveSize());
        assertEquals(0, pack.getErrorSize());
        assertEquals(0, pack.getCompletedSize());
        assertEquals(0, pack.getLogsSize());

        // ////////////////
        // Execute test case
        // ////////////////

        ProcessThread holder = runFeed(pack.getBase());
        try {
            // The wait is bounded by EXEC_TIMEOUT milliseconds. Getting past join does not by
            // itself mean the feed finished, so isCompleted is checked next.
            holder.join(EXEC_TIMEOUT);
        } catch (InterruptedException e) {
            // An interrupt during the wait ends the test as a failure instead of going on to check
            // a run in an unknown state.
            fail("testRunFeed was interrupted - exiting test early");
            return;
        }

        // On timeout, exit is requested, and a further wait of up to 5000 ms gives the thread time
        // to stop before the failure is reported. An interrupt during that short wait is ignored
        // because the test fails either way.
        if (!holder.isCompleted()) {
            holder.exit();
            try {
                holder.join(5000);
            } catch (InterruptedException e) {
            }
            // Both figures are converted from milliseconds to whole seconds, and TimeUnit.convert
            // truncates. For example, an EXEC_TIMEOUT of 90000 prints as 90s, and a duration of
            // 90999 ms also prints as 90s.
            fail(String
                    .format("Test 'testRunFeed' failed to completed within the specified time exec time: expected = %ds actual = %ds",
                            TimeUnit.SECONDS.convert(EXEC_TIMEOUT,
                                    TimeUnit.MILLISECONDS), TimeUnit.SECONDS
                                    .convert(holder.getDuration(),
                                            TimeUnit.MILLISECONDS)));
            return;
        }
        // ////////////////
        // Verify results
        // ////////////////

        // ensure clean exit
        assertEquals("Expected clean exit status",
                0, holder.getExitStatus());

        // Check package has been fully processed
        assertEquals(0, pack.getActiveSize());
        // After a clean run the one queued file must have moved to completed. Queue and active are
        // empty, completed is exactly one, and error stays at zero.
        assertEquals(0, pack.getQueueSize());
        assertEquals(1, pack.getCompletedSize());
        assertEquals(0, pack.getErrorSize());

        // Ensure logs get generated
        assertEquals(2, pack.getLogsSize());
        // Two logs in total, at least one console log file and no error log file. An error log
        // file fails the test even when the exit status and counters look right.
        assertTrue(pack.getConsoleLogFilesSize() > 0);
        assertTrue(pack.getErrorLogFilesSize() == 0);

        // Verify IPS data matches
        Thread.sleep(5000);

        // The fixed five-second pause comes before this read. If the service makes the item
        // visible later than that, the checks below fail even though the feed itself succeeded.
        ItemManagementClient itemManagementClient = ManagementClientFactory
                .getInstance().getItemManagementClient();
        // The endpoint comes from IPSManager.CONNECTOR_ENDPOINT, the same helper class that
        // created the account during setup.
        MCServiceLocationBean mcServiceLocationBean = new MCServiceLocationBean(
                IPSManager.CONNECTOR_ENDPOINT);
        // 10000L must match the account number given to createCleanAccount above.
        MCAuthenticationBean mcAuthenticationBean = new MCAuthenticationBean(
                "authCode", "authCode", 10000L);
        // If listItems throws, fail reports the exception message. Because items starts at null,
        // the assertNotNull below also catches a null returned by the call itself.
        List<MCItem> items = null;
        try {
            items = itemManagementClient.listItems(mcServiceLocationBean,
                    mcAuthenticationBean, new MCListManipulationBean(
                            "list", "", 0, 3));
        } catch (ManagementClientException e) {
            fail("Unexpected exception " + e.getMessage());
        }
        assertNotNull(items);
        // Exactly one item is expected, named "Vans Widow Shoe - Sprayed Black" with code 9918.
        // Any second item on the account makes this check fail.
        assertEquals(1, items.size());
        MCItem item = items.get(0);
        assertEquals("Vans Widow Shoe - Sprayed Black", item.getName());
        assertEquals("9918", item.getItemCode());

        // verify attributes
        item = itemManagementClient.getItem(mcServiceLocationBean,
                mcAuthenticationBean, item.getItemCode());
        // The listed item is replaced by a getItem lookup by its code, and all attribute and
        // metadata checks read from that result.
        MCAttribute[] attrs = item.getAttributes();
        // There are eight attribute keys checked below. Together with this length, that leaves no
        // room for any other attribute on the item.
        assertEquals(8, attrs.length);

        // From here on, lookups go by attribute name through the map built by toAttrMap, so the
        // order of the returned array does not matter.
        Map<String, MCAttribute> mcattrs = toAttrMap(attrs);

        // The first six keys and values, from suggestible Y through validStores 1, are the same in
        // all six tests, with or without categories.
        assertTrue(mcattrs.containsKey("suggestible"));
        assertEquals("Y", mcattrs.get("suggestible").getValue());
        assertTrue(mcattrs.containsKey("inStock"));
        assertEquals("0", mcattrs.get("inStock").getValue());
        assertTrue(mcattrs.containsKey("price"));
        assertEquals("43.95", mcattrs.get("price").getValue());
        assertTrue(mcattrs.containsKey("contentOrigin"));
        assertEquals("feedimporter", mcattrs.get("contentOrigin").getValue());
        assertTrue(mcattrs.containsKey("contentType"));
        assertEquals("product", mcattrs.get("contentType").getValue());
        assertTrue(mcattrs.containsKey("validStores"));
        assertEquals("1", mcattrs.get("validStores").getValue());
        // Worked example: the row yields category ids 5 and 6. allCategories joins both with a
        // comma as "5,6", while leafCategories keeps only "6". Both are compared as exact strings,
        // so "6,5" or a space after the comma would fail.
        assertTrue(mcattrs.containsKey("allCategories"));
        assertEquals("5,6", mcattrs.get("allCategories").getValue());
        assertTrue(mcattrs.containsKey("leafCategories"));
        assertEquals("6", mcattrs.get("leafCategories").getValue());


        MCMetaData[] metas = item.getMetaData();
        // Four metadata entries are expected, and the four keys checked below account for all of
        // them.
        assertEquals(4, metas.length);
        Map<String, MCMetaData> mcmetas = toMetaMap(metas);
        // Every metadata entry must carry language "1". The URL texts are compared as exact
        // strings, so no host or leading path is expected on the click URL.
        assertTrue(mcmetas.containsKey("clickURL"));
        assertEquals("vans-widow-shoe-sprayed-black.html",
                mcmetas.get("clickURL").getText());
        assertEquals("1", mcmetas.get("clickURL").getLanguage());

        assertTrue(mcmetas.containsKey("imageURL"));
        assertEquals("/9/9/9918-large1.jpg", mcmetas.get("imageURL").getText());
        assertEquals("1", mcmetas.get("imageURL").getLanguage());

        // price appears twice on the item, once as an attribute and once as metadata, both exactly
        // "43.95". Because the values are compared as strings, a reformatted number such as 43.950
        // would fail.
        assertTrue(mcmetas.containsKey("price"));
        assertEquals("43.95", mcmetas.get("price").getText());
        assertEquals("1", mcmetas.get("price").getLanguage());

        // The text metadata must equal the item name already asserted from the listing.
        assertTrue(mcmetas.containsKey("text"));
        assertEquals("Vans Widow Shoe - Sprayed Black",
                mcmetas.get("text").getText());
        assertEquals("1", mcmetas.get("text").getLanguage());
    }
    /**
     * Uses the same cats configuration as the first test but the emptycats CSV. The item must come
     * through without category data, so six attributes are expected instead of eight.
     */
    public void testSimpleKeyNameEmptyCategoryUpload() throws Exception {
        dump("testSimpleKeyNameEmptyCategoryUpload");

        FeedPackage pack = unpack();
        pack.assertClean();
        IPSManager.createCleanAccount(10000L,
                "authCode", "authCred");
        // The configuration is unchanged from the category test. Only the queued input differs, so
        // any difference in results comes from the empty category values.
        pack.setConfiguration("integ.import.good.small.cats.configuration.properties");
        assertEquals(4, pack.getConfigurationSize());
        // The emptycats resource is expected to describe the same product. The name, code, price
        // and metadata checks below are identical to the first test.
        pack.queueFile(getClass().getClassLoader().getResource(
                "integ.import.good.small.emptycats.csv"),
                "integ.import.good.small.emptycats.csv");

        // ////////////////
        // Verify setup
        // ////////////////
        assertEquals(1, pack.getQueueSize());
        // The setup counters are the same as in every other test: one queued file and zeros
        // elsewhere.
        assertEquals(0, pack.getActiveSize());
        assertEquals(0, pack.getErrorSize());
        assertEquals(0, pack.getCompletedSize());
        assertEquals(0, pack.getLogsSize());

        // ////////////////
        // Execute test case
        // ////////////////

        ProcessThread holder = runFeed(pack.getBase());
        try {
            // Timeout handling matches the first test: a bounded join, then isCompleted decides
            // whether to stop the thread and fail.
            holder.join(EXEC_TIMEOUT);
        } catch (InterruptedException e) {
            fail("testRunFeed was interrupted - exiting test early");
            return;
        }

        if (!holder.isCompleted()) {
            // exit comes before the second join so that the 5000 ms wait is spent on a thread that
            // has been asked to stop.
            holder.exit();
            try {
                holder.join(5000);
            } catch (InterruptedException e) {
            }
            fail(String
                    .format("Test 'testRunFeed' failed to completed within the specified time exec time: expected = %ds actual = %ds",
                            TimeUnit.SECONDS.convert(EXEC_TIMEOUT,
                                    TimeUnit.MILLISECONDS), TimeUnit.SECONDS
                                    .convert(holder.getDuration(),
                                            TimeUnit.MILLISECONDS)));
            return;
        }
        // ////////////////
        // Verify results
        // ////////////////

        // ensure clean exit
        assertEquals("Expected clean exit status",
                0, holder.getExitStatus());

        // Check package has been fully processed
        assertEquals(0, pack.getActiveSize());
        assertEquals(0, pack.getQueueSize());
        // The empty category values must not push the file into error. Completed is still one and
        // error zero.
        assertEquals(1, pack.getCompletedSize());
        assertEquals(0, pack.getErrorSize());

        // Ensure logs get generated
        assertEquals(2, pack.getLogsSize());
        assertTrue(pack.getConsoleLogFilesSize() > 0);
        // No error log file is allowed here either, so empty categories must be handled without
        // any error being logged.
        assertTrue(pack.getErrorLogFilesSize() == 0);

        // Verify IPS data matches
        Thread.sleep(5000);

        ItemManagementClient itemManagementClient = ManagementClientFactory
                .getInstance().getItemManagementClient();
        MCServiceLocationBean mcServiceLocationBean = new MCServiceLocationBean(
                IPSManager.CONNECTOR_ENDPOINT);
        MCAuthenticationBean mcAuthenticationBean = new MCAuthenticationBean(
                "authCode", "authCode", 10000L);
        List<MCItem> items = null;
        try {
            items = itemManagementClient.listItems(mcServiceLocationBean,
                    mcAuthenticationBean, new MCListManipulationBean(
                            "list", "", 0, 3));
        } catch (ManagementClientException e) {
            fail("Unexpected exception " + e.getMessage());
        }
        assertNotNull(items);
        // Still exactly one item. Empty categories must not stop the item itself from being
        // stored.
        assertEquals(1, items.size());
        MCItem item = items.get(0);
        assertEquals("Vans Widow Shoe - Sprayed Black", item.getName());
        assertEquals("9918", item.getItemCode());

        // verify attributes
        item = itemManagementClient.getItem(mcServiceLocationBean,
                mcAuthenticationBean, item.getItemCode());
        MCAttribute[] attrs = item.getAttributes();
        // Six, not eight. The six keys checked below cover every attribute, so allCategories and
        // leafCategories are absent rather than stored with empty values.
        assertEquals(6, attrs.length);

        Map<String, MCAttribute> mcattrs = toAttrMap(attrs);

        assertTrue(mcattrs.containsKey("suggestible"));
        // The values for these six keys are the same as in the category tests, so only the two
        // category attributes depend on the category input.
        assertEquals("Y", mcattrs.get("suggestible").getValue());
        assertTrue(mcattrs.containsKey("inStock"));
        assertEquals("0", mcattrs.get("inStock").getValue());
        assertTrue(mcattrs.containsKey("price"));
        assertEquals("43.95", mcattrs.get("price").getValue());
        assertTrue(mcattrs.containsKey("contentOrigin"));
        assertEquals("feedimporter", mcattrs.get("contentOrigin").getValue());
        assertTrue(mcattrs.containsKey("contentType"));
        assertEquals("product", mcattrs.get("contentType").getValue());
        assertTrue(mcattrs.containsKey("validStores"));
        assertEquals("1", mcattrs.get("validStores").getValue());


        MCMetaData[] metas = item.getMetaData();
        // The four metadata entries and their texts are unchanged by the empty category input.
        assertEquals(4, metas.length);
        Map<String, MCMetaData> mcmetas = toMetaMap(metas);
        assertTrue(mcmetas.containsKey("clickURL"));
        assertEquals("vans-widow-shoe-sprayed-black.html",
                mcmetas.get("clickURL").getText());
        assertEquals("1", mcmetas.get("clickURL").getLanguage());

        assertTrue(mcmetas.containsKey("imageURL"));
        assertEquals("/9/9/9918-large1.jpg", mcmetas.get("imageURL").getText());
        // language "1" is required here just as in the category tests.
        assertEquals("1", mcmetas.get("imageURL").getLanguage());

        assertTrue(mcmetas.containsKey("price"));
        assertEquals("43.95", mcmetas.get("price").getText());
        assertEquals("1", mcmetas.get("price").getLanguage());

        assertTrue(mcmetas.containsKey("text"));
        assertEquals("Vans Widow Shoe - Sprayed Black",
                mcmetas.get("text").getText());
        assertEquals("1", mcmetas.get("text").getLanguage());
    }
    /**
     * Queues the same small CSV as the first test under the defsepcats configuration. Every
     * expectation, including "5,6" and "6", is identical, so this configuration must split the
     * categories the same way the cats configuration does.
     */
    public void testSimpleKeyNameDefsepCategoryUpload() throws Exception {
        dump("testSimpleKeyNameDefsepCategoryUpload");

        FeedPackage pack = unpack();
        pack.assertClean();
        IPSManager.createCleanAccount(10000L,
                "authCode", "authCred");
        // Only the configuration resource differs from testSimpleKeyNameCategoryUpload, and it
        // must still hold four entries.
        pack.setConfiguration("integ.import.good.small.defsepcats.configuration.properties");
        assertEquals(4, pack.getConfigurationSize());
        // This is the plain small CSV, not the index variant, so it is paired here with a
        // configuration other than the cats one.
        pack.queueFile(getClass().getClassLoader().getResource(
                "integ.import.good.small.csv"),
                "integ.import.good.small.csv");

        // ////////////////
        // Verify setup
        // ////////////////
        assertEquals(1, pack.getQueueSize());
        assertEquals(0, pack.getActiveSize());
        assertEquals(0, pack.getErrorSize());
        assertEquals(0, pack.getCompletedSize());
        assertEquals(0, pack.getLogsSize());

        // ////////////////
        // Execute test case
        // ////////////////

        ProcessThread holder = runFeed(pack.getBase());
        try {
            // The wait, the timeout path and the message format match the other tests, with the
            // figures printed in truncated seconds.
            holder.join(EXEC_TIMEOUT);
        } catch (InterruptedException e) {
            fail("testRunFeed was interrupted - exiting test early");
            return;
        }

        if (!holder.isCompleted()) {
            holder.exit();
            try {
                holder.join(5000);
            } catch (InterruptedException e) {
            }
            fail(String
                    .format("Test 'testRunFeed' failed to completed within the specified time exec time: expected = %ds actual = %ds",
                            TimeUnit.SECONDS.convert(EXEC_TIMEOUT,
                                    TimeUnit.MILLISECONDS), TimeUnit.SECONDS
                                    .convert(holder.getDuration(),
                                            TimeUnit.MILLISECONDS)));
            return;
        }
        // ////////////////
        // Verify results
        // ////////////////

        // ensure clean exit
        assertEquals("Expected clean exit status",
                0, holder.getExitStatus());

        // Check package has been fully processed
        assertEquals(0, pack.getActiveSize());
        assertEquals(0, pack.getQueueSize());
        // The counters after the run are the same as in the first test: one completed, none
        // queued, active or in error.
        assertEquals(1, pack.getCompletedSize());
        assertEquals(0, pack.getErrorSize());

        // Ensure logs get generated
        assertEquals(2, pack.getLogsSize());
        assertTrue(pack.getConsoleLogFilesSize() > 0);
        assertTrue(pack.getErrorLogFilesSize() == 0);

        // Verify IPS data matches
        Thread.sleep(5000);

        ItemManagementClient itemManagementClient = ManagementClientFactory
                .getInstance().getItemManagementClient();
        MCServiceLocationBean mcServiceLocationBean = new MCServiceLocationBean(
                IPSManager.CONNECTOR_ENDPOINT);
        // The auth bean uses the same values as every other test here, so all six read the account
        // created during their own setup.
        MCAuthenticationBean mcAuthenticationBean = new MCAuthenticationBean(
                "authCode", "authCode", 10000L);
        List<MCItem> items = null;
        try {
            items = itemManagementClient.listItems(mcServiceLocationBean,
                    mcAuthenticationBean, new MCListManipulationBean(
                            "list", "", 0, 3));
        } catch (ManagementClientException e) {
            fail("Unexpected exception " + e.getMessage());
        }
        assertNotNull(items);
        assertEquals(1, items.size());
        MCItem item = items.get(0);
        assertEquals("Vans Widow Shoe - Sprayed Black", item.getName());
        assertEquals("9918", item.getItemCode());

        // verify attributes
        item = itemManagementClient.getItem(mcServiceLocationBean,
                mcAuthenticationBean, item.getItemCode());
        MCAttribute[] attrs = item.getAttributes();
        // Eight attributes again, because this input carries categories.
        assertEquals(8, attrs.length);

        Map<String, MCAttribute> mcattrs = toAttrMap(attrs);

        assertTrue(mcattrs.containsKey("suggestible"));
        assertEquals("Y", mcattrs.get("suggestible").getValue());
        assertTrue(mcattrs.containsKey("inStock"));
        assertEquals("0", mcattrs.get("inStock").getValue());
        assertTrue(mcattrs.containsKey("price"));
        assertEquals("43.95", mcattrs.get("price").getValue());
        assertTrue(mcattrs.containsKey("contentOrigin"));
        assertEquals("feedimporter", mcattrs.get("contentOrigin").getValue());
        assertTrue(mcattrs.containsKey("contentType"));
        assertEquals("product", mcattrs.get("contentType").getValue());
        assertTrue(mcattrs.containsKey("validStores"));
        assertEquals("1", mcattrs.get("validStores").getValue());
        // The same joined value "5,6" and leaf "6" as with the cats configuration. If this
        // configuration split the categories differently, these two lines are where it would show.
        assertTrue(mcattrs.containsKey("allCategories"));
        assertEquals("5,6", mcattrs.get("allCategories").getValue());
        assertTrue(mcattrs.containsKey("leafCategories"));
        assertEquals("6", mcattrs.get("leafCategories").getValue());

        MCMetaData[] metas = item.getMetaData();
        // The metadata count and values do not depend on how categories are split.
        assertEquals(4, metas.length);
        Map<String, MCMetaData> mcmetas = toMetaMap(metas);
        assertTrue(mcmetas.containsKey("clickURL"));
        assertEquals("vans-widow-shoe-sprayed-black.html",
                mcmetas.get("clickURL").getText());
        assertEquals("1", mcmetas.get("clickURL").getLanguage());

        assertTrue(mcmetas.containsKey("imageURL"));
        assertEquals("/9/9/9918-large1.jpg", mcmetas.get("imageURL").getText());
        assertEquals("1", mcmetas.get("imageURL").getLanguage());

        assertTrue(mcmetas.containsKey("price"));
        assertEquals("43.95", mcmetas.get("price").getText());
        assertEquals("1", mcmetas.get("price").getLanguage());

        assertTrue(mcmetas.containsKey("text"));
        assertEquals("Vans Widow Shoe - Sprayed Black",
                mcmetas.get("text").getText());
        // Closing check: the text metadata matches the listed item name, as in every test.
        assertEquals("1", mcmetas.get("text").getLanguage());
    }
    /**
     * Pairs the index cats configuration with the index CSV. The expected item, attributes and
     * metadata are identical to the first test, so both CSV and configuration pairs must produce
     * the same stored item.
     */
    public void testSimpleIndexNameCategoryUpload() throws Exception {
        dump("testSimpleIndexNameCategoryUpload");

        FeedPackage pack = unpack();
        pack.assertClean();
        IPSManager.createCleanAccount(10000L,
                "authCode", "authCred");
        // The index configuration must be used with the index CSV. The other tests pair the index
        // and non-index resources the same way.
        pack.setConfiguration("integ.import.good.small.index.cats.configuration.properties");
        assertEquals(4, pack.getConfigurationSize());
        // The second argument repeats the resource name, as in every queueFile call here.
        pack.queueFile(getClass().getClassLoader().getResource(
                "integ.import.good.small.index.csv"),
                "integ.import.good.small.index.csv");

        // ////////////////
        // Verify setup
        // ////////////////
        assertEquals(1, pack.getQueueSize());
        assertEquals(0, pack.getActiveSize());
        assertEquals(0, pack.getErrorSize());
        assertEquals(0, pack.getCompletedSize());
        assertEquals(0, pack.getLogsSize());

        // ////////////////
        // Execute test case
        // ////////////////

        ProcessThread holder = runFeed(pack.getBase());
        try {
            // Bounded by EXEC_TIMEOUT. A timed-out run goes to the exit path below rather than to
            // the result checks.
            holder.join(EXEC_TIMEOUT);
        } catch (InterruptedException e) {
            fail("testRunFeed was interrupted - exiting test early");
            return;
        }

        if (!holder.isCompleted()) {
            holder.exit();
            try {
                holder.join(5000);
            } catch (InterruptedException e) {
            }
            fail(String
                    .format("Test 'testRunFeed' failed to completed within the specified time exec time: expected = %ds actual = %ds",
                            TimeUnit.SECONDS.convert(EXEC_TIMEOUT,
                                    TimeUnit.MILLISECONDS), TimeUnit.SECONDS
                                    .convert(holder.getDuration(),
                                            TimeUnit.MILLISECONDS)));
            return;
        }
        // ////////////////
        // Verify results
        // ////////////////

        // ensure clean exit
        assertEquals("Expected clean exit status",
                0, holder.getExitStatus());

        // Check package has been fully processed
        assertEquals(0, pack.getActiveSize());
        assertEquals(0, pack.getQueueSize());
        // One completed file and nothing in error means the index-based input was fully accepted.
        assertEquals(1, pack.getCompletedSize());
        assertEquals(0, pack.getErrorSize());

        // Ensure logs get generated
        assertEquals(2, pack.getLogsSize());
        assertTrue(pack.getConsoleLogFilesSize() > 0);
        // No error log file is allowed, just as for the non-index inputs.
        assertTrue(pack.getErrorLogFilesSize() == 0);

        // Verify IPS data matches
        Thread.sleep(5000);

        ItemManagementClient itemManagementClient = ManagementClientFactory
                .getInstance().getItemManagementClient();
        MCServiceLocationBean mcServiceLocationBean = new MCServiceLocationBean(
                IPSManager.CONNECTOR_ENDPOINT);
        MCAuthenticationBean mcAuthenticationBean = new MCAuthenticationBean(
                "authCode", "authCode", 10000L);
        List<MCItem> items = null;
        try {
            // A ManagementClientException is turned into an assertion failure with its message
            // instead of escaping the test as an error.
            items = itemManagementClient.listItems(mcServiceLocationBean,
                    mcAuthenticationBean, new MCListManipulationBean(
                            "list", "", 0, 3));
        } catch (ManagementClientException e) {
            fail("Unexpected exception " + e.getMessage());
        }
        assertNotNull(items);
        assertEquals(1, items.size());
        MCItem item = items.get(0);
        assertEquals("Vans Widow Shoe - Sprayed Black", item.getName());
        // The item code 9918 is the key for the getItem lookup below, so a different code here
        // would send that lookup to another item.
        assertEquals("9918", item.getItemCode());

        // verify attributes
        item = itemManagementClient.getItem(mcServiceLocationBean,
                mcAuthenticationBean, item.getItemCode());
        MCAttribute[] attrs = item.getAttributes();
        // Eight attributes: the six common ones plus the two category attributes.
        assertEquals(8, attrs.length);

        Map<String, MCAttribute> mcattrs = toAttrMap(attrs);

        assertTrue(mcattrs.containsKey("suggestible"));
        assertEquals("Y", mcattrs.get("suggestible").getValue());
        assertTrue(mcattrs.containsKey("inStock"));
        assertEquals("0", mcattrs.get("inStock").getValue());
        assertTrue(mcattrs.containsKey("price"));
        assertEquals("43.95", mcattrs.get("price").getValue());
        assertTrue(mcattrs.containsKey("contentOrigin"));
        assertEquals("feedimporter", mcattrs.get("contentOrigin").getValue());
        assertTrue(mcattrs.containsKey("contentType"));
        assertEquals("product", mcattrs.get("contentType").getValue());
        assertTrue(mcattrs.containsKey("validStores"));
        assertEquals("1", mcattrs.get("validStores").getValue());
        // The index input must produce the same "5,6" and "6" as the key-name input.
        assertTrue(mcattrs.containsKey("allCategories"));
        assertEquals("5,6", mcattrs.get("allCategories").getValue());
        assertTrue(mcattrs.containsKey("leafCategories"));
        assertEquals("6", mcattrs.get("leafCategories").getValue());

        MCMetaData[] metas = item.getMetaData();
        assertEquals(4, metas.length);
        Map<String, MCMetaData> mcmetas = toMetaMap(metas);
        assertTrue(mcmetas.containsKey("clickURL"));
        assertEquals("vans-widow-shoe-sprayed-black.html",
                mcmetas.get("clickURL").getText());
        assertEquals("1", mcmetas.get("clickURL").getLanguage());

        assertTrue(mcmetas.containsKey("imageURL"));
        assertEquals("/9/9/9918-large1.jpg", mcmetas.get("imageURL").getText());
        // The image path keeps its exact form "/9/9/9918-large1.jpg" under the index configuration
        // too.
        assertEquals("1", mcmetas.get("imageURL").getLanguage());

        assertTrue(mcmetas.containsKey("price"));
        assertEquals("43.95", mcmetas.get("price").getText());
        assertEquals("1", mcmetas.get("price").getLanguage());

        assertTrue(mcmetas.containsKey("text"));
        assertEquals("Vans Widow Shoe - Sprayed Black",
                mcmetas.get("text").getText());
        assertEquals("1", mcmetas.get("text").getLanguage());
    }
    /**
     * Pairs the index cats configuration with the index emptycats CSV. It mirrors
     * testSimpleKeyNameEmptyCategoryUpload, so six attributes are expected and no category
     * attributes.
     */
    public void testSimpleIndexNameEmptyCategoryUpload() throws Exception {
        dump("testSimpleIndexNameEmptyCategoryUpload");

        FeedPackage pack = unpack();
        pack.assertClean();
        IPSManager.createCleanAccount(10000L,
                "authCode", "authCred");
        // The same configuration as testSimpleIndexNameCategoryUpload. Only the queued CSV
        // changes, so the drop from eight to six attributes comes from the input alone.
        pack.setConfiguration("integ.import.good.small.index.cats.configuration.properties");
        assertEquals(4, pack.getConfigurationSize());
        // The emptycats variant of the index CSV. It must still describe product 9918 with the
        // same name and price.
        pack.queueFile(getClass().getClassLoader().getResource(
                "integ.import.good.small.index.emptycats.csv"),
                "integ.import.good.small.index.emptycats.csv");

        // ////////////////
        // Verify setup
        // ////////////////
        assertEquals(1, pack.getQueueSize());
        assertEquals(0, pack.getActiveSize());
        assertEquals(0, pack.getErrorSize());
        assertEquals(0, pack.getCompletedSize());
        assertEquals(0, pack.getLogsSize());

        // ////////////////
        // Execute test case
        // ////////////////

        ProcessThread holder = runFeed(pack.getBase());
        try {
            // The run is waited on exactly as in the other tests.
            holder.join(EXEC_TIMEOUT);
        } catch (InterruptedException e) {
            fail("testRunFeed was interrupted - exiting test early");
            return;
        }

        if (!holder.isCompleted()) {
            holder.exit();
            try {
                holder.join(5000);
            } catch (InterruptedException e) {
            }
            fail(String
                    .format("Test 'testRunFeed' failed to completed within the specified time exec time: expected = %ds actual = %ds",
                            TimeUnit.SECONDS.convert(EXEC_TIMEOUT,
                                    TimeUnit.MILLISECONDS), TimeUnit.SECONDS
                                    .convert(holder.getDuration(),
                                            TimeUnit.MILLISECONDS)));
            return;
        }
        // ////////////////
        // Verify results
        // ////////////////

        // ensure clean exit
        assertEquals("Expected clean exit status",
                0, holder.getExitStatus());

        // Check package has been fully processed
        assertEquals(0, pack.getActiveSize());
        assertEquals(0, pack.getQueueSize());
        // Empty categories in the index input must still complete with no file in error.
        assertEquals(1, pack.getCompletedSize());
        assertEquals(0, pack.getErrorSize());

        // Ensure logs get generated
        assertEquals(2, pack.getLogsSize());
        assertTrue(pack.getConsoleLogFilesSize() > 0);
        assertTrue(pack.getErrorLogFilesSize() == 0);

        // Verify IPS data matches
        Thread.sleep(5000);

        ItemManagementClient itemManagementClient = ManagementClientFactory
                .getInstance().getItemManagementClient();
        MCServiceLocationBean mcServiceLocationBean = new MCServiceLocationBean(
                IPSManager.CONNECTOR_ENDPOINT);
        MCAuthenticationBean mcAuthenticationBean = new MCAuthenticationBean(
                "authCode", "authCode", 10000L);
        List<MCItem> items = null;
        try {
            items = itemManagementClient.listItems(mcServiceLocationBean,
                    mcAuthenticationBean, new MCListManipulationBean(
                            "list", "", 0, 3));
        } catch (ManagementClientException e) {
            fail("Unexpected exception " + e.getMessage());
        }
        assertNotNull(items);
        // One item is still expected after an upload with empty categories.
        assertEquals(1, items.size());
        MCItem item = items.get(0);
        assertEquals("Vans Widow Shoe - Sprayed Black", item.getName());
        assertEquals("9918", item.getItemCode());

        // verify attributes
        item = itemManagementClient.getItem(mcServiceLocationBean,
                mcAuthenticationBean, item.getItemCode());
        MCAttribute[] attrs = item.getAttributes();
        // Six attributes, as in the key-name empty test. The six keys checked below prove the
        // category attributes are absent.
        assertEquals(6, attrs.length);

        Map<String, MCAttribute> mcattrs = toAttrMap(attrs);

        assertTrue(mcattrs.containsKey("suggestible"));
        assertEquals("Y", mcattrs.get("suggestible").getValue());
        assertTrue(mcattrs.containsKey("inStock"));
        assertEquals("0", mcattrs.get("inStock").getValue());
        assertTrue(mcattrs.containsKey("price"));
        assertEquals("43.95", mcattrs.get("price").getValue());
        assertTrue(mcattrs.containsKey("contentOrigin"));
        assertEquals("feedimporter", mcattrs.get("contentOrigin").getValue());
        assertTrue(mcattrs.containsKey("contentType"));
        assertEquals("product", mcattrs.get("contentType").getValue());
        assertTrue(mcattrs.containsKey("validStores"));
        assertEquals("1", mcattrs.get("validStores").getValue());

        MCMetaData[] metas = item.getMetaData();
        // The four metadata entries are unaffected by the missing categories.
        assertEquals(4, metas.length);
        Map<String, MCMetaData> mcmetas = toMetaMap(metas);
        assertTrue(mcmetas.containsKey("clickURL"));
        assertEquals("vans-widow-shoe-sprayed-black.html",
                mcmetas.get("clickURL").getText());
        assertEquals("1", mcmetas.get("clickURL").getLanguage());

        assertTrue(mcmetas.containsKey("imageURL"));
        assertEquals("/9/9/9918-large1.jpg", mcmetas.get("imageURL").getText());
        assertEquals("1", mcmetas.get("imageURL").getLanguage());

        assertTrue(mcmetas.containsKey("price"));
        assertEquals("43.95", mcmetas.get("price").getText());
        // The metadata price stays "43.95" even though no category attributes are stored.
        assertEquals("1", mcmetas.get("price").getLanguage());

        assertTrue(mcmetas.containsKey("text"));
        assertEquals("Vans Widow Shoe - Sprayed Black",
                mcmetas.get("text").getText());
        assertEquals("1", mcmetas.get("text").getLanguage());
    }
    /**
     * Pairs the index defsepcats configuration with the index CSV. Expectations equal the first
     * test, including "5,6" and "6", so this configuration must split categories the same way as
     * the other category configurations.
     */
    public void testSimpleIndexNameCategoryDefaultSepUpload() throws Exception {
        dump("testSimpleIndexNameCategoryDefaultSepUpload");

        FeedPackage pack = unpack();
        pack.assertClean();
        IPSManager.createCleanAccount(10000L,
                "authCode", "authCred");
        // The only difference from testSimpleIndexNameCategoryUpload is this configuration
        // resource, which must still hold four entries.
        pack.setConfiguration("integ.import.good.small.index.defsepcats.configuration.properties");
        assertEquals(4, pack.getConfigurationSize());
        // The same index CSV as the other index category test, so any difference in outcome comes
        // from the configuration alone.
        pack.queueFile(getClass().getClassLoader().getResource(
                "integ.import.good.small.index.csv"),
                "integ.import.good.small.index.csv");

        // ////////////////
        // Verify setup
        // ////////////////
        assertEquals(1, pack.getQueueSize());
        assertEquals(0, pack.getActiveSize());
        assertEquals(0, pack.getErrorSize());
        assertEquals(0, pack.getCompletedSize());
        assertEquals(0, pack.getLogsSize());

        // ////////////////
        // Execute test case
        // ////////////////

        ProcessThread holder = runFeed(pack.getBase());
        try {
            // A bounded wait again; a run that has not completed is stopped and reported in
            // truncated seconds.
            holder.join(EXEC_TIMEOUT);
        } catch (InterruptedException e) {
            fail("testRunFeed was interrupted - exiting test early");
            return;
        }

        if (!holder.isCompleted()) {
            holder.exit();
            try {
                holder.join(5000);
            } catch (InterruptedException e) {
            }
            fail(String
                    .format("Test 'testRunFeed' failed to completed within the specified time exec time: expected = %ds actual = %ds",
                            TimeUnit.SECONDS.convert(EXEC_TIMEOUT,
                                    TimeUnit.MILLISECONDS), TimeUnit.SECONDS
                                    .convert(holder.getDuration(),
                                            TimeUnit.MILLISECONDS)));
            return;
        }
        // ////////////////
        // Verify results
        // ////////////////

        // ensure clean exit
        assertEquals("Expected clean exit status",
                0, holder.getExitStatus());

        // Check package has been fully processed
        assertEquals(0, pack.getActiveSize());
        assertEquals(0, pack.getQueueSize());
        // The file must reach completed with nothing left in error under this configuration.
        assertEquals(1, pack.getCompletedSize());
        assertEquals(0, pack.getErrorSize());

        // Ensure logs get generated
        assertEquals(2, pack.getLogsSize());
        assertTrue(pack.getConsoleLogFilesSize() > 0);
        assertTrue(pack.getErrorLogFilesSize() == 0);

        // Verify IPS data matches
        Thread.sleep(5000);

        ItemManagementClient itemManagementClient = ManagementClientFactory
                .getInstance().getItemManagementClient();
        MCServiceLocationBean mcServiceLocationBean = new MCServiceLocationBean(
                IPSManager.CONNECTOR_ENDPOINT);
        MCAuthenticationBean mcAuthenticationBean = new MCAuthenticationBean(
                "authCode", "authCode", 10000L);
        List<MCItem> items = null;
        try {
            // The same listing request as in every test; a ManagementClientException becomes a
            // failure with its message.
            items = itemManagementClient.listItems(mcServiceLocationBean,
                    mcAuthenticationBean, new MCListManipulationBean(
                            "list", "", 0, 3));
        } catch (ManagementClientException e) {
            fail("Unexpected exception " + e.getMessage());
        }
        assertNotNull(items);
        assertEquals(1, items.size());
        MCItem item = items.get(0);
        assertEquals("Vans Widow Shoe - Sprayed Black", item.getName());
        assertEquals("9918", item.getItemCode());

        // verify attributes
        item = itemManagementClient.getItem(mcServiceLocationBean,
                mcAuthenticationBean, item.getItemCode());
        MCAttribute[] attrs = item.getAttributes();
        // Eight attributes, because categories are present in this input.
        assertEquals(8, attrs.length);

        Map<String, MCAttribute> mcattrs = toAttrMap(attrs);

        assertTrue(mcattrs.containsKey("suggestible"));
        assertEquals("Y", mcattrs.get("suggestible").getValue());
        assertTrue(mcattrs.containsKey("inStock"));
        assertEquals("0", mcattrs.get("inStock").getValue());
        assertTrue(mcattrs.containsKey("price"));
        assertEquals("43.95", mcattrs.get("price").getValue());
        assertTrue(mcattrs.containsKey("contentOrigin"));
        assertEquals("feedimporter", mcattrs.get("contentOrigin").getValue());
        assertTrue(mcattrs.containsKey("contentType"));
        assertEquals("product", mcattrs.get("contentType").getValue());
        assertTrue(mcattrs.containsKey("validStores"));
        assertEquals("1", mcattrs.get("validStores").getValue());
        // "5,6" and "6" must match the other three category tests exactly.
        assertTrue(mcattrs.containsKey("allCategories"));
        assertEquals("5,6", mcattrs.get("allCategories").getValue());
        assertTrue(mcattrs.containsKey("leafCategories"));
        assertEquals("6", mcattrs.get("leafCategories").getValue());

        MCMetaData[] metas = item.getMetaData();
        // Four metadata entries, as in every test in this class.
        assertEquals(4, metas.length);
        Map<String, MCMetaData> mcmetas = toMetaMap(metas);
        assertTrue(mcmetas.containsKey("clickURL"));
        assertEquals("vans-widow-shoe-sprayed-black.html",
                mcmetas.get("clickURL").getText());
        assertEquals("1", mcmetas.get("clickURL").getLanguage());

        assertTrue(mcmetas.containsKey("imageURL"));
        assertEquals("/9/9/9918-large1.jpg", mcmetas.get("imageURL").getText());
        assertEquals("1", mcmetas.get("imageURL").getLanguage());

        assertTrue(mcmetas.containsKey("price"));
        assertEquals("43.95", mcmetas.get("price").getText());
        assertEquals("1", mcmetas.get("price").getLanguage());

        assertTrue(mcmetas.containsKey("text"));
        assertEquals("Vans Widow Shoe - Sprayed Black",
                mcmetas.get("text").getText());
        // The final check ties the text metadata back to the item name from the listing.
        assertEquals("1", mcmetas.get("text").getLanguage());
    }
}
