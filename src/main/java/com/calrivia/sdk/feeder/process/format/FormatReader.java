/*
 * Contract for opening a file as an iteration of Entry records.
 */
package com.calrivia.sdk.feeder.process.format;

import com.calrivia.sdk.feeder.io.FileIterator;

import java.io.File;
import java.io.IOException;

public interface FormatReader {

    FileIterator<Entry> open(File file) throws IOException;

}
