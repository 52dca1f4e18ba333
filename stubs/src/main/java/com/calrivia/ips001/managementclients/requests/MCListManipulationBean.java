// Stand-in for the SmartAdvisor client library (not the maker's code): which page of a list to answer.
package com.calrivia.ips001.managementclients.requests;

public class MCListManipulationBean {

    private final long offset;
    private final long count;

    /** The operation and filter are not used by the stand-in server: it answers every item of the account. */
    public MCListManipulationBean(String operation, String filter, long offset, long count) {
        this.offset = offset;
        this.count = count;
    }

    public long getOffset() {
        return offset;
    }

    public long getCount() {
        return count;
    }
}
