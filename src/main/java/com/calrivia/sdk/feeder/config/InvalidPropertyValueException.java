package com.calrivia.sdk.feeder.config;

/**
 * Exception describing that the property value is invalid; includes information about the offending value and the
 * expected value.
 */
public class InvalidPropertyValueException extends ConfigurationException
{
    /** The property that was not properly configured */
    private final String property;

    /** The invalid property value for the offending property */
    private final String value;

    /** A message describing the expected property value */
    private final String expected;

    /**
     * Constructs a new instance and initializes it pointing to the property whose value was invalid and the invalid
     * property value and the expected property value
     *
     * @param property
     *            the property whose value was invalid
     * @param value
     *            the invalid property value
     * @param expectedMessage
     *            a String describing the expected value in terms of what the invalid value was received needed or
     *            expected in lieu of (vs.) and some info about why that's necessary
     */
    public InvalidPropertyValueException(String property, String value, String expectedMessage)
    {
        // Example: ("feed.file.type", "xml", "Expected 'csv'") gives "Invalid property value:
        // property = 'feed.file.type', value = 'xml' Expected 'csv'"; a null value prints as
        // 'null'.
        super(String.format("Invalid property value: property = '%s', value = '%s' %s", property, value,
                expectedMessage));
        this.property = property;
        // The value is kept exactly as received, including null, so callers can show what was
        // actually configured.
        this.value = value;
        this.expected = expectedMessage;
    }

    /** Returns the property whose value was invalid */
    public String getProperty()
    {
        return property;
    }

    /** Returns the invalid property value that was found */
    public String getValue()
    {
        return value;
    }

    /**
     * Returns a String describing the expected property value in terms of the invalid property value that was
     * received and what property, instead, was expected and why
     */
    public String getExpectedMessage()
    {
        return expected;
    }

}
