// Stand-in for the SmartAdvisor client library (not the maker's code): the server's answer to an import or feed.
package com.calrivia.ips001.client.responses;

import java.util.List;

public class ImportResponse {

    private final boolean successfull;
    private final String responseCode;
    private final String responseMessage;
    private final List<String> errorReports;

    public ImportResponse(boolean successfull, String responseCode, String responseMessage, List<String> errorReports) {
        this.successfull = successfull;
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.errorReports = errorReports;
    }

    public boolean isSuccessfull() {
        return successfull;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public List<String> getErrorReports() {
        return errorReports;
    }
}
