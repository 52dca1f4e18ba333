/*
 * Properties loaded from a class-path resource for tests, with feed.endpoint defaulted when the
 * resource leaves it empty. They can be reset to the resource contents, serialised to bytes or
 * written to a file; reset and load clear and refill the same map under the instance lock.
 */
package com.calrivia.sdk.feeder.tests;

import com.calrivia.sdk.feeder.utils.IOUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Flushable;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

/**
 * This class is intended for internal package use
 * ONLY, it has been adjusted for test-case building
 * rather than prod-use.
 */
public class ConfigurationProperties extends Properties {

    /**
     * A class-path resource name, resolved again on every reset.
     */
    private String fileName;

    public ConfigurationProperties(String fileName) throws IOException {
        super();
        this.fileName = fileName;
        // A missing resource fails construction with FileNotFoundException.
        load();
    }

    public byte[] toBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Properties.store also writes a timestamp comment line, so the bytes differ between
            // calls even when the properties do not.
            store(baos, null);
        } catch (IOException e) { /* not expected for an in-memory stream */ }
        return baos.toByteArray();
    }

    public synchronized void reset() throws IOException {
        // clear comes first because load only adds or overwrites keys and would keep keys removed
        // from the resource.
        clear();
        load();
    }

    public synchronized void writeTo(File file) throws IOException {
        FileOutputStream fos = null;
        try {
            // false truncates any existing file instead of appending to it.
            fos = new FileOutputStream(file, false);
            store(fos, null);
        } finally {
            IOUtils.close((Flushable) fos);
        }
    }

    private synchronized void load() throws IOException {
        // Resolved through the class loader, so the name is relative to the class-path root.
        URL configSource = getClass().getClassLoader().getResource(fileName);
        if (configSource == null) {
            throw new FileNotFoundException(String.format("Unable to locate test configuration properties: %s",
                    fileName));
        }

        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(configSource.openStream());
            load(bis);
        } finally {
            IOUtils.close(bis);
        }

        // Missing and empty values are treated alike and both are replaced with
        // IPSManager.CONNECTOR_ENDPOINT.
        if("".equals(getProperty("feed.endpoint", ""))) {
            setProperty("feed.endpoint", IPSManager.CONNECTOR_ENDPOINT);
        }
    }
}
