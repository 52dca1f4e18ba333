/*
 * Reads delimited text files into Entry records with Super CSV, using the charset, quote,
 * delimiter and header setting of the CSVFileType. open builds the list reader and, when headers
 * are configured, consumes the header row first. readNext then turns each remaining row into an
 * Entry of 1-based Values named after their header. close releases the reader.
 */
package com.calrivia.sdk.feeder.process.format.csv;

import com.calrivia.sdk.feeder.config.CSVFileType;
import com.calrivia.sdk.feeder.io.FileIterator;
import com.calrivia.sdk.feeder.process.format.Entry;
import com.calrivia.sdk.feeder.process.format.FormatReader;
import com.calrivia.sdk.feeder.process.format.Value;
import com.calrivia.sdk.feeder.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.supercsv.io.CsvListReader;
import org.supercsv.io.ICsvListReader;
import org.supercsv.prefs.CsvPreference;

public class CSVFormatReader implements FormatReader {
    private final CSVFileType ft;

    public CSVFormatReader(CSVFileType ft) {
        super();
        this.ft = ft;
    }

    @Override
    public FileIterator<Entry> open(File f) throws IOException {
        return new CSVFileIterator(f);
    }

    /**
     * Inner, not static, class: it reads the enclosing reader's file type for charset, quote,
     * delimiter and header setting.
     */
    class CSVFileIterator extends FileIterator<Entry> {
        private String[] headers;
        private ICsvListReader listReader;


        public CSVFileIterator(File f) throws IOException {
            super(f);
        }

        @Override
        protected synchronized Entry readNext() throws IOException {
            // Super CSV returns null once the input is exhausted, and that null is passed on as
            // the end of records.
            List<String> row = listReader.read();
            if(row == null) {
                return null;
            }
            List<Value> cols = new ArrayList<>(row.size());
            for(int i = 0; i < row.size(); i++) {
                // Column indexes are 1-based, and a name is taken from the header at the same
                // position. For example, headers [id, name] and row [7, x, y] give (1, id, 7), (2,
                // name, x) and (3, null, y).
                cols.add(new Value(i + 1, (headers != null && i < headers.length) ? headers[i] : null, row.get(i)));
            }
            // The reader's current line number is used as the entry index, so with a header row
            // the first data record gets 2.
            return new Entry(listReader.getLineNumber(), cols);
        }

        @Override
        public void close() throws IOException {
            IOUtils.close(listReader);
        }

        @Override
        protected synchronized void open() throws IOException {
            CsvPreference prefs = getPreferences();
            // listReader stays null until this runs, so readNext depends on open having been
            // called first.
            listReader = new CsvListReader(new InputStreamReader(new FileInputStream(file), ft.getCharset()), prefs);
            if(ft.hasHeaders()) {
                // Reads the first row as the header before any data row is read, so it is never
                // returned as an Entry.
                headers = listReader.getHeader(true);
            }
        }

        private CsvPreference getPreferences() {
            // Only the first character of the quote and delimiter strings is used; an empty string
            // throws StringIndexOutOfBoundsException.
            return new CsvPreference.Builder(ft.getQuote().charAt(0), ft.getDelimiter().charAt(0), "\n").build();
        }
    }
}
