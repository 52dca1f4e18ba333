package com.calrivia.sdk.feeder.config;

/**
 * Base exception for a configuration that cannot be used; unchecked, so that the factories can throw its
 * subclasses without declaring them.
 */
public class ConfigurationException extends RuntimeException
{
    public ConfigurationException(String message)
    {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
