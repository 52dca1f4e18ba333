/*
 * JUnit base for configuration tests built around one mutable ConfigurationProperties. Each test
 * edits the properties, which setUp reloads before every test. The helpers write them to a
 * temporary properties file and parse it with Configuration.newInstance, expecting either success
 * or a given ConfigurationException subtype. Small helpers index mappings by name and build CSV
 * file types through reflection.
 */
package com.calrivia.sdk.feeder.tests;

import com.calrivia.sdk.feeder.config.CSVFileType;
import com.calrivia.sdk.feeder.config.Configuration;
import com.calrivia.sdk.feeder.config.ConfigurationException;
import com.calrivia.sdk.feeder.config.FileType;
import com.calrivia.sdk.feeder.config.Mapping;
import com.calrivia.sdk.feeder.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Flushable;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import junit.framework.TestCase;

/**
 * This class is intended for internal package use
 * ONLY, it has been adjusted for test-case building
 * rather than prod-use.
 */
public abstract class AbstractTestConfiguration extends TestCase {

    public static final String KEY_NAME_CONFIG = "keyname.configuration.properties";
    public static final String KEY_INDEX_CONFIG = "index.configuration.properties";

    /**
     * Shared between the test methods of one instance; setUp reloads it, so each test starts from
     * the resource contents.
     */
    protected ConfigurationProperties config;

    public AbstractTestConfiguration(ConfigurationProperties config) {
        super();
        this.config = config;
    }

    @Override
    public void setUp() throws IOException {
        // Clears and reloads the properties so keys set or removed by an earlier test do not carry
        // over.
        config.reset();
    }

    /**
     * Serialises the current properties to a fresh temporary file that is deleted on JVM exit; an
     * IOException is rethrown as IllegalStateException, so callers need no checked handling.
     */
    protected File toTempFile() {
        try {
            File f = File.createTempFile(UUID.randomUUID().toString(), ".properties");
            f.deleteOnExit();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);
                fos.write(config.toBytes());
            } finally {
                // The cast picks the Flushable overload of IOUtils.close; fos is still null here
                // if the FileOutputStream constructor failed.
                IOUtils.close((Flushable) fos);
            }
            return f;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T> Map<String, T> toMappingsMap(List<? extends Mapping> mappings) {
        if(mappings == null || mappings.isEmpty()) return Collections.emptyMap();
        Map<String, Mapping> map = new HashMap<>();
        for(Mapping mapping : mappings) {
            map.put(mapping.getCname(), mapping);
        }
        return (Map<String, T>) map;
    }

    @SuppressWarnings("unchecked")
    protected <T> T expectFail(String reason, Class<T> expected) {
        File props = toTempFile();
        try {
            Configuration.newInstance(props);
            fail(String.format("Expected exception to be thrown: %s", reason));
        } catch (ConfigurationException e) {
            assertTrue(String.format("Unexpected configuration exception, expected: %s but got: %s",
                                     expected.toString(), e.getClass().toString()),
                       expected.isInstance(e));
            return (T) e;
        }
        // In practice never reached, because fail throws when parsing succeeds.
        return null;
    }

    protected Configuration newConfigurationInstance() {
        File f = toTempFile();
        return Configuration.newInstance(f);
    }

    /**
     * Calls the four-argument CSVFileType constructor by reflection; setAccessible lets the call
     * succeed even if that constructor is not public.
     */
    protected FileType createCSVFileType(
            String charset, int headerRow, String quote, String delimiter) throws Exception {
        Constructor<CSVFileType> ctor = CSVFileType.class.getDeclaredConstructor(
                String.class, int.class, String.class, String.class);
        ctor.setAccessible(true);
        return ctor.newInstance(charset, headerRow, quote, delimiter);
    }
}
