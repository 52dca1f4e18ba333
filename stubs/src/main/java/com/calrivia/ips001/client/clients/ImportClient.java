// Stand-in for the SmartAdvisor client library (not the maker's code): imports an account's items.
package com.calrivia.ips001.client.clients;

import com.calrivia.ips001.client.responses.ImportResponse;
import com.calrivia.ips001.standin.Remote;

public class ImportClient {

    /** With replace set the account's items are emptied first; the stand-in always answers synchronously. */
    public ImportResponse importXML(String endpoint, String authenticationCode, String authenticationCredentials,
                                   long participantAccountId, String xml, boolean replace, boolean synchronous) {
        return Remote.toImportResponse(Remote.callUnchecked(endpoint, "importXML", Remote.request(
                "authenticationCode", authenticationCode, "participantAccountId", Long.toString(participantAccountId),
                "xml", xml, "replace", Boolean.toString(replace))));
    }
}
