package com.calrivia.sdk.feeder.io;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Exports xml representing items to delete
 *
 * <pre>
 * {@code<?xml version="1.0" encoding="UTF-8" standalone="yes"?>
 * <OPERATIONAL-DATA>
 *  <ITEMS>
 *   <ITEM ITEM-CODE-PA="CBD3GHL0000087" DELETE="Y" />
 *  </ITEMS>
 * </OPERATIONAL-DATA>
 * }</pre>
 */
public class ItemDeleteWriter implements Flushable, Closeable {
    /**
     * Call start once, write per item, then end and close. Elements are written with no line
     * breaks.
     */
    private final PrintWriter os;

    public ItemDeleteWriter(File file) throws IOException {
        // UTF-8 matches the encoding declared in the header. An existing file is overwritten.
        this.os = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), Charset.forName("UTF-8")));
    }

    /**
     * Write the document header and prepare for writing
     */
    public void start() {
        os.print("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
        os.print("<OPERATIONAL-DATA>");
        os.print("<ITEMS>");
    }

    /**
     * Write line representing item to delete
     * @param itemCode
     * @throws IOException
     */
    public void write(String itemCode) throws IOException {
        // The code is XML-escaped so quotes or ampersands cannot break the attribute, e.g. A&B
        // becomes A&amp;B.
        os.print(String.format("<ITEM ITEM-CODE-PA=\"%s\" DELETE=\"Y\" />", StringEscapeUtils.escapeXml(itemCode)));
        // Flushing per item puts each entry on disk as it is written. PrintWriter does not throw
        // on write errors; they show only through checkError.
        os.flush();
    }

    /**
     * Complete the file
     *
     * @throws IOException
     */
    public void end() throws IOException {
        // end does not flush; close does.
        os.print("</ITEMS></OPERATIONAL-DATA>");
    }

    @Override
    public void flush() throws IOException {
        if(os == null) return;
        os.flush();
    }

    @Override
    public void close() throws IOException {
        if(os == null) return;
        os.close();
    }
}
