package com.calrivia.sdk.feeder.config;

import com.calrivia.sdk.feeder.utils.CharsetUtils;
import com.calrivia.sdk.feeder.utils.StringUtils;

import java.util.Properties;

/**
 * Constructs the target {@link FileType} from supplied properties
 */
class FileTypeFactory
{
    /**
     * Static-only factory; the private constructor keeps it from being instantiated.
     */
    private FileTypeFactory()
    {
    }

    // Property keys for various properties that are applicable across one or more implementations etc.

    private static final String PROP_CHARSET = "feed.file.charset";
    private static final String PROP_FILE_TYPE = "feed.file.type";
    private static final String PROP_CSV_HEADERS_ROW = "feed.file.csv.headers.row";
    /**
     * Configuration files must spell this key exactly as written here, since lookups match it
     * character for character.
     */
    private static final String PROP_CSV_DELIMITER = "feed.file.csv.delimeter";
    private static final String PROP_CSV_QUOTE = "feed.file.csv.quote";

    /**
     * Constructs the target {@link FileType} implementation and returns it
     *
     * @param props
     *            the properties used to construct the target {@link FileType} implementation
     * @return the target {@link FileType} implementation to use for parsing the target input file
     * @throws MissingPropertyException
     *             if the file type property is missing or blank
     * @throws InvalidPropertyValueException
     *             if the file type is not supported
     */
    static FileType getFileType(Properties props)
    {
        String type = props.getProperty(PROP_FILE_TYPE);
        // Null and whitespace-only values both count as missing, so a blank entry raises
        // MissingPropertyException rather than an unsupported-type error.
        if (type == null || type.trim().length() == 0)
            throw new MissingPropertyException(PROP_FILE_TYPE);

        // Case is ignored but surrounding whitespace is not: "CSV" is accepted, while " csv "
        // falls through to the unsupported-type error.
        if (CSVFileType.TYPE_NAME.equalsIgnoreCase(type))
            return buildCSV(props);
        else
            throw new InvalidPropertyValueException(PROP_FILE_TYPE, type, "Expected 'csv'");
    }

    /**
     * Uses the provided {@link Properties} to build a {@link CSVFileType} instance; returns the created
     * {@link CSVFileType} instance.
     *
     * @param properties
     *            the {@link Properties} instance to use to build the {@link CSVFileType} instance
     * @return the created {@link CSVFileType} instance
     * @throws InvalidPropertyValueException
     *             if the provided {@link Properties} contained invalid configurations related to the
     *             CSV parsing
     */
    private static CSVFileType buildCSV(Properties properties)
    {
        // Build the Builder
        CSVFileType.Builder builder = new CSVFileType.Builder();

        // Determine the character set to be used; if specified it must be valid
        String charset = properties.getProperty(PROP_CHARSET);
        // Only a non-empty charset is validated; an absent or empty one is passed to the builder
        // unchanged.
        if (!StringUtils.isEmpty(charset))
        {
            if (!CharsetUtils.isCharset(charset))
                throw new InvalidPropertyValueException(PROP_CHARSET, charset,
                                                        "Expected valid JVM supported charset - e.g. UTF-8, US-ASCII");
        }
        // Delimiter and quote go to the builder as raw strings, unchecked here; the header row is
        // read through StringUtils.toInteger with 0 as its default.
        builder.charset(charset);

        // Determine the CSV delimeter
        builder.delimiter(properties.getProperty(PROP_CSV_DELIMITER));

        // Determine the CSV text qualifier
        builder.quote(properties.getProperty(PROP_CSV_QUOTE));

        // Determine which row, if any, is the header row
        builder.headerRow(StringUtils.toInteger(properties.getProperty(PROP_CSV_HEADERS_ROW), 0));

        // Build the final product
        return builder.build();
    }

}
