/*
 * Reads and validates the runtime settings for a feed run from properties and packs them into an
 * immutable RuntimeConfiguration. Numeric settings are checked in two steps: the raw text must
 * parse as a number, and then the parsed or default value must be in range. The endpoint, the auth
 * ID and the participant account ID are required. Auth ID and account ID each fall back to an
 * alternative key. Delete mode and daemon flag are optional.
 */
package com.calrivia.sdk.feeder.config;

import com.calrivia.sdk.feeder.utils.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Constructs the target {@link RuntimeConfiguration} from supplied properties
 */
class RuntimeConfigurationFactory
{
    private RuntimeConfigurationFactory()
    {
    }

    /**
     * Allows only "sync" or "explicit", in any case, with optional surrounding whitespace.
     */
    private static final Pattern DELETE_MODES = Pattern.compile("\\s*((?:sync)|(?:explicit))\\s*", Pattern.CASE_INSENSITIVE);
    private static final String PROP_CHUNK_MAXPRODUCTS = "feed.chunk.maxProducts";
    private static final String PROP_CHUNK_MAXTHREADS = "feed.chunk.maxThreads";
    private static final String PROP_FEED_ENDPOINT = "feed.endpoint";
    /**
     * Fallback key, read only when the participant account ID key is absent.
     */
    private static final String PROP_FEED_ENDPOINT_ACCID = "feed.endpoint.accountid";
    private static final String PROP_FEED_ENDPOINT_PARTACCID = "feed.endpoint.partaccid";
    /**
     * Fallback key, read only when the auth ID key is absent.
     */
    private static final String PROP_FEED_ENDPOINT_USERNAME = "feed.endpoint.username";
    private static final String PROP_FEED_ENDPOINT_AUTHID = "feed.endpoint.authid";
    private static final String PROP_FEED_ERRORS_MAXLIMIT = "feed.errors.maxLimit";
    private static final String PROP_FEED_FILE_RETENTION_PERIOD = "feed.file.retentionPeriod";
    private static final String PROP_DELETE_MODE = "feed.deletemode";
    private static final String PROP_DAEMON = "feed.daemon";

