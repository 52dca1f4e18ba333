/*
 * Checks how metadata mapping keys under the recommendation prefix are parsed when a properties
 * file is loaded. Each test adds one key to the inherited properties object, built from the
 * keyname properties sample. One test expects loading to fail with InvalidPropertyKeyException
 * naming the bad key. The other loads a temporary copy through Configuration.newInstance and
 * inspects the resulting MetadataMapping. Taken together, they show the language segment sitting
 * between the prefix and the cname: a key with no language segment is rejected, while "en.sample"
 * yields language "en" and cname "sample".
 */
package com.calrivia.sdk.feeder.tests.config;

import com.calrivia.sdk.feeder.config.Configuration;
import com.calrivia.sdk.feeder.config.InvalidPropertyKeyException;
import com.calrivia.sdk.feeder.config.MetadataMapping;
import com.calrivia.sdk.feeder.config.expression.FileExpression;
import com.calrivia.sdk.feeder.tests.AbstractTestConfiguration;
import com.calrivia.sdk.feeder.tests.ConfigurationProperties;

import java.util.Map;

public class TestMetadataMappingConfigurationProperties extends AbstractTestConfiguration
{
    private static final String MAPPING_RECOMMENDATION_BASE = "mapping.recommendation";
    
    public TestMetadataMappingConfigurationProperties() throws Exception
    {
        super(new ConfigurationProperties("keyname.configuration.properties"));
    }

    public void testMissingLang() throws Exception
    {
        config.setProperty(MAPPING_RECOMMENDATION_BASE + ".clickURL", "file.id");
            
        // The key has nothing between the prefix and the cname, so the loader must reject it and
        // report the full key, both as the exception's property and inside its message.
        InvalidPropertyKeyException e = expectFail(
            "Missing product feed lang name should raise error",
            InvalidPropertyKeyException.class);
        assertEquals("mapping.recommendation.clickURL", e.getProperty());
        assertTrue(e.getMessage().contains("mapping.recommendation.clickURL"));
    }

    public void testValidCName() throws Exception 
    {
        config.setProperty(MAPPING_RECOMMENDATION_BASE + ".en.sample", "file.column");
            
        // This local shadows the inherited properties field, so from here on config means the
        // parsed Configuration, not the editable properties.
        Configuration config = Configuration.newInstance(toTempFile());
        assertNotNull(config);
        
        Map<String, MetadataMapping> map = toMappingsMap(config.getMetaMappings());
        assertTrue(map.containsKey("sample"));
        
        MetadataMapping mapping = map.get("sample");
        // A plain "file.column" value becomes a FileExpression keyed by the text after "file.";
        // with no index given, isIndexed is false and the index is -1.
        FileExpression fexp = (FileExpression)mapping.getExpression().get(0);
        assertEquals("column", fexp.getKey());
        assertFalse(fexp.isIndexed());
        assertEquals(-1, fexp.getIndex());
        assertEquals("en", mapping.getLang());
    }
}
