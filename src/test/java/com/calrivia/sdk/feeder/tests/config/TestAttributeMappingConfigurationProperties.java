package com.calrivia.sdk.feeder.tests.config;

import com.calrivia.sdk.feeder.config.AttributeMapping;
import com.calrivia.sdk.feeder.config.Configuration;
import com.calrivia.sdk.feeder.config.InvalidPropertyKeyException;
import com.calrivia.sdk.feeder.config.InvalidPropertyValueException;
import com.calrivia.sdk.feeder.config.expression.Expression;
import com.calrivia.sdk.feeder.config.expression.FileExpression;
import com.calrivia.sdk.feeder.tests.AbstractTestConfiguration;
import com.calrivia.sdk.feeder.tests.ConfigurationProperties;

import java.util.Map;

/**
 * Checks how mapping.attribute.<cname> keys load: the text after the prefix is the cname, and the
 * value must start with "file.".
 */
public class TestAttributeMappingConfigurationProperties extends AbstractTestConfiguration {

	private static final String MAPPING_ATTR_BASE    = "mapping.attribute";

	public TestAttributeMappingConfigurationProperties() throws Exception {
		// Every test starts from keyname.configuration.properties and changes one key before
		// loading.
		super(new ConfigurationProperties("keyname.configuration.properties"));
	}

	/**
	 * Missing attribute cname raises error 
	 */
	public void testMissingCName() throws Exception {

		// Set invalid attribute
		config.setProperty("mapping.attribute.", "file.id");

		// Load the config
		InvalidPropertyKeyException e = expectFail("Missing product cname should raise error", InvalidPropertyKeyException.class);

		// Validate exception
		assertEquals("mapping.attribute.", e.getProperty());
		// A trailing dot with nothing after it leaves an empty cname, which fails as a key error,
		// not a value error.
		assertTrue(e.getMessage().contains("mapping.attribute."));
	}

	/**
	 * Missing attribute key mapping raises error 
	 */
	public void testEmptyKey() throws Exception {

		// Set invalid attribute
		config.setProperty("mapping.attribute.sku", "");

		// Load the config
		InvalidPropertyValueException e = expectFail("Missing product key mapping should raise error", InvalidPropertyValueException.class);

		// Validate exception
		assertEquals("mapping.attribute.sku", e.getProperty());
		// An empty value fails as a value error that names the full key.
		assertTrue(e.getMessage().contains("mapping.attribute.sku"));
	}

	/**
	 * Invalid key raises error
	 */
	public void testInvalidKeyMissingFilePrefix() throws Exception {

		// Set invalid attribute
		config.setProperty("mapping.attribute.sku", "id");

		// Load the config
		InvalidPropertyValueException e = expectFail("Invalid product key mapping should raise error", InvalidPropertyValueException.class);

		// Validate exception
		assertEquals("mapping.attribute.sku", e.getProperty());
		// A value without the "file." prefix, such as "id", is rejected.
		assertTrue(e.getMessage().contains("mapping.attribute.sku"));
	}

	/**
	 * Valid cname is mapped to a file expression
	 */
	public void testValidCName() throws Exception {

		// Set a valid mapping
		this.config.setProperty(MAPPING_ATTR_BASE + ".sample", "file.column");

		// Get the configuration
		Configuration config = Configuration.newInstance(toTempFile());
		assertNotNull(config);

		// Keyname map
		Map<String, AttributeMapping> map = toMappingsMap(config.getAttrMappings());

		// Sample mapping
		assertTrue(map.containsKey("sample"));
		// The map is keyed by cname, so "mapping.attribute.sample" gives "sample".
		AttributeMapping mapping = map.get("sample");
		Expression exp = mapping.getExpression().get(0);
		assertTrue(exp instanceof FileExpression);
		// The "file." prefix is stripped: "file.column" gives key "column".
		assertEquals("column", ((FileExpression)exp).getKey());
	}
}
