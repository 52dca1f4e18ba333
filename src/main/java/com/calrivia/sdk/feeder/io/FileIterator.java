/*
 * Iterates over elements read from a file, keeping one element read ahead so hasNext can answer
 * without I/O, plus a stack of pushed-back elements that next returns before reading further.
 * Subclasses supply open and readNext, and readNext returning null marks the end. Methods are
 * synchronized on the instance.
 */
package com.calrivia.sdk.feeder.io;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Deque;
import java.util.LinkedList;

/**
 * Base class for file reader iterator
 *
 */
public abstract class FileIterator<E> implements Closeable {
    protected final File file;

    private E next;

    private Deque<E> pushback;

    public FileIterator(File f) throws IOException {
        this.file = f;

        // open and readNext run from this constructor, before subclass constructor bodies, and on
        // failure close is called before the exception is rethrown.
        try {
            this.open();
            next = readNext();
        } catch(IOException | RuntimeException e) {
            close();
            throw e;
        }
        pushback = new LinkedList<E>();
    }

    public synchronized boolean hasNext() {
        return !pushback.isEmpty() || next != null;
    }

    public synchronized E next() throws IOException {
        if(!pushback.isEmpty()) return pushback.removeFirst();

        E e = next;
        next = readNext();
        return e;
    }

    public synchronized void push(E line) {
        pushback.addFirst(line);
    }

    /**
     * Open file
     *
     * @throws IOException
     */
    protected abstract void open() throws IOException;

    /**
     * Read next element
     *
     * @return Object of type <E>
     *
     * @throws IOException
     */
    protected abstract E readNext() throws IOException;
}
