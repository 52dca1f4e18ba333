/*
 * Maps a fixed six-column entry with the key-name test configuration and checks the item's code,
 * name, description, attributes and metadata. It also checks that an entry with a blank sku or a
 * null name is refused. The expected values come from that configuration's expressions applied to
 * the entry's columns.
 */
package com.calrivia.sdk.feeder.tests.process;

import com.calrivia.ips001.managementclients.responses.datamodel.MCAttribute;
import com.calrivia.ips001.managementclients.responses.datamodel.MCItem;
import com.calrivia.ips001.managementclients.responses.datamodel.MCMetaData;
import com.calrivia.sdk.feeder.process.Mapper;
import com.calrivia.sdk.feeder.process.MissingMappingException;
import com.calrivia.sdk.feeder.process.format.Entry;
import com.calrivia.sdk.feeder.process.format.Value;
import com.calrivia.sdk.feeder.tests.AbstractTestConfiguration;
import com.calrivia.sdk.feeder.tests.ConfigurationProperties;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TestMapper extends AbstractTestConfiguration {

    public TestMapper() throws Exception {
        super(new ConfigurationProperties(KEY_NAME_CONFIG));
    }

    public void testToItem() throws Exception {
        MCItem item = new Mapper(newConfigurationInstance()).toItem(entry("9918", "Shoe"));

        assertEquals("9918", item.getItemCode());
        assertEquals("Shoe", item.getName());
        // Mapper turns an empty or whitespace-only result into null, so the description stays
        // unset instead of being an empty string.
        assertNull("an empty description is left out", item.getDescription());

        // the other attribute mappings give attributes; those whose value is empty are left out
        Map<String, String> attrs = new HashMap<>();
        for (MCAttribute attr : item.getAttributes()) {
            attrs.put(attr.getAttributeCode(), attr.getValue());
        }
        Map<String, String> expected = new HashMap<>();
        expected.put("price", "43.95");
        expected.put("suggestible", "Y");
        expected.put("contentType", "product");
        expected.put("allCategories", "5,6");
        expected.put("leafCategories", "6");
        // The whole maps are compared, so any extra attribute fails the test. sku, name and
        // description never show up here, because Mapper puts them in the item's own fields.
        assertEquals(expected, attrs);

        // each expression of a mapping is given the output of the one before it
        Map<String, MCMetaData> metas = new HashMap<>();
        for (MCMetaData meta : item.getMetaData()) {
            // Keyed by data item only, so two metadata with the same item in different languages
            // would overwrite each other here.
            metas.put(meta.getDataItem(), meta);
        }
        assertEquals("HTTP://MYENDOINT/SHOE.HTML?QUERY=1&PARAM=2", metas.get("clickURL3").getText());
        assertEquals("1", metas.get("clickURL3").getLanguage());
        assertEquals("N", metas.get("inStock").getText());
        // Mapper adds no metadata whose chained value ends null or blank.
        assertFalse(metas.containsKey("imageURL"));
    }

    public void testMissingSkuOrName() throws Exception {
        Mapper mapper = new Mapper(newConfigurationInstance());
        try {
            // A single space counts as empty, so the sku is null. The sku check runs before the
            // name check and throws.
            mapper.toItem(entry(" ", "Shoe"));
            fail("Expected an entry without a sku to be refused");
        } catch (MissingMappingException e) {
            assertTrue(e.getMessage().contains("sku"));
        }
        try {
            // The sku is valid here, so the name check is reached; its message also names item
            // 9918.
            mapper.toItem(entry("9918", null));
            fail("Expected an entry without a name to be refused");
        } catch (MissingMappingException e) {
            assertTrue(e.getMessage().contains("name"));
        }
    }

    /**
     * Builds one entry with columns 1 to 6 and their header names; desc is the empty column.
     */
    private Entry entry(String id, String name) {
        return new Entry(1, Arrays.asList(new Value(1, "id", id), new Value(2, "name", name), new Value(3, "desc", ""),
                new Value(4, "price", "43.95"), new Value(5, "category_ids", "5/6"), new Value(6, "url_path", "shoe.html")));
    }
}
