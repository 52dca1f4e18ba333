/*
 * Holds one parsed input record: a row index and the column values read for it. Readers build it
 * from a value list, which is copied, and addValue appends further values. merge folds another
 * record's values into this one's, column by column, by appending text.
 */
package com.calrivia.sdk.feeder.process.format;

import com.calrivia.sdk.feeder.config.expression.FileExpression;
import com.calrivia.sdk.feeder.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class Entry {
    private final int index;
    private final List<Value> values;

    public Entry(int index, List<Value> values) {
        this.index = index;
        // The list is copied, so later addValue calls never change the caller's list; a null list
        // throws NullPointerException here.
        this.values = new ArrayList<>(values.size());
        this.values.addAll(values);
    }

    public int getIndex() {
        return index;
    }

    public List<Value> getValues() {
        return values;
    }

    /**
     * For each own value, scans the other entry for a non-empty value with the same column index
     * and appends it after the separator, e.g. "a" merged with "b" using "|" gives "a|b". With
     * null fields every matching column is merged; otherwise only columns whose index (indexed
     * field) or name (keyed field) matches a field.
     */
    public void merge(Entry entry, List<FileExpression> fields, String separator) {
        // An empty or null value list in the other entry leaves this entry unchanged.
        if(entry.getValues() == null || entry.getValues().isEmpty()) return;
        for(Value value : values) {
            for(Value ev : entry.getValues()) {
                if(ev.getIndex() == value.getIndex() && !StringUtils.isEmpty(ev.getValue())) {
                    if(fields == null) {
                        value.setValue(value.getValue() + separator + ev.getValue());
                        break;
                    }
                    for(FileExpression field : fields) {
                        if((field.isIndexed() && ev.getIndex() == field.getIndex()) ||
                           (!field.isIndexed() && ev.getName().equals(field.getKey()))) {
                            value.setValue(value.getValue() + separator + ev.getValue());
                            break;
                        }
                    }
                }
            }
        }
    }

    public void addValue(Value value) {
        // Null values are ignored rather than stored.
        if(value != null) this.values.add(value);
    }
}
