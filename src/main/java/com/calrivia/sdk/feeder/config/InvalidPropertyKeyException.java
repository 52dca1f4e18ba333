package com.calrivia.sdk.feeder.config;

/**
 * Exception describing that the property key is invalid; includes information about the offending key and the
 * expected value.
 */
public final class InvalidPropertyKeyException extends ConfigurationException
{
    /** The property that was not valid */
    private final String property;

    /** A message describing the expected key format */
    private final String expected;

    /**
     * Constructs a new instance and initializes it pointing to the property that was not valid and the expected
     * property key value
     *
     * @param property
     *            the invalid property
     * @param expectedMessage
     *            a String describing the expected value in terms of what the invalid value was needed in lieu
     *            of (vs.) and some info about why that's necessary
     */
    public InvalidPropertyKeyException(String property, String expectedMessage)
    {
        // Example: ("a.b", "must be x") gives "Invalid property value: property = 'a.b' must be
        // x"; the expected text follows a single space, so it should read as a continuation of the
        // sentence.
        super(String.format("Invalid property value: property = '%s' %s", property, expectedMessage));
        this.property = property;
        // Key and message are kept separately so callers can report them without parsing the
        // exception message.
        this.expected = expectedMessage;
    }

    /** Returns the invalid property key that was found */
    public String getProperty()
    {
        return property;
    }

    /**
     * Returns a String describing the expected property key value in terms of the invalid property value that was
     * received and what property value, instead, was expected and why
     */
    public String getExpectedMessage()
    {
        return expected;
    }
}
