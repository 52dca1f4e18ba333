// Stand-in for the SmartAdvisor client library (not the maker's code): hands out the clients.
package com.calrivia.ips001.client;

import com.calrivia.ips001.client.clients.DomainManagementClient;
import com.calrivia.ips001.client.clients.EnvironmentManagementClient;
import com.calrivia.ips001.client.clients.FeedClient;
import com.calrivia.ips001.client.clients.ImportClient;
import com.calrivia.ips001.client.clients.ParticipantAccountManagementClient;
import com.calrivia.ips001.client.clients.ParticipantManagementClient;

public class ClientFactory {

    private static final ClientFactory INSTANCE = new ClientFactory();

    public static ClientFactory getInstance() {
        return INSTANCE;
    }

    public FeedClient getFeedClient() {
        return new FeedClient();
    }

    public ImportClient getImportClient() {
        return new ImportClient();
    }

    public DomainManagementClient getDomainManagementClient() {
        return new DomainManagementClient();
    }

    public EnvironmentManagementClient getEnvironmentManagementClient() {
        return new EnvironmentManagementClient();
    }

    public ParticipantManagementClient getParticipantManagementClient() {
        return new ParticipantManagementClient();
    }

    public ParticipantAccountManagementClient getParticipantAccountManagementClient() {
        return new ParticipantAccountManagementClient();
    }
}
