package com.calrivia.sdk.feeder.process.format;

/**
 * One field of an {@link Entry}: its position in the entry, its name (the column header, if any) and its value.
 */
public class Value {
    private final int index;
    private final String name;
    private String value;

    public Value(int index, String name, String value) {
        this.index = index;
        this.name = name;
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
