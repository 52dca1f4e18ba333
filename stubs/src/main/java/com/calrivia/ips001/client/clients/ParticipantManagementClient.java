// Stand-in for the SmartAdvisor client library (not the maker's code): provisions a participant of a domain.
package com.calrivia.ips001.client.clients;

import com.calrivia.ips001.client.responses.OperationResponse;
import com.calrivia.ips001.standin.Remote;

public class ParticipantManagementClient {

    public OperationResponse provisionParticipant(String endpoint, String authenticationCode,
                                                  String authenticationCredentials, String principalCode,
                                                  String principalCredentials, long participantID,
                                                  String participantName, String participantDescription,
                                                  long domainID) {
        return Remote.toOperationResponse(Remote.callUnchecked(endpoint, "provisionParticipant", Remote.request(
                "participantID", Long.toString(participantID), "domainID", Long.toString(domainID))));
    }
}
