package com.calrivia.sdk.feeder.config;

/**
 * Exception describing that the property value is missing; includes information about the missing key.
 */
public class MissingPropertyException extends ConfigurationException
{
    /** The property that was not found */
    private final String property;

    /**
     * Constructs a new instance and initializes it pointing to the property that was not found
     *
     * @param property
     *            the missing property
     */
    public MissingPropertyException(String property)
    {
        // Example: "feed.file.type" gives "The required property 'feed.file.type' was not found";
        // FileTypeFactory also raises this for blank values.
        super(String.format("The required property '%s' was not found", property));
        this.property = property;
    }

    /** Returns the missing property */
    public String getProperty()
    {
        return property;
    }
}
