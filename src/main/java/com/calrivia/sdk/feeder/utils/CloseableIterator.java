package com.calrivia.sdk.feeder.utils;

import java.io.Closeable;
import java.util.Iterator;

/**
 * An {@link Iterator} that can be closed after usage.
 *
 * @param <E> type of the objects iterated.
 */
public interface CloseableIterator<E> extends Closeable, Iterator<E> {
}
