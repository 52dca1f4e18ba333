// Stand-in for the SmartAdvisor client library (not the maker's code): provisions a participant account,
// the catalogue the feeder pushes to, with the interaction code its callers authenticate with.
package com.calrivia.ips001.client.clients;

import com.calrivia.ips001.client.responses.OperationResponse;
import com.calrivia.ips001.standin.Remote;

public class ParticipantAccountManagementClient {

    public OperationResponse provisionParticipantAccount(String endpoint, String authenticationCode,
                                                         String authenticationCredentials, String principalCode,
                                                         String principalCredentials, String interactionCode,
                                                         String interactionCredentials, long participantAccountID,
                                                         String participantAccountName,
                                                         String participantAccountDescription, long environmentID,
                                                         long participantID, int sla, String provisioningFiles,
                                                         String licenseCode, String email1, String supportedLanguages) {
        return Remote.toOperationResponse(Remote.callUnchecked(endpoint, "provisionParticipantAccount", Remote.request(
                "participantAccountId", Long.toString(participantAccountID), "interactionCode", interactionCode,
                "environmentID", Long.toString(environmentID), "participantID", Long.toString(participantID))));
    }
}
