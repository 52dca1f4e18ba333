/*
 * Chooses the FormatReader implementation from the configured file type; it cannot be
 * instantiated.
 */
package com.calrivia.sdk.feeder.process.format;

import com.calrivia.sdk.feeder.config.CSVFileType;
import com.calrivia.sdk.feeder.config.Configuration;
import com.calrivia.sdk.feeder.config.FileType;
import com.calrivia.sdk.feeder.process.format.csv.CSVFormatReader;

public class FormatReaderFactory {

    private FormatReaderFactory() {}

    /**
     * Only CSVFileType is supported; any other file type ends in UnsupportedFormatException
     * carrying the type name.
     */
    public static FormatReader newInstance(Configuration config) throws UnsupportedFormatException {
        FileType ft = config.getFiletype();
        if(ft instanceof CSVFileType) {
            return new CSVFormatReader((CSVFileType) ft);
        }
        throw new UnsupportedFormatException(config.getFiletype().getTypeName(),
                                             String.format("Cannot find a parser for format %s", ft.getTypeName()));
    }

}
