package com.calrivia.sdk.feeder.process.chain;

import com.calrivia.sdk.feeder.config.criteria.CriteriaEvaluator;
import com.calrivia.sdk.feeder.config.expression.FileExpression;
import com.calrivia.sdk.feeder.process.format.Entry;
import com.calrivia.sdk.feeder.process.format.Value;
import com.calrivia.sdk.feeder.utils.StringUtils;

import java.util.Collections;
import java.util.List;

/**
 * Relates child entries to their parent (feed.relation.child.*): an entry the criteria match is a child of the
 * nearest non-child entry before it, and its SKU is appended, comma separated, to the parent's components value.
 * Children pass on at once; a parent is held until the next non-child entry arrives.
 */
public class ChildProcessor implements EntryProcessor {

	private final CriteriaEvaluator evaluator;
	private final FileExpression childSku;
	private final FileExpression parentComps;
	private Entry parent;

	public ChildProcessor(CriteriaEvaluator evaluator, FileExpression childSku, FileExpression parentComps) {
		this.evaluator = evaluator;
		this.childSku = childSku;
		this.parentComps = parentComps;
	}

	@Override
	public List<Entry> process(Entry entry) {
		if(evaluator.evaluate(entry)) {
			String sku = childSku.evaluate(null, entry, null);
			if(parent != null && !StringUtils.isEmpty(sku))
				addComponent(sku);
			return Collections.singletonList(entry);
		}
		return hold(entry);
	}

	@Override
	public List<Entry> finish() {
		return hold(null);
	}

	private List<Entry> hold(Entry entry) {
		Entry released = parent;
		parent = entry;
		return released == null ? Collections.<Entry>emptyList() : Collections.singletonList(released);
	}

	private void addComponent(String sku) {
		for(int i = 0; i < parent.getValues().size(); i++) {
			Value value = parent.getValues().get(i);
			if(parentComps.isIndexed() ? i == parentComps.getIndex() - 1 : parentComps.getKey().equals(value.getName())) {
				value.setValue(StringUtils.isEmpty(value.getValue()) ? sku : value.getValue() + "," + sku);
				return;
			}
		}
		parent.addValue(new Value(parentComps.getIndex(), parentComps.getKey(), sku));
	}

	@Override
	public String toString() {
		return String.format("ChildProcessor [child sku=%s, parent components=%s]", childSku, parentComps);
	}
}
