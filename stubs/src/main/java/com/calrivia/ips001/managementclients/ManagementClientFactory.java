// Stand-in for the SmartAdvisor client library (not the maker's code): hands out the management clients.
package com.calrivia.ips001.managementclients;

import com.calrivia.ips001.managementclients.clients.ItemManagementClient;

public class ManagementClientFactory {

    private static final ManagementClientFactory INSTANCE = new ManagementClientFactory();

    public static ManagementClientFactory getInstance() {
        return INSTANCE;
    }

    public ItemManagementClient getItemManagementClient() {
        return new ItemManagementClient();
    }
}
