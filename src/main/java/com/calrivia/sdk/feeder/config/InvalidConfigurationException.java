package com.calrivia.sdk.feeder.config;

/**
 * Exception describing that the configuration as a whole is invalid; includes, where known, the location (file path
 * or URL) of the offending configuration.
 */
public class InvalidConfigurationException extends ConfigurationException
{
    /** The location of the invalid configuration, or null if not known */
    private final String location;

    public InvalidConfigurationException(String location, String message)
    {
        super(message);
        this.location = location;
    }

    public InvalidConfigurationException(String location, String message, Throwable cause)
    {
        super(message, cause);
        this.location = location;
    }

    public InvalidConfigurationException(String message)
    {
        this(null, message);
    }

    /** Returns the location of the invalid configuration, or null if not known */
    public String getLocation()
    {
        return location;
    }
}
