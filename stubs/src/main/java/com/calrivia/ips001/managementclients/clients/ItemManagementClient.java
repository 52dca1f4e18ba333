// Stand-in for the SmartAdvisor client library (not the maker's code): reads and stores an account's items.
package com.calrivia.ips001.managementclients.clients;

import com.calrivia.ips001.managementclients.exception.ManagementClientException;
import com.calrivia.ips001.managementclients.requests.MCAuthenticationBean;
import com.calrivia.ips001.managementclients.requests.MCListManipulationBean;
import com.calrivia.ips001.managementclients.requests.MCServiceLocationBean;
import com.calrivia.ips001.managementclients.responses.datamodel.MCItem;
import com.calrivia.ips001.standin.Remote;

import java.io.IOException;
import java.util.List;
import java.util.Properties;

public class ItemManagementClient {

    public List<MCItem> listItems(MCServiceLocationBean location, MCAuthenticationBean authentication,
                                  MCListManipulationBean list) throws ManagementClientException {
        return call(location, authentication, "listItems",
                Remote.request("offset", Long.toString(list.getOffset()), "count", Long.toString(list.getCount())));
    }

    public MCItem getItem(MCServiceLocationBean location, MCAuthenticationBean authentication, String itemCode)
            throws ManagementClientException {
        return call(location, authentication, "getItem", Remote.request("itemCode", itemCode)).get(0);
    }

    public void storeItem(MCServiceLocationBean location, MCAuthenticationBean authentication, MCItem item)
            throws ManagementClientException {
        call(location, authentication, "storeItem", Remote.request("item", Remote.encode(item)));
    }

    @SuppressWarnings("unchecked")
    private List<MCItem> call(MCServiceLocationBean location, MCAuthenticationBean authentication, String operation,
                              Properties request) throws ManagementClientException {
        request.setProperty("authenticationCode", authentication.getInteractionCode());
        request.setProperty("participantAccountId", Long.toString(authentication.getParticipantAccountId()));
        Properties answer;
        try {
            answer = Remote.call(location.getEndpoint(), operation, request);
        } catch (IOException e) {
            throw new ManagementClientException(e.getMessage(), e);
        }
        if (!Boolean.parseBoolean(answer.getProperty("success"))) {
            throw new ManagementClientException(answer.getProperty("message"));
        }
        return (List<MCItem>) Remote.decode(answer.getProperty("items"));
    }
}
