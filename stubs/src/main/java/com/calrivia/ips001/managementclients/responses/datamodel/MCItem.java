// Stand-in for the SmartAdvisor client library (not the maker's code): a catalogue item.
package com.calrivia.ips001.managementclients.responses.datamodel;

import java.io.Serializable;

public class MCItem implements Serializable {

    private final String itemCode;
    private String name;
    private String description;
    private MCAttribute[] attributes;
    private MCMetaData[] metaData;

    public MCItem(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public MCAttribute[] getAttributes() {
        return attributes;
    }

    public void setAttributes(MCAttribute[] attributes) {
        this.attributes = attributes;
    }

    public MCMetaData[] getMetaData() {
        return metaData;
    }

    public void setMetaData(MCMetaData[] metaData) {
        this.metaData = metaData;
    }
}
