// Stand-in for the SmartAdvisor client library (not the maker's code): an item's recommendation metadata.
package com.calrivia.ips001.managementclients.responses.datamodel;

import java.io.Serializable;

public class MCMetaData implements Serializable {

    private final String dataItem;
    private final String language;
    private final String text;

    public MCMetaData(String dataItem, String language, String text) {
        this.dataItem = dataItem;
        this.language = language;
        this.text = text;
    }

    public String getDataItem() {
        return dataItem;
    }

    public String getLanguage() {
        return language;
    }

    public String getText() {
        return text;
    }
}
