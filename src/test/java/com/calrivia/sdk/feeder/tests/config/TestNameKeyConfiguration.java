/*
 * Loads the shared keyname properties sample through Configuration.newInstance and checks each
 * parsed section: the runtime settings, the CSV file type, 13 attribute mappings and 9 metadata
 * mappings. setUp calls reset on the inherited properties before each test, because
 * testEmptyConfiguration clears that same object. The two mapping validators index mappings by
 * cname and remove each entry as it is checked. They finish by asserting that the map is empty, so
 * a mapping added to the sample without a matching check fails the test. Expression parsing is
 * verified by casting each mapping's first expression to the expected handler or FileExpression
 * type.
 */
package com.calrivia.sdk.feeder.tests.config;

import com.calrivia.sdk.feeder.config.AttributeMapping;
import com.calrivia.sdk.feeder.config.CSVFileType;
import com.calrivia.sdk.feeder.config.Configuration;
import com.calrivia.sdk.feeder.config.FileType;
import com.calrivia.sdk.feeder.config.InvalidConfigurationException;
import com.calrivia.sdk.feeder.config.MetadataMapping;
import com.calrivia.sdk.feeder.config.RuntimeConfiguration;
import com.calrivia.sdk.feeder.config.expression.ConstantExpression;
import com.calrivia.sdk.feeder.config.expression.FileExpression;
import com.calrivia.sdk.feeder.config.expression.handler.ConcatenateHandler;
import com.calrivia.sdk.feeder.config.expression.handler.JoinHandler;
import com.calrivia.sdk.feeder.config.expression.handler.LowercaseHandler;
import com.calrivia.sdk.feeder.config.expression.handler.MatchHandler;
import com.calrivia.sdk.feeder.config.expression.handler.PathHandler;
import com.calrivia.sdk.feeder.config.expression.handler.TrimHandler;
import com.calrivia.sdk.feeder.config.expression.handler.UppercaseHandler;
import com.calrivia.sdk.feeder.tests.AbstractTestConfiguration;
import com.calrivia.sdk.feeder.tests.ConfigurationProperties;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestNameKeyConfiguration extends AbstractTestConfiguration
{
    public TestNameKeyConfiguration() throws Exception
    {
        super(new ConfigurationProperties("keyname.configuration.properties"));
    }
    
    /**
     * Overrides the inherited setUp so each test starts from config.reset();
     * testEmptyConfiguration clears the shared properties object, so without this the outcome
     * could depend on test order.
     */
    @Override
    public void setUp() throws IOException {
        config.reset();
    }

    public void testEmptyConfiguration()
    {
        // Clearing the properties before writing them out yields a properties file with no keys at
        // all, which newInstance must refuse with InvalidConfigurationException.
        config.clear();
        File props = toTempFile();
        try
        {
            Configuration.newInstance(props);
            fail("Expected exception for empty properties file");
        }
        catch (InvalidConfigurationException e)
        {
            // Failing is not enough: the exception must also report a non-null location.
            assertNotNull(e.getLocation());
        }
    }

    public void testCorrectFeedConfiguration() throws Exception
    {
        File props = toTempFile();
        // This local shadows the inherited properties field; the validators below receive the
        // parsed Configuration's sections.
        Configuration config = Configuration.newInstance(props);

        assertNotNull("Configuration object was returned null", config);

        validateRuntime(config.getRuntime());
        validateFileType(config.getFiletype());
        validateAttrMappings(config.getAttrMappings());
        validateMetaMappings(config.getMetaMappings());
        
        // toString on a fully loaded configuration must produce a value rather than null.
        assertNotNull(config.toString());
    }
    
    private void validateMetaMappings(List<MetadataMapping> metas) 
    {
        assertNotNull("Meta mappings were null", metas);
        // Nine list entries plus nine successful removals and the final isEmpty check mean the
        // cnames below are exactly the parsed mappings, each appearing once; a duplicate would
        // collapse in the map and make one removal return null.
        assertEquals("Meta mapping count was not correct", 9, metas.size());

        Map<String, MetadataMapping> map = toMappingsMap(metas);

        // Removing rather than getting is what lets the final isEmpty assertion detect mappings
        // that no check covered.
        MetadataMapping attr = map.remove("inStock");
        assertNotNull("Missing metadata cname", attr);

        // Every metadata mapping in this sample carries language "1", checked for each cname
        // below.
        assertEquals("1", attr.getLang());
        assertEquals("inStock", attr.getCname());

        // The inStock expression is a MatchHandler. It combines one regex and one exact value,
        // emits Y or N, reads the is_in_stock column, and is configured without case-insensitive
        // matching.
        MatchHandler mhandler = (MatchHandler) attr.getExpression().get(0);
        assertFalse(mhandler.isIgnoreCase());

        assertEquals(1, mhandler.getPatterns().size());
        // Pattern.pattern() returns the source text, so this checks the regex as written: a 1 with
        // optional whitespace on either side.
        assertEquals("\\s*1\\s*", mhandler.getPatterns().get(0).pattern());

        assertEquals(1, mhandler.getExacts().size());
        assertEquals("val0", mhandler.getExacts().get(0));

        assertEquals("Y", mhandler.getPositive());
        assertEquals("N", mhandler.getNegative());

        // The handler reads exactly one column, an unindexed FileExpression, so index stays at -1.
        assertEquals(1, mhandler.getFexps().size());
        FileExpression fexp = mhandler.getFexps().get(0);
        assertEquals("is_in_stock", fexp.getKey());
        assertEquals(-1, fexp.getIndex());
        assertFalse(fexp.isIndexed());

        attr = map.remove("clickURL");
        fexp = (FileExpression) attr.getExpression().get(0);
        assertNotNull("Missing metadata cname", attr);
        assertEquals("clickURL", attr.getCname());
        assertEquals("url", fexp.getKey());
        assertEquals(-1, fexp.getIndex());
        assertFalse(fexp.isIndexed());
        assertEquals("1", attr.getLang());

        attr = map.remove("clickURL2");
        assertNotNull("Missing metadata cname", attr);

        assertEquals("1", attr.getLang());
        assertEquals("clickURL2", attr.getCname());

        // The concatenate chain is a raw List<Object> that mixes String literals with
        // FileExpressions in order: a literal prefix, the url_path column, then a literal query
        // string.
        ConcatenateHandler chandler = (ConcatenateHandler) attr.getExpression().get(0);
        assertTrue(chandler.getChain() instanceof List);
        List<Object> chain = chandler.getChain();
        assertEquals(3, chain.size());
        assertEquals("http://myendoint/", chain.get(0));
        assertEquals("?query=1&param=2", chain.get(2));

        // The middle chain element is the column reference, so it is cast rather than compared as
        // a string.
        fexp = (FileExpression) chain.get(1);
        assertEquals("url_path", fexp.getKey());
        assertEquals(-1, fexp.getIndex());
        assertFalse(fexp.isIndexed());
        
        attr = map.remove("clickURL3");
        assertNotNull("Missing metadata cname", attr);

        assertEquals("1", attr.getLang());
        assertEquals("clickURL3", attr.getCname());
        // An expression list can hold more than one step; clickURL3 keeps a concatenation first
        // and an uppercase step second, and clickURL4 does the same with lowercase.
        assertEquals(2, attr.getExpression().size());
        assertTrue(attr.getExpression().get(0) instanceof ConcatenateHandler);
        assertTrue(attr.getExpression().get(1) instanceof UppercaseHandler);
        
        attr = map.remove("clickURL4");
        assertNotNull("Missing metadata cname", attr);

        assertEquals("1", attr.getLang());
        assertEquals("clickURL4", attr.getCname());
        assertEquals(2, attr.getExpression().size());
        assertTrue(attr.getExpression().get(0) instanceof ConcatenateHandler);
        assertTrue(attr.getExpression().get(1) instanceof LowercaseHandler);

        attr = map.remove("imageURL");
        fexp = (FileExpression) attr.getExpression().get(0);
        assertNotNull("Missing metadata cname", attr);
        assertEquals("imageURL", attr.getCname());
        assertEquals("image", fexp.getKey());
        assertEquals(-1, fexp.getIndex());
        assertFalse(fexp.isIndexed());
        assertEquals("1", attr.getLang());

        attr = map.remove("text");
        fexp = (FileExpression) attr.getExpression().get(0);
        assertNotNull("Missing metadata cname", attr);
        assertEquals("text", attr.getCname());
        assertEquals("name", fexp.getKey());
        assertEquals(-1, fexp.getIndex());
        assertFalse(fexp.isIndexed());
        assertEquals("1", attr.getLang());

        attr = map.remove("price");
        fexp = (FileExpression) attr.getExpression().get(0);
        assertNotNull("Missing metadata cname", attr);
        assertEquals("price", attr.getCname());
        assertEquals("price", fexp.getKey());
        assertEquals(-1, fexp.getIndex());
        assertFalse(fexp.isIndexed());
        assertEquals("1", attr.getLang());

        attr = map.remove("currency");
        fexp = (FileExpression) attr.getExpression().get(0);
        assertNotNull("Missing metadata cname", attr);
        assertEquals("currency", attr.getCname());
        assertEquals("currency", fexp.getKey());
        assertEquals(-1, fexp.getIndex());
        assertFalse(fexp.isIndexed());
        assertEquals("1", attr.getLang());

        // Every metadata cname was removed above, so anything left here is a mapping in the sample
        // with no test.
        assertTrue("Untested mappings in the sample config", map.isEmpty());
    }

    /**
     * Checks the 13 attribute mappings, using the same remove-then-isEmpty pattern as the metadata
     * check.
     */
    private void validateAttrMappings(List<AttributeMapping> attrs)
    {
        assertNotNull("Attribute mappings were null", attrs);
        // Thirteen attribute cnames: sku, name, description, inStock, price, currency,
        // suggestible, validStores, contentType, validDevices, allCategories, leafCategories and
        // components.
        assertEquals("Attribute mapping count was not correct", 13, attrs.size());

        Map<String, AttributeMapping> map = toMappingsMap(attrs);

        // The first six attributes are simple column reads. Their cname can differ from the column
        // key: sku reads id, description reads desc and inStock reads stock.
        AttributeMapping attr = map.remove("sku");
        FileExpression fexp = (FileExpression) attr.getExpression().get(0);
        assertNotNull("Missing attribute cname", attr);
        assertEquals("sku", attr.getCname());
        assertEquals("id", fexp.getKey());
        assertEquals(-1, fexp.getIndex());
        assertFalse(fexp.isIndexed());

        attr = map.remove("name");
        fexp = (FileExpression) attr.getExpression().get(0);
        assertNotNull("Missing attribute cname", attr);
        assertEquals("name", attr.getCname());
        assertEquals("name", fexp.getKey());
        assertEquals(-1, fexp.getIndex());
        assertFalse(fexp.isIndexed());

        attr = map.remove("description");
        fexp = (FileExpression) attr.getExpression().get(0);
        assertNotNull("Missing attribute cname", attr);
        assertEquals("description", attr.getCname());
        assertEquals("desc", fexp.getKey());
        assertEquals(-1, fexp.getIndex());
        assertFalse(fexp.isIndexed());

        attr = map.remove("inStock");
        fexp = (FileExpression) attr.getExpression().get(0);
        assertNotNull("Missing attribute cname", attr);
        assertEquals("inStock", attr.getCname());
        assertEquals("stock", fexp.getKey());
        assertEquals(-1, fexp.getIndex());
        assertFalse(fexp.isIndexed());

        attr = map.remove("price");
        fexp = (FileExpression) attr.getExpression().get(0);
        assertNotNull("Missing attribute cname", attr);
        assertEquals("price", attr.getCname());
        assertEquals("price", fexp.getKey());
        assertEquals(-1, fexp.getIndex());
        assertFalse(fexp.isIndexed());

        attr = map.remove("currency");
        fexp = (FileExpression) attr.getExpression().get(0);
        assertNotNull("Missing attribute cname", attr);
        assertEquals("currency", attr.getCname());
        assertEquals("currency", fexp.getKey());
        assertEquals(-1, fexp.getIndex());
        assertFalse(fexp.isIndexed());

        // suggestible maps to a ConstantExpression, so its value is the literal Y with no column
        // read.
        attr = map.remove("suggestible");
        assertNotNull("Missing attr cname", attr);
        assertEquals("suggestible", attr.getCname());
        ConstantExpression cexp = (ConstantExpression) attr.getExpression().get(0);
        assertEquals("Y", cexp.getValue());

        attr = map.remove("validStores");
        assertNotNull("Missing attribute cname", attr);
        // A JoinHandler's chain is typed as FileExpressions only; three columns are joined.
        JoinHandler vhandler = (JoinHandler) attr.getExpression().get(0);
        assertTrue(vhandler.getChain() != null);

        List<FileExpression> handlers = vhandler.getChain();
        assertEquals(3, handlers.size());

        // The chain is indexed by column key so the check does not depend on chain order; with a
        // size of 3 and three distinct keys found, a, b and c each appear exactly once.
        Map<String, FileExpression> fmaps = new HashMap<String, FileExpression>();
        for (FileExpression fex : handlers)
        {
            fmaps.put(fex.getKey(), fex);
        }

        // Verify the component pieces are correct
        assertNotNull(fmaps.get("a"));
        assertEquals(-1, fmaps.get("a").getIndex());
        assertFalse(fmaps.get("a").isIndexed());

        assertNotNull(fmaps.get("b"));
        assertEquals(-1, fmaps.get("b").getIndex());
        assertFalse(fmaps.get("b").isIndexed());

        assertNotNull(fmaps.get("c"));
        assertEquals(-1, fmaps.get("c").getIndex());
        assertFalse(fmaps.get("c").isIndexed());

        // contentType is another constant, with the value product.
        attr = map.remove("contentType");
        cexp = (ConstantExpression) attr.getExpression().get(0);
        assertNotNull("Missing constant cname", attr);
        assertEquals("contentType", attr.getCname());
        assertEquals("product", cexp.getValue());

        attr = map.remove("validDevices");
        assertNotNull("Missing attribute cname", attr);
        // TrimHandler wraps a single column, reached through getFieldHandler, here the
        // validDevices column.
        TrimHandler thandler = (TrimHandler) attr.getExpression().get(0);
        fexp = thandler.getFieldHandler();
        assertEquals(-1, fexp.getIndex());
        assertFalse(fexp.isIndexed());
        assertEquals("validDevices", fexp.getKey());

        attr = map.remove("allCategories");
        assertNotNull("Missing attribute cname", attr);

        // allCategories and leafCategories both parse to a PathHandler over category_ids with a
        // "/" separator; this test tells them apart only by cname.
        PathHandler chandler = (PathHandler) attr.getExpression().get(0);

        assertEquals("/", chandler.getSeparator());
        assertTrue(chandler.getFieldHandler() instanceof FileExpression);

        fexp = (FileExpression) chandler.getFieldHandler();
        assertEquals(-1, fexp.getIndex());
        assertFalse(fexp.isIndexed());
        assertEquals("category_ids", fexp.getKey());

        attr = map.remove("leafCategories");
        assertNotNull("Missing attribute cname", attr);

        chandler = (PathHandler) attr.getExpression().get(0);

        assertEquals("/", chandler.getSeparator());
        assertTrue(chandler.getFieldHandler() instanceof FileExpression);

        fexp = (FileExpression) chandler.getFieldHandler();
        assertEquals(-1, fexp.getIndex());
        assertFalse(fexp.isIndexed());
        assertEquals("category_ids", fexp.getKey());

        attr = map.remove("components");
        assertNotNull("Missing attribute cname", attr);
        
        // components also parses to a PathHandler over the comps column, but its separator is not
        // checked.
        PathHandler cmhandler = (PathHandler) attr.getExpression().get(0);
        fexp = (FileExpression) cmhandler.getFieldHandler();
        assertEquals(-1, fexp.getIndex());
        assertFalse(fexp.isIndexed());
        assertEquals("comps", fexp.getKey());

        // All 13 attribute cnames were removed, so any leftover entry means an untested attribute
        // mapping.
        assertTrue("Untested mappings in the sample config", map.isEmpty());
    }

    /**
     * Expects a CSV file type that is not indexed, with ascii charset, a header on row 1, comma
     * delimiter and double-quote quoting.
     */
    private void validateFileType(FileType ft)
    {
        assertNotNull("FileType was null", ft);
        assertTrue("Expected filetype of CSVFileType", ft instanceof CSVFileType);
        CSVFileType cft = (CSVFileType) ft;
        assertFalse("CSV file should not be indexed", cft.isIndexed());
        assertEquals("Charset was not correctly set", "ascii", cft.getCharset());
        assertEquals("Type name was not correctly set", "csv", cft.getTypeName());
        assertEquals("Header row was not correctly set", 1, cft.getHeaderRow());
        assertEquals("Delimiter was not correctly set", ",", cft.getDelimiter());
        assertEquals("Quote was not correctly set", "\"", cft.getQuote());
        assertEquals("Has headers was not correctly set", true, cft.hasHeaders());
    }

    /**
     * Runtime values come from the sample: a single thread, batches of 1000 products, an error
     * limit of 50 and a retention period of 1.
     */
    private void validateRuntime(RuntimeConfiguration rt) throws Exception
    {
        assertNotNull("Runtime configuration was null", rt);
        // The endpoint is compared as java.net.URL objects, and URL.equals may resolve host names
        // rather than compare text only.
        assertEquals("Endpoint was not set correctly", new URL(
                "http://feeder-host.example:8080/ips/services"), rt.getEndpoint());
        assertEquals("Max threads was not set correctly", 1, rt.getMaxThreads());
        assertEquals("Max products was not set correctly", 1000, rt.getMaxProducts());
        assertEquals("Error limit was not set correctly", 50, rt.getErrorLimit());
        assertEquals("Retention period was no set correctly", 1, rt.getRetentionPeriod());
    }
}
