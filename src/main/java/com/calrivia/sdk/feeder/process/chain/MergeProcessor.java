package com.calrivia.sdk.feeder.process.chain;

import com.calrivia.sdk.feeder.config.criteria.CriteriaEvaluator;
import com.calrivia.sdk.feeder.config.expression.FileExpression;
import com.calrivia.sdk.feeder.process.format.Entry;

import java.util.Collections;
import java.util.List;

/**
 * Merges continuation rows into the entry before them (feed.mergeentry.*): an entry the criteria match is merged
 * into the held entry; any other entry releases the held one and is held in its place.
 */
public class MergeProcessor implements EntryProcessor {

	private final CriteriaEvaluator evaluator;
	private final List<FileExpression> fields;
	private final String separator;
	private Entry held;

	public MergeProcessor(CriteriaEvaluator evaluator, List<FileExpression> fields, String separator) {
		this.evaluator = evaluator;
		this.fields = fields;
		this.separator = separator;
	}

	@Override
	public List<Entry> process(Entry entry) {
		if(held != null && evaluator.evaluate(entry)) {
			held.merge(entry, fields, separator);
			return Collections.emptyList();
		}
		return hold(entry);
	}

	@Override
	public List<Entry> finish() {
		return hold(null);
	}

	private List<Entry> hold(Entry entry) {
		Entry released = held;
		held = entry;
		return released == null ? Collections.<Entry>emptyList() : Collections.singletonList(released);
	}

	@Override
	public String toString() {
		return String.format("MergeProcessor [fields=%s, separator='%s']", fields, separator);
	}
}
