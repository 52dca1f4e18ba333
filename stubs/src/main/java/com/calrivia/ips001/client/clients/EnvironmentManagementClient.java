// Stand-in for the SmartAdvisor client library (not the maker's code): provisions an environment of a domain.
package com.calrivia.ips001.client.clients;

import com.calrivia.ips001.client.responses.OperationResponse;
import com.calrivia.ips001.standin.Remote;

public class EnvironmentManagementClient {

    public OperationResponse provisionEnvironment(String endpoint, String authenticationCode,
                                                  String authenticationCredentials, String principalCode,
                                                  String principalCredentials, long environmentID,
                                                  String environmentName, String environmentDescription,
                                                  long domainID, String currencyCode, String supportedLanguages) {
        return Remote.toOperationResponse(Remote.callUnchecked(endpoint, "provisionEnvironment", Remote.request(
                "environmentID", Long.toString(environmentID), "domainID", Long.toString(domainID))));
    }
}
