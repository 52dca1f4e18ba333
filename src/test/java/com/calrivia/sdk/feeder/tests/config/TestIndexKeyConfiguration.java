/*
 * Loads the index-based sample properties into a temporary file, parses it with
 * Configuration.newInstance, and checks every part of the resulting model: runtime limits, the CSV
 * file type, the attribute mappings and the metadata mappings. In this fixture columns are
 * referenced by position, so each FileExpression is expected to have a null key, a column index
 * and isIndexed() true. The two mapping validators turn their lists into maps keyed by cname,
 * remove each entry as they check it, and finally assert the map is empty, so a mapping added to
 * the fixture without a matching check fails the test. Each test starts from config.reset() in
 * setUp, because testEmptyConfiguration clears every key.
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
import com.calrivia.sdk.feeder.config.expression.handler.UppercaseHandler;
import com.calrivia.sdk.feeder.tests.AbstractTestConfiguration;
import com.calrivia.sdk.feeder.tests.ConfigurationProperties;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestIndexKeyConfiguration extends AbstractTestConfiguration {

	/**
	 * Test using the index.configuration.properties file
	 * @throws Exception
	 */
	public TestIndexKeyConfiguration() throws Exception {
		// The fixture named here is the one whose expected values are hard-coded in the validators
		// below; changing its contents means updating the counts, indices and constants asserted
		// there.
		super(new ConfigurationProperties("index.configuration.properties"));
	}

	/**
	 * Set up test by resetting properties
	 */
	@Override
	public void setUp() throws IOException {
		// testEmptyConfiguration removes every key from the shared properties, and JUnit 3 does
		// not fix the order of test methods, so the other tests rely on this reset running first.
		this.config.reset();
	}

	/**
	 * Empty property file raises InvalidConfigurationException
	 */
	public void testEmptyConfiguration() {

		// Clear all keys
		this.config.clear();

		// Create a properties file
		File props = this.toTempFile();

		// newInstance must throw InvalidConfigurationException; if it returns instead, fail()
		// raises an assertion error, which this catch does not handle, so the test is reported as
		// failed.
		try {

			// Parse the properties file
			Configuration.newInstance(props);

			// Control flow should not reach here
			fail("Expected exception for empty properties file");
		}
		catch(InvalidConfigurationException e) {

			// Location should exist
			assertNotNull(e.getLocation());
		}
	}

	/**
	 * Sample configuration should parse correctly
	 */
	public void testCorrectFeedConfiguration() throws Exception {

		// Create a properties file
		File props = this.toTempFile();

		// Parse the properties file
		Configuration config = Configuration.newInstance(props);
		// Guards the chained getters below, which would otherwise fail with a NullPointerException
		// instead of a readable assertion message.
		assertNotNull("Configuration object was returned null", config); 

		// Validate models
		validateRuntime(config.getRuntime());
		// Each validator checks one section of the model and stops the test at its first mismatch,
		// so a broken file type hides any errors in the mappings.
		validateFileType(config.getFiletype());
		validateAttrMappings(config.getAttrMappings());
		validateMetaMappings(config.getMetaMappings());

		// Validate toString() does not throw error
		assertNotNull(config.toString());
	}

	/**
	 * Validate meta data mappings
	 * @param metas
	 */
	private void validateMetaMappings(List<MetadataMapping> metas) {

		// Test attr mapping exists and is correct size
		assertNotNull("Meta mappings were null", metas);
		// The fixture defines nine metadata mappings, and exactly nine entries are removed below;
		// the isEmpty check at the end then catches a cname that does not match any of them.
		assertEquals("Meta mapping count was not correct", 9, metas.size());

		// Build up attributes as a map
		Map<String, MetadataMapping> map = this.toMappingsMap(metas);

		// Test inStock mapping 
		MetadataMapping attr = map.remove("inStock");
		assertNotNull("Missing metadata cname", attr);
		assertEquals("1", attr.getLang());
		assertEquals("inStock", attr.getCname());
		// The cast itself is part of the check: if the mapping built a different expression type,
		// a ClassCastException ends the test with an error.
		MatchHandler mhandler = (MatchHandler)attr.getExpression().get(0);
		assertFalse(mhandler.isIgnoreCase());
		assertEquals(1, mhandler.getPatterns().size());
		// Pattern.toString returns the regex source, so this compares the expression text from the
		// fixture: the digit 1 with optional whitespace on either side.
		assertEquals("\\s*1\\s*", mhandler.getPatterns().get(0).toString());
		assertEquals(1, mhandler.getExacts().size());
		assertEquals("val0", mhandler.getExacts().get(0));
		// The handler yields Y for a match on column 17 and N otherwise, according to the positive
		// and negative values it holds.
		assertEquals("Y", mhandler.getPositive());
		assertEquals("N", mhandler.getNegative());
		assertEquals(1, mhandler.getFexps().size());
		FileExpression fexp = mhandler.getFexps().get(0);
		// A null key together with index 17 shows the column was referenced by position, not by
		// header name.
		assertEquals(null, fexp.getKey());
		assertEquals(17, fexp.getIndex());
		assertTrue(fexp.isIndexed());

		// Test click url has right info
		attr = map.remove("clickURL");
		assertNotNull("Missing metadata cname", attr);
		assertEquals("clickURL", attr.getCname());
		fexp = (FileExpression)attr.getExpression().get(0);
		assertEquals(null, fexp.getKey());
		assertEquals(7, fexp.getIndex());
		assertTrue(fexp.isIndexed());
		assertEquals("1", attr.getLang());

		// Test dynamic path
		attr = map.remove("clickURL2");
		assertNotNull("Missing metadata cname", attr);
		assertEquals("1", attr.getLang());
		assertEquals("clickURL2", attr.getCname());
		ConcatenateHandler chandler = (ConcatenateHandler)attr.getExpression().get(0);
		assertTrue(chandler.getChain() instanceof List);
		// The chain mixes literal Strings and FileExpressions in output order: a fixed prefix, the
		// value of column 16, then a fixed query suffix, so position 1 is cast to FileExpression.
		List<Object> chain = chandler.getChain();
		assertEquals(3, chain.size());
		assertEquals("http://myendoint/", chain.get(0));
		assertEquals("?query=1&param=2", chain.get(2));
		fexp = (FileExpression)chain.get(1);
		assertNull(fexp.getKey());
		assertEquals(16, fexp.getIndex());
		assertTrue(fexp.isIndexed());

		// Test dynamic path
		attr = map.remove("clickURL3");
		assertNotNull("Missing metadata cname", attr);
		assertEquals("1", attr.getLang());
		assertEquals("clickURL3", attr.getCname());
		// Two expressions are attached to this cname; the assertions fix the order as
		// concatenation first and uppercasing second.
		assertEquals(2, attr.getExpression().size());
		assertTrue(attr.getExpression().get(0) instanceof ConcatenateHandler);
		assertTrue(attr.getExpression().get(1) instanceof UppercaseHandler);
		
		// Test dynamic path
		attr = map.remove("clickURL4");
		assertNotNull("Missing metadata cname", attr);
		assertEquals("1", attr.getLang());
		assertEquals("clickURL4", attr.getCname());
		assertEquals(2, attr.getExpression().size());
		assertTrue(attr.getExpression().get(0) instanceof ConcatenateHandler);
		assertTrue(attr.getExpression().get(1) instanceof LowercaseHandler);

		// Test image url has right info
		attr = map.remove("imageURL");
		assertNotNull("Missing metadata cname", attr);
		assertEquals("imageURL", attr.getCname());
		fexp = (FileExpression)attr.getExpression().get(0);
		assertEquals(null, fexp.getKey());
		assertEquals(8, fexp.getIndex());
		assertTrue(fexp.isIndexed());
		assertEquals("1", attr.getLang());

		// Test metadata item text has right info
		attr = map.remove("text");
		assertNotNull("Missing metadata cname", attr);
		assertEquals("text", attr.getCname());
		fexp = (FileExpression)attr.getExpression().get(0);
		assertEquals(null, fexp.getKey());
		assertEquals(2, fexp.getIndex());
		assertTrue(fexp.isIndexed());
		assertEquals("1", attr.getLang());

		// Test metadata item price has right info
		attr = map.remove("price");
		assertNotNull("Missing metadata cname", attr);
		assertEquals("price", attr.getCname());
		fexp = (FileExpression)attr.getExpression().get(0);
		assertEquals(null, fexp.getKey());
		assertEquals(5, fexp.getIndex());
		assertTrue(fexp.isIndexed());
		assertEquals("1", attr.getLang());

		// Test metadata item currency has right info
		attr = map.remove("currency");
		assertNotNull("Missing metadata cname", attr);
		assertEquals("currency", attr.getCname());
		fexp = (FileExpression)attr.getExpression().get(0);
		assertEquals(null, fexp.getKey());
		assertEquals(6, fexp.getIndex());
		assertTrue(fexp.isIndexed());
		assertEquals("1", attr.getLang());

		// No untested mappings should remain
		assertTrue("Untested mappings in the sample config", map.isEmpty());
	}

	/**
	 * Validate attribute mappings
	 * @param attrs
	 */
	private void validateAttrMappings(List<AttributeMapping> attrs) {

		// Test attr mapping exists and is correct size
		assertNotNull("Attribute mappings were null", attrs);
		// Twelve attribute mappings are expected, and twelve are removed below before the map is
		// checked for leftovers.
		assertEquals("Attribute mapping count was not correct", 12, attrs.size());

		// Build up attributes as a map
		Map<String, AttributeMapping> map = this.toMappingsMap(attrs);

		// Test sku attribute has right info
		AttributeMapping attr = map.remove("sku");
		assertNotNull("Missing attribute cname", attr);
		FileExpression fexp = (FileExpression)attr.getExpression().get(0);
		assertEquals("sku", attr.getCname());
		assertEquals(null, fexp.getKey());
		assertEquals(1, fexp.getIndex());
		assertTrue(fexp.isIndexed());

		// Test name attribute has right info
		attr = map.remove("name");
		assertNotNull("Missing attribute cname", attr);
		assertEquals("name", attr.getCname());
		fexp = (FileExpression)attr.getExpression().get(0);
		assertEquals(null, fexp.getKey());
		assertEquals(2, fexp.getIndex());
		assertTrue(fexp.isIndexed());

		// Test description attribute has right info
		attr = map.remove("description");
		assertNotNull("Missing attribute cname", attr);
		assertEquals("description", attr.getCname());
		fexp = (FileExpression)attr.getExpression().get(0);
		assertEquals(null, fexp.getKey());
		assertEquals(3, fexp.getIndex());
		assertTrue(fexp.isIndexed());

		// Test instock attribute has right info
		attr = map.remove("inStock");
		assertNotNull("Missing attribute cname", attr);
		assertEquals("inStock", attr.getCname());
		fexp = (FileExpression)attr.getExpression().get(0);
		assertEquals(null, fexp.getKey());
		assertEquals(4, fexp.getIndex());
		assertTrue(fexp.isIndexed());

		// Test price attribute has right info
		attr = map.remove("price");
		assertNotNull("Missing attribute cname", attr);
		fexp = (FileExpression)attr.getExpression().get(0);
		assertEquals("price", attr.getCname());
		assertEquals(null, fexp.getKey());
		assertEquals(5, fexp.getIndex());
		assertTrue(fexp.isIndexed());

		// Test currency attribute has right info
		attr = map.remove("currency");
		assertNotNull("Missing attribute cname", attr);
		fexp = (FileExpression)attr.getExpression().get(0);
		assertEquals("currency", attr.getCname());
		assertEquals(null, fexp.getKey());
		assertEquals(6, fexp.getIndex());
		assertTrue(fexp.isIndexed());

		// Test suggestible attribute has right info
		attr = map.remove("suggestible");
		assertNotNull("Missing attr cname", attr);
		assertEquals("suggestible", attr.getCname());
		// A constant mapping reads no column; its value is the literal Y.
		ConstantExpression cexp = (ConstantExpression)attr.getExpression().get(0);
		assertEquals("Y", cexp.getValue());

		// Test validStores has right info
		attr = map.remove("validStores");
		assertNotNull("Missing attribute cname", attr);
		JoinHandler vhandler = (JoinHandler)attr.getExpression().get(0);
		assertTrue(vhandler.getChain() != null);
		List<FileExpression> handlers = vhandler.getChain();
		assertEquals(3, handlers.size());
		// The join chain is indexed by column number so the check does not depend on the order of
		// the chain; if two entries shared an index, one lookup for 12, 13 or 14 would return null
		// and fail.
		Map<Integer, FileExpression> fmaps = new HashMap<Integer, FileExpression>();
		for(FileExpression fex : handlers)
			fmaps.put(fex.getIndex(), fex);
		assertNotNull(fmaps.get(12));
		assertEquals(12, fmaps.get(12).getIndex());
		assertTrue(fmaps.get(12).isIndexed());
		assertNotNull(fmaps.get(13));
		assertEquals(13, fmaps.get(13).getIndex());
		assertTrue(fmaps.get(13).isIndexed());
		assertNotNull(fmaps.get(14));
		assertEquals(14, fmaps.get(14).getIndex());
		assertTrue(fmaps.get(14).isIndexed());

		// Test contentType attribute has right info
		attr = map.remove("contentType");
		cexp = (ConstantExpression)attr.getExpression().get(0);
		assertNotNull("Missing constant cname", attr);
		assertEquals("contentType", attr.getCname());
		assertEquals("product", cexp.getValue());

		// Test allCategories attribute has right info
		attr = map.remove("allCategories");
		assertNotNull("Missing attribute cname", attr);
		// allCategories and leafCategories are both built from column 9 with a / separator, so
		// these assertions do not tell the two mappings apart.
		PathHandler chandler = (PathHandler)attr.getExpression().get(0);
		assertEquals("/", chandler.getSeparator());
		assertTrue(chandler.getFieldHandler() instanceof FileExpression);
		fexp = (FileExpression)chandler.getFieldHandler();
		assertEquals(9, fexp.getIndex());
		assertTrue(fexp.isIndexed());
		assertNull(fexp.getKey());

		// Test leafCategories attribute has right info
		attr = map.remove("leafCategories");
		assertNotNull("Missing attribute cname", attr);
		chandler = (PathHandler)attr.getExpression().get(0);
		assertEquals("/", chandler.getSeparator());
		assertTrue(chandler.getFieldHandler() instanceof FileExpression);
		fexp = (FileExpression)chandler.getFieldHandler();
		assertEquals(9, fexp.getIndex());
		assertTrue(fexp.isIndexed());
		assertNull(fexp.getKey());

		// Test components attribute has right info
		attr = map.remove("components");
		assertNotNull("Missing attribute cname", attr);
		// Only the source column, 11, is checked for components; its separator is not asserted.
		PathHandler cmhandler = (PathHandler)attr.getExpression().get(0);
		fexp = (FileExpression)cmhandler.getFieldHandler();
		assertEquals(11, fexp.getIndex());
		assertTrue(fexp.isIndexed());
		assertEquals(null, fexp.getKey());

		// No untested mappings should remain
		assertTrue("Untested mappings in the sample config", map.isEmpty());
	}

	/**
	 * Validate file type
	 * @param ft
	 */
	private void validateFileType(FileType ft) {
		assertNotNull("FileType was null", ft);
		assertTrue("Expected filetype of CSVFileType", ft instanceof CSVFileType);
		CSVFileType cft = (CSVFileType)ft;
		assertTrue("CSV file should be indexed", cft.isIndexed());
		// Charset ascii, a double-quote quote character and no header row all come from the
		// fixture; the same loader gives UTF-8 and a single quote when those keys are missing or
		// empty.
		assertEquals("Charset was not correctly set", "ascii", cft.getCharset());
		assertEquals("Type name was not correctly set", "csv", cft.getTypeName());
		// Header row 0 is asserted together with hasHeaders false, so this fixture has no header
		// line to resolve column names against, which fits every column being referenced by index.
		assertEquals("Header row was not correctly set", 0, cft.getHeaderRow());
		assertEquals("Delimiter was not correctly set", ",", cft.getDelimiter());
		assertEquals("Quote was not correctly set", "\"", cft.getQuote());
		assertEquals("Has headers was not correctly set", false, cft.hasHeaders());
	}

	/**
	 * Validate runtime configuration
	 * @param rt
	 * @throws Exception 
	 */
	private void validateRuntime(RuntimeConfiguration rt) throws Exception {
		assertNotNull("Runtime configuration was null", rt);
		// URL.equals compares protocol, host, port and file, and may resolve the host name while
		// doing so.
		assertEquals("Endpoint was not set correctly", new URL("http://endpoint.example:8080/ips/services"), rt.getEndpoint());
		assertEquals("Max threads was not set correctly", 1, rt.getMaxThreads());
		// Max products 1000 and error limit 50 are the fixture's values; with max threads 1 and
		// retention period 1 they cover every runtime getter this test checks.
		assertEquals("Max products was not set correctly", 1000, rt.getMaxProducts());
		assertEquals("Error limit was not set correctly", 50, rt.getErrorLimit());
		assertEquals("Retention period was no set correctly", 1, rt.getRetentionPeriod());
	}

}
