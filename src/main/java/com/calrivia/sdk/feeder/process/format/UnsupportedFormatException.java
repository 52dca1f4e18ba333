package com.calrivia.sdk.feeder.process.format;

/**
 * Thrown when no {@link FormatReader} can read the configured file type.
 */
public class UnsupportedFormatException extends Exception {

    /**
     * @param typeName the name of the file type that cannot be read
     * @param message  a message naming the file type
     */
    public UnsupportedFormatException(String typeName, String message) {
        super(message);
    }
}
