// Stand-in for the SmartAdvisor client library (not the maker's code): an item attribute.
package com.calrivia.ips001.managementclients.responses.datamodel;

import java.io.Serializable;

public class MCAttribute implements Serializable {

    private final String attributeCode;
    private final String value;

    public MCAttribute(String attributeCode, String value) {
        this.attributeCode = attributeCode;
        this.value = value;
    }

    public String getAttributeCode() {
        return attributeCode;
    }

    public String getValue() {
        return value;
    }
}