    /**
     * Constructs the target {@link RuntimeConfiguration} from supplied properties and returns it
     *
     * @param properties
     *            the properties used to construct the target {@link RuntimeConfiguration}
     * @return the target {@link RuntimeConfiguration} to use for carrying out the data feed
     */
    static RuntimeConfiguration newInstance(Properties properties)
    {
        // Determine the maximum number of threads to use for processing per iteration
        String value = properties.getProperty(PROP_CHUNK_MAXTHREADS);
        int threads;

        // A missing or empty value skips this check and falls through to the default; only text
        // that is present but not an integer is rejected here.
        if (!StringUtils.isEmpty(value) && !StringUtils.isInteger(value))
            throw new InvalidPropertyValueException(PROP_CHUNK_MAXTHREADS,
                                                    value,
                                                    String.format("Expected value for %s must be a number >= 1",
                                                                  PROP_CHUNK_MAXTHREADS));

        // The range check runs on the default too, so unset gives 1, while "0" or "-3" is
        // rejected.
        threads = StringUtils.toInteger(properties.getProperty(PROP_CHUNK_MAXTHREADS), RuntimeConfiguration.DEFAULT_MAX_THREADS);
        if (threads < 1)
            throw new InvalidPropertyValueException(PROP_CHUNK_MAXTHREADS,
                                                    value,
                                                    String.format("Expected value for %s must be a number >= 1",
                                                                  PROP_CHUNK_MAXTHREADS));

        // Determine the maximum number of products to process per iteration
        value = properties.getProperty(PROP_CHUNK_MAXPRODUCTS);
        int prods;

        if (!StringUtils.isEmpty(value) && !StringUtils.isInteger(value))
            throw new InvalidPropertyValueException(PROP_CHUNK_MAXPRODUCTS,
                                                    value,
                                                    String.format("Expected value for %s must be a number >= 1",
                                                                  PROP_CHUNK_MAXPRODUCTS));

        // Unset falls back to 1000; any parsed value below 1 is rejected.
        prods = StringUtils.toInteger(properties.getProperty(PROP_CHUNK_MAXPRODUCTS), RuntimeConfiguration.DEFAULT_MAX_PRODUCTS);
        if (prods < 1)
            throw new InvalidPropertyValueException(PROP_CHUNK_MAXPRODUCTS,
                                                    value,
                                                    String.format("Expected value for %s must be a number >= 1",
                                                                  PROP_CHUNK_MAXPRODUCTS));

        // Determine the endpoint to use for posting feed data
        value = properties.getProperty(PROP_FEED_ENDPOINT);
        // The endpoint has no default; both a missing and an empty value report the key as
        // missing.
        if (StringUtils.isEmpty(value))
            throw new MissingPropertyException(PROP_FEED_ENDPOINT);

        URL endpoint = null;

        try
        {
            // Only URL syntax is checked here; no connection is attempted.
            endpoint = new URL(value);
        }
        catch (MalformedURLException e)
        {
            throw new InvalidPropertyValueException(PROP_FEED_ENDPOINT, value,
                                                    "Feed endpoint must be a valid URL - " + e.getMessage());
        }

        // Determine the authentication id to use for submitting feed data; the auth id is used before falling back
        // to the username
        value = properties.getProperty(PROP_FEED_ENDPOINT_AUTHID);
        // The fallback applies only when the auth ID key is absent. An auth ID set to "" stays "",
        // so it is reported missing even if a username is set.
        if (value == null)
            value = properties.getProperty(PROP_FEED_ENDPOINT_USERNAME);

        if (StringUtils.isEmpty(value))
            throw new MissingPropertyException(PROP_FEED_ENDPOINT_AUTHID);

        String authId = value;

        // Determine the expected participant account ID associated with the catalogue to be updated
        value = properties.getProperty(PROP_FEED_ENDPOINT_PARTACCID);
        // Same rule as the auth ID: the older account ID key is read only when the participant key
        // is absent, not when it is blank.
        if (value == null)
            value = properties.getProperty(PROP_FEED_ENDPOINT_ACCID);

        if (StringUtils.isEmpty(value))
            throw new MissingPropertyException(PROP_FEED_ENDPOINT_PARTACCID);
        // Text such as "12a" fails here, before conversion, so the -1 default below is not used
        // for malformed input.
        if (!StringUtils.isLong(value))
            throw new InvalidPropertyValueException(PROP_FEED_ENDPOINT_PARTACCID, value,
                                                    "Expected participant account id must be a number >= 0");

        long partAccId = StringUtils.toLong(value, -1L);
        // The value parsed as a long, so this catches explicit negatives such as "-5".
        if (partAccId < 0)
            throw new InvalidPropertyValueException(PROP_FEED_ENDPOINT_PARTACCID, value,
                                                    "Expected participant account id must be a number >= 0");

        // Determine the number of errors to swallow before the process is aborted, if any
        value = properties.getProperty(PROP_FEED_ERRORS_MAXLIMIT);

        if (!StringUtils.isEmpty(value) && !StringUtils.isInteger(value))
            throw new InvalidPropertyValueException(PROP_FEED_ERRORS_MAXLIMIT, value,
                                                    "Expected error limit must be a number >= 1");

        // Unset gives 50; "0" or any negative value is rejected.
        int errorLimit = StringUtils.toInteger(properties.getProperty(PROP_FEED_ERRORS_MAXLIMIT), RuntimeConfiguration.DEFAULT_MAX_ERRORS);
        if (errorLimit <= 0)
            throw new InvalidPropertyValueException(PROP_FEED_ERRORS_MAXLIMIT, value,
                                                    "Expected error limit to be a number >= 1");

        // Determine the retention period, if any
        value = properties.getProperty(PROP_FEED_FILE_RETENTION_PERIOD);

        if (!StringUtils.isEmpty(value) && !StringUtils.isInteger(value))
            throw new InvalidPropertyValueException(PROP_FEED_FILE_RETENTION_PERIOD, value,
                                                    "Expected retention period to be a number >= 0");

        // Unset yields -1, meaning no retention period.
        int retentionPeriod = StringUtils.toInteger(value, RuntimeConfiguration.DEFAULT_RETENTION_PERIOD);
        // An explicit "-1" passes because it equals the default marker, while "-2" is rejected; 0
        // and above are accepted.
        if (retentionPeriod < 0 && retentionPeriod != RuntimeConfiguration.DEFAULT_RETENTION_PERIOD)
            throw new InvalidPropertyValueException(PROP_FEED_FILE_RETENTION_PERIOD, value,
                                                    "Expected retention period to be a number >= 0");

        // Determine the delete mode used
        RuntimeConfiguration.DeleteMode deleteMode;
        String deleteModeProp = properties.getProperty(PROP_DELETE_MODE);
        // A missing or empty delete mode defaults to SYNC.
        if (StringUtils.isEmpty(deleteModeProp))
            deleteMode = RuntimeConfiguration.DeleteMode.SYNC;
        else
        {
            Matcher m = DELETE_MODES.matcher(deleteModeProp);
            if (!m.matches())
                throw new InvalidPropertyValueException(PROP_DELETE_MODE, deleteModeProp,
                                                        "Delete mode must be 'sync' or 'explicit'");

            // Trimming and upper-casing map matched text onto the enum constant name, so "
            // Explicit " becomes EXPLICIT.
            deleteMode = RuntimeConfiguration.DeleteMode.valueOf(deleteModeProp.trim()
                            .toUpperCase());
        }

        // Daemon mode
        boolean isDaemon = Boolean.valueOf(properties.getProperty(PROP_DAEMON, "false"));

        // Argument order must match the package-private constructor, where products come before
        // threads.
        return new RuntimeConfiguration(endpoint, prods, threads, errorLimit, retentionPeriod, authId, partAccId, deleteMode, isDaemon);
    }

}
