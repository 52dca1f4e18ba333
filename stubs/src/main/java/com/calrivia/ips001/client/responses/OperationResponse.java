// Stand-in for the SmartAdvisor client library (not the maker's code): the server's answer to a provisioning call.
package com.calrivia.ips001.client.responses;

public class OperationResponse {

    private final boolean successfull;
    private final String responseMessage;

    public OperationResponse(boolean successfull, String responseMessage) {
        this.successfull = successfull;
        this.responseMessage = responseMessage;
    }

    public boolean isSuccessfull() {
        return successfull;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
