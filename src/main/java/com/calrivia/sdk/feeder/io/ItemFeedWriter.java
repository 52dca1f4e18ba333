/*
 * Writes an item feed as unbroken UTF-8 XML: start writes the declaration, the root, an
 * error-reporting CONTROL element and the ITEMS opening tag, write appends one ITEM element per
 * call, and end closes ITEMS and the root. Callers must call these in that order and then close
 * the writer, since end neither flushes nor closes. All attribute values pass through
 * StringEscapeUtils.escapeXml.
 */
package com.calrivia.sdk.feeder.io;

import com.calrivia.ips001.managementclients.responses.datamodel.MCAttribute;
import com.calrivia.ips001.managementclients.responses.datamodel.MCItem;
import com.calrivia.ips001.managementclients.responses.datamodel.MCMetaData;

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
 * <pre>
 * {@code <?xml version="1.0" encoding="UTF-8" standalone="yes"?>
 * <OPERATIONAL-DATA>
 *  <CONTROL REPORT="errors" LIMIT="23"/>
 *    <ITEMS>
 *      <ITEM ITEM-CODE-PA="RIO013" NAME="Copy v2" DESC="This is the copy description">
 *      <ATTRIBUTES>
 *        <ATTRIBUTE CODE="ATTR212" VALUE=“Test212"/></ATTRIBUTES>
 *      </ITEM>
 *    </ITEMS>
 *  </OPERATIONAL-DATA>
 * }</pre>
 */
public class ItemFeedWriter implements Flushable, Closeable {
    /**
     * PrintWriter does not throw IOException on write failures; it records them for checkError, so
     * these writes never raise the declared IOException.
     */
    private final PrintWriter os;

    public ItemFeedWriter(File file) throws IOException {
        this.os = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), Charset.forName("UTF-8")));
    }

    /**
     * Create file with control Report Errors and prepare For Writing
     * @param errorLimit
     */
    public void start(int errorLimit) {
        os.print("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
        os.print("<OPERATIONAL-DATA>");
        // errorLimit is written as is, so 23 gives LIMIT="23".
        os.printf("<CONTROL REPORT=\"errors\" LIMIT=\"%d\"/>", errorLimit);
        os.print("<ITEMS>");
    }

    /**
     * Convert MCItem object to xml line
     * @param item
     * @throws IOException
     */
    public void write(MCItem item) throws IOException {
        StringBuilder sb = new StringBuilder("<ITEM ");
        sb.append("ITEM-CODE-PA=\"").append(StringEscapeUtils.escapeXml(item.getItemCode())).append("\" ");
        sb.append("NAME=\"").append(StringEscapeUtils.escapeXml(item.getName())).append("\" ");
        // DESC is omitted when the description is null, whereas NAME is always written.
        if(item.getDescription() != null) {
             sb.append("DESC=\"").append(StringEscapeUtils.escapeXml(item.getDescription())).append("\" ");
        }
        sb.append(">");

        // The ATTRIBUTES and METADATA wrappers are written only for non-null lists; an empty list
        // still produces an empty wrapper element.
        if(item.getAttributes() != null) {
            sb.append("<ATTRIBUTES>");
            for(MCAttribute attr : item.getAttributes()) {
                sb.append("<ATTRIBUTE CODE=\"").append(StringEscapeUtils.escapeXml(attr.getAttributeCode())).
                        append("\" VALUE=\"").append(StringEscapeUtils.escapeXml(attr.getValue())).append("\"/>");
            }
            sb.append("</ATTRIBUTES>");
        }

        if(item.getMetaData() != null) {
            sb.append("<METADATA>");
            for(MCMetaData meta : item.getMetaData()) {
                sb.append("<DATA CODE=\"").append(StringEscapeUtils.escapeXml(meta.getDataItem())).
                    append("\" LANG=\"").append(StringEscapeUtils.escapeXml(meta.getLanguage())).
                    append("\" TEXT=\"").append(StringEscapeUtils.escapeXml(meta.getText())).append("\" />");
            }
            sb.append("</METADATA>");
        }
        sb.append("</ITEM>");
        os.print(sb.toString());
        // Flushing after each item pushes every completed ITEM element to the file before the next
        // one is built.
        os.flush();
    }

    /**
     * Complete the file
     *
     * @throws IOException
     */
    public void end() throws IOException {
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
