// Stand-in for the SmartAdvisor client library (not the maker's code): a management call that failed.
package com.calrivia.ips001.managementclients.exception;

public class ManagementClientException extends Exception {

    public ManagementClientException(String message) {
        super(message);
    }

    public ManagementClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
