package com.calrivia.sdk.feeder.process;

import com.calrivia.ips001.managementclients.responses.datamodel.MCAttribute;
import com.calrivia.ips001.managementclients.responses.datamodel.MCItem;
import com.calrivia.ips001.managementclients.responses.datamodel.MCMetaData;
import com.calrivia.sdk.feeder.config.AttributeMapping;
import com.calrivia.sdk.feeder.config.Configuration;
import com.calrivia.sdk.feeder.config.Mapping;
import com.calrivia.sdk.feeder.config.MetadataMapping;
import com.calrivia.sdk.feeder.config.expression.Expression;
import com.calrivia.sdk.feeder.process.format.Entry;
import com.calrivia.sdk.feeder.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps an entry to the item it describes, by the configuration's attribute and recommendation mappings: the
 * attribute mappings sku, name and description give the item's code, name and description, every other mapping
 * an attribute or a metadata value. A mapping whose value is empty is left out.
 */
public class Mapper {

	private static final String SKU = "sku";
	private static final String NAME = "name";
	private static final String DESCRIPTION = "description";

	private final Configuration configuration;

	public Mapper(Configuration configuration) {
		this.configuration = configuration;
	}

	public MCItem toItem(Entry entry) throws MappingException {
		String sku = null;
		String name = null;
		String description = null;
		List<MCAttribute> attributes = new ArrayList<>();
		for(AttributeMapping mapping : configuration.getAttrMappings()) {
			String value = evaluate(mapping, entry);
			if(SKU.equals(mapping.getCname())) {
				sku = value;
			} else if(NAME.equals(mapping.getCname())) {
				name = value;
			} else if(DESCRIPTION.equals(mapping.getCname())) {
				description = value;
			} else if(value != null) {
				attributes.add(new MCAttribute(mapping.getCname(), value));
			}
		}
		if(sku == null)
			throw new MissingMappingException("No value for the 'sku' mapping");
		if(name == null)
			throw new MissingMappingException(String.format("No value for the 'name' mapping of item %s", sku));

		List<MCMetaData> metas = new ArrayList<>();
		for(MetadataMapping mapping : configuration.getMetaMappings()) {
			String value = evaluate(mapping, entry);
			if(value != null)
				metas.add(new MCMetaData(mapping.getCname(), mapping.getLang(), value));
		}

		MCItem item = new MCItem(sku);
		item.setName(name);
		item.setDescription(description);
		item.setAttributes(attributes.toArray(new MCAttribute[attributes.size()]));
		item.setMetaData(metas.toArray(new MCMetaData[metas.size()]));
		return item;
	}

	/** Evaluates the mapping's expressions in order, each given the previous one's output; null if empty */
	private String evaluate(Mapping mapping, Entry entry) {
		String result = null;
		for(Expression exp : mapping.getExpression()) {
			result = exp.evaluate(null, entry, result);
		}
		return StringUtils.isEmpty(result) ? null : result;
	}
}
