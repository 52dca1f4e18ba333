// Stand-in for the SmartAdvisor client library (not the maker's code): provisions a domain.
package com.calrivia.ips001.client.clients;

import com.calrivia.ips001.client.responses.OperationResponse;
import com.calrivia.ips001.standin.Remote;

public class DomainManagementClient {

    public OperationResponse provisionDomain(String endpoint, String authenticationCode, String authenticationCredentials,
                                             String principalCode, String principalCredentials, long domainID,
                                             String domainName, String domainDescription) {
        return Remote.toOperationResponse(Remote.callUnchecked(endpoint, "provisionDomain", Remote.request(
                "domainID", Long.toString(domainID), "name", domainName)));
    }
}
