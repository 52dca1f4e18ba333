// Stand-in for the SmartAdvisor client library (not the maker's code): pushes an item feed to the server.
package com.calrivia.ips001.client.clients;

import com.calrivia.ips001.client.responses.ImportResponse;
import com.calrivia.ips001.standin.Remote;

public class FeedClient {

    /** The timestamp, mode and options are not used by the stand-in server: a feed always adds to the account. */
    public ImportResponse feedXML(String endpoint, String authId, String timestamp, long participantAccountId,
                                  String xml, String mode, Object options) {
        return Remote.toImportResponse(Remote.callUnchecked(endpoint, "feedXML", Remote.request(
                "authenticationCode", authId, "participantAccountId", Long.toString(participantAccountId), "xml", xml)));
    }
}
