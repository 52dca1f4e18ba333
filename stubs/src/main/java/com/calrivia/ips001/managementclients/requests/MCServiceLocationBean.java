// Stand-in for the SmartAdvisor client library (not the maker's code): where the management service is.
package com.calrivia.ips001.managementclients.requests;

public class MCServiceLocationBean {

    private final String endpoint;

    public MCServiceLocationBean(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
