/*
 * Supplies a fixed list of seven one-letter strings through the FileIterator interface without
 * reading any file.
 */
package com.calrivia.sdk.feeder.tests.io;

import com.calrivia.sdk.feeder.io.FileIterator;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ItemIterator extends FileIterator<String> {
    private static final List<String> ITEMS = Arrays.asList("a","b","c","d","e","f","g");

    private int position;

    public ItemIterator() throws IOException {
        super(null);
    }

    @Override
    public void close() throws IOException {

    }

    @Override
    protected void open() throws IOException {
        // Each open starts again from a.
        this.position = 0;
    }

    @Override
    protected String readNext() throws IOException {
        // Yields a to g in order, then null on every later call.
        if(position < ITEMS.size()) {
            return ITEMS.get(position++);
        } else {
            return null;
        }
    }
}
