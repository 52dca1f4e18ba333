/*
 * Exercises the item management client directly against a freshly reset account: listing an empty
 * account, then storing one item and listing it back. setUp resets the account through IPSManager,
 * and both tests build the same service location and authentication beans from the fields.
 */
package com.calrivia.sdk.feeder.tests.utils;

import com.calrivia.ips001.managementclients.ManagementClientFactory;
import com.calrivia.ips001.managementclients.clients.ItemManagementClient;
import com.calrivia.ips001.managementclients.exception.ManagementClientException;
import com.calrivia.ips001.managementclients.requests.MCAuthenticationBean;
import com.calrivia.ips001.managementclients.requests.MCListManipulationBean;
import com.calrivia.ips001.managementclients.requests.MCServiceLocationBean;
import com.calrivia.ips001.managementclients.responses.datamodel.MCItem;
import com.calrivia.sdk.feeder.tests.IPSManager;

import java.util.List;

import junit.framework.TestCase;

public class TestEndToEnd extends TestCase {
    private long accountID = 10000;
    private String authCode = "authCode";
    private String authCred = "authCred";
    /**
     * isSetup is an instance field, and JUnit 3 runs each test method on a new instance, so the
     * reset in setUp happens before every test and each test starts from an empty account.
     */
    private boolean isSetup = false;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        if (!isSetup) {
            IPSManager.createCleanAccount(accountID, authCode, authCred);
            isSetup = true;
        }
    }

    public void testListItems() throws Exception {
        ItemManagementClient itemManagementClient = ManagementClientFactory.getInstance().getItemManagementClient();
        MCServiceLocationBean mcServiceLocationBean = new MCServiceLocationBean(IPSManager.CONNECTOR_ENDPOINT);
        MCAuthenticationBean mcAuthenticationBean = new MCAuthenticationBean(authCode, authCode, accountID);
        List<MCItem> items = null;
        try {
            items = itemManagementClient.listItems(mcServiceLocationBean, mcAuthenticationBean, new MCListManipulationBean("list", "", 0, 3));
        } catch (ManagementClientException mce) {
            fail("Unexpected exception");
        }
        assertNotNull(items);
        // A freshly reset account has no items.
        assertEquals(0, items.size());
    }

    public void testCreateAndList() throws Exception {
        ItemManagementClient itemManagementClient = ManagementClientFactory.getInstance().getItemManagementClient();
        MCServiceLocationBean mcServiceLocationBean = new MCServiceLocationBean(IPSManager.CONNECTOR_ENDPOINT);
        MCAuthenticationBean mcAuthenticationBean = new MCAuthenticationBean(authCode, authCode, accountID);

        // Only the item code is set on the stored item.
        MCItem item = new MCItem("ITEM-001");
        try {
            itemManagementClient.storeItem(mcServiceLocationBean, mcAuthenticationBean, item);
        } catch (ManagementClientException mce) {
            fail("Unexpected exception");
        }

        // Waits five seconds after the store before listing; the list must then hold exactly the
        // one stored item.
        Thread.sleep(5000);

        List<MCItem> items = null;
        try {
            items = itemManagementClient.listItems(mcServiceLocationBean, mcAuthenticationBean, new MCListManipulationBean("list", "", 0, 3));
        } catch (ManagementClientException mce) {
            fail("Unexpected exception");
        }

        assertNotNull(items);
        assertEquals(1, items.size());

    }
}
