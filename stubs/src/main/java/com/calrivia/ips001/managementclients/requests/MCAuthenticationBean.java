// Stand-in for the SmartAdvisor client library (not the maker's code): who calls the management service.
package com.calrivia.ips001.managementclients.requests;

public class MCAuthenticationBean {

    private final String interactionCode;
    private final long participantAccountId;

    /** The stand-in server checks the interaction code only; the principal code is not used. */
    public MCAuthenticationBean(String interactionCode, String principalCode, long participantAccountId) {
        this.interactionCode = interactionCode;
        this.participantAccountId = participantAccountId;
    }

    public String getInteractionCode() {
        return interactionCode;
    }

    public long getParticipantAccountId() {
        return participantAccountId;
    }
}
