/*
 * Holds the whole runtime configuration, read from a properties file. newInstance(File) checks the
 * file exists and is readable and converts it to a URL. newInstance(URL) loads the properties and
 * rejects an empty set, then build derives everything else. build creates the file type first,
 * since the ExpressionFactory and all processor factories depend on it. It then assembles the
 * mappings and an EntryProcessorChain. Factories signal bad keys or values by throwing; several of
 * those exception types are thrown with no throws clause, so they are unchecked.
 */
package com.calrivia.sdk.feeder.config;

import com.calrivia.sdk.feeder.config.expression.ExpressionFactory;
import com.calrivia.sdk.feeder.process.chain.ChildProcessor;
import com.calrivia.sdk.feeder.process.chain.EntryProcessor;
import com.calrivia.sdk.feeder.process.chain.EntryProcessorChain;
import com.calrivia.sdk.feeder.process.chain.MergeProcessor;
import com.calrivia.sdk.feeder.process.chain.SkipProcessor;
import com.calrivia.sdk.feeder.utils.Assert;
import com.calrivia.sdk.feeder.utils.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Root object representing all of the runtime configuration metadata for the feeder application.
 * 
 *
 */
public class Configuration {

	private final FileType filetype;
	private final RuntimeConfiguration runtime;
	private final List<AttributeMapping> attrMappings;
	private final List<MetadataMapping> metaMappings;
	private final List<VirtualValueMapping> virtualMappings;
	private final EntryProcessorChain chain;
	
	/**
	 * The lists and chain are stored as passed in with no copy, and the getters hand back those
	 * same instances.
	 */
	private Configuration(FileType ft, RuntimeConfiguration rt, List<AttributeMapping> pmaps, List<MetadataMapping> rmaps, List<VirtualValueMapping> vmaps, EntryProcessorChain chain) {
		this.filetype = ft;
		this.runtime = rt;
		this.attrMappings = pmaps;
		this.metaMappings = rmaps;
		this.virtualMappings = vmaps;
		this.chain = chain;
	}
	
	public FileType getFiletype() {
		return filetype;
	}

	public RuntimeConfiguration getRuntime() {
		return runtime;
	}
	
	public List<AttributeMapping> getAttrMappings() {
		return attrMappings;
	}
	
	public List<MetadataMapping> getMetaMappings() {
		return metaMappings;
	}
	
	public List<VirtualValueMapping> getVirtualMappings() {
		return virtualMappings;
	}

	public EntryProcessorChain getProcessChain() {
		return chain;
	}

	@Override
	public String toString() {
		return String.format("Configuration [%n\tfile type=%s%n\truntime configuration=%s%n\tattribute mappings=%s%n\tmeta mappings=%s%n\tvirtual mappings=%s%n\tprocess chain=%s%n\t]",
			filetype, runtime, attrMappings, metaMappings, virtualMappings, chain);
	}

	public static Configuration newInstance(File config) throws ConfigurationException {
		Assert.notNull(config, "Config file reference was null");
		if (!config.exists()) {
			throw new InvalidConfigurationException(config.getAbsolutePath(), String.format("Configuration file does not exist: %s", config.getAbsolutePath()));
		}
		
		if (!config.canRead()) {
			throw new InvalidConfigurationException(config.getAbsolutePath(), String.format("Configuration file is not readable by process user: %s", config.getAbsolutePath()));
		}
		
		try {
			// Converting to a URL lets both entry points share one loading path.
			return newInstance(config.toURI().toURL());
		} catch (MalformedURLException e) {
			// should be impossible
			throw new ExceptionInInitializerError(e);
		}
	}

	public static Configuration newInstance(URL config) throws ConfigurationException {
		BufferedInputStream bis = null;
		Properties props = new Properties();
		try {
			bis = new BufferedInputStream(config.openStream());
			// Properties.load(InputStream) reads the stream as ISO 8859-1.
			props.load(bis);
		} catch (IOException e) {
			throw new InvalidConfigurationException(config.toString(), "Unable to load configuration", e);
		} finally {
			// Closing in finally releases the stream on both the success and the IOException path.
			IOUtils.close(bis);
		}

		// A file that parses but defines no keys is rejected before any factory runs.
		if (props.isEmpty()) {
			throw new InvalidConfigurationException(config.toString(), "Configuration file was empty");
		}
		
		return build(props);
	}

	private static Configuration build(Properties properties) {
		FileType ft = FileTypeFactory.getFileType(properties);
		RuntimeConfiguration rt = RuntimeConfigurationFactory.newInstance(properties);
		// One ExpressionFactory, bound to the file type, is shared by all three mapping factories.
		ExpressionFactory expressionFactory = new ExpressionFactory(ft);

		List<AttributeMapping> pmaps = AttributeMappingFactory.getAttributeMappings(expressionFactory, properties);
		List<MetadataMapping> rmaps = MetadataMappingMappingFactory.getMetadataMappings(expressionFactory, properties);
		List<VirtualValueMapping> vmaps = VirtualValueMappingFactory.getVirtualMappings(expressionFactory, properties);

		SkipProcessor skipper = EntrySkipperFactory.newInstance(ft, properties);
		MergeProcessor merger = MergeFactory.newInstance(ft, properties);
		ChildProcessor childer = ChildMatcherFactory.newInstance(ft, properties);
		
		// Each processor factory returns null when its match key is absent, and only non-null
		// processors are added. The list order skip, merge, child is the order the chain receives
		// them.
		List<EntryProcessor> procs = new ArrayList<EntryProcessor>();
		if(skipper != null) {
			procs.add(skipper);
		}
		
		if(merger != null) {
			procs.add(merger);
		}

		if(childer != null) {
			procs.add(childer);
		}
		
		// The chain is built even when no processors were configured, so getProcessChain never
		// returns null.
		EntryProcessorChain chain = new EntryProcessorChain(procs);
		
		return new Configuration(ft, rt, pmaps, rmaps, vmaps, chain);
	}
}
