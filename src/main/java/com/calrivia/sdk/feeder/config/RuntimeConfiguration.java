package com.calrivia.sdk.feeder.config;

import java.net.URL;

/**
 * Immutable snapshot of the feeder settings; every field is final and set once by the constructor.
 */
public class RuntimeConfiguration
{
    /**
     * RuntimeConfigurationFactory maps feed.deletemode onto these constants by upper-casing the
     * text, so renaming a constant changes the property value it accepts.
     */
    public enum DeleteMode {SYNC, EXPLICIT};

    public static final int DEFAULT_MAX_PRODUCTS = 1000;
    public static final int DEFAULT_MAX_THREADS = 1;
    public static final int DEFAULT_MAX_ERRORS = 50;
    /**
     * Stands for "no retention period configured"; the factory accepts an explicit -1 but rejects
     * every other negative value.
     */
    public static final int DEFAULT_RETENTION_PERIOD = -1;

    private final int maxProducts;
    private final int maxThreads;
    private final URL endpoint;
    private final String authId;
    private final long partAccId;
    private final DeleteMode deleteMode;
    private final boolean daemon;
    private final int errorLimit;
    private final int retentionPeriod;

    /**
     * Package-private so instances come from RuntimeConfigurationFactory, which validates each
     * value before calling this.
     */
    RuntimeConfiguration(URL endpoint, int maxProducts, int maxThreads, int errorLimit, int retentionPeriod, String authId, long partAccId, DeleteMode deleteMode, boolean daemon)
    {
        this.maxProducts = maxProducts;
        this.maxThreads = maxThreads;
        this.endpoint = endpoint;
        this.errorLimit = errorLimit;
        this.retentionPeriod = retentionPeriod;
        this.authId = authId;
        this.partAccId = partAccId;
        this.deleteMode = deleteMode;
        this.daemon = daemon;
    }

    /** Returns the maximum number of products that should be processed per iteration */
    public int getMaxProducts()
    {
        return maxProducts;
    }

    /** Returns the maximum number of threads that can be used for processing per iteration */
    public int getMaxThreads()
    {
        return maxThreads;
    }

    /** Returns the URL that serves as the endpoint with which the product data will be sent */
    public URL getEndpoint()
    {
        return endpoint;
    }

    /** Returns the limit on number of errors encountered before the process is aborted */
    public int getErrorLimit()
    {
        return errorLimit;
    }

    /** Returns the retention period, or -1 if none was configured */
    public int getRetentionPeriod()
    {
        return retentionPeriod;
    }

    /** Returns the ID with which authentication will be carried out during interaction with the APIs */
    public String getAuthId()
    {
        return authId;
    }

    /** Returns the participant account ID */
    public long getParticipantAccountId()
    {
        return partAccId;
    }

    /** Returns the mode with which catalogue items will be deleted */
    public DeleteMode getDeleteMode()
    {
        return deleteMode;
    }

    /** Returns whether the feeder should run in daemon mode */
    public boolean isDaemon()
    {
        return daemon;
    }

    @Override
    public String toString()
    {
        // The arguments must stay in the same order as the labels; partAccId is a long, which %d
        // requires.
        return String.format("RT [%n\t\tmaxProducts=%s%n\t\tmaxThreads=%s%n\t\tendpoint=%s%n\t\tauth ID=%s%n\t\tparticipant account ID=%d%n\t\terrorLimit=%s%n\t\tdeleteMode=%s%n\t\tretentionPeriod=%s%n\t\tdaemon=%s%n\t]", maxProducts, maxThreads, endpoint, authId, partAccId, errorLimit, deleteMode, retentionPeriod, daemon);
    }
}
