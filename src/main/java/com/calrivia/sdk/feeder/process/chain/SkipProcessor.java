/*
 * Checks each entry against the criteria evaluator on its own, dropping every match and passing
 * the rest on unchanged.
 */
package com.calrivia.sdk.feeder.process.chain;

import com.calrivia.sdk.feeder.config.criteria.CriteriaEvaluator;
import com.calrivia.sdk.feeder.process.format.Entry;

import java.util.Collections;
import java.util.List;

/**
 * Drops the entries the criteria match (feed.skipentry.*).
 */
public class SkipProcessor implements EntryProcessor {

	private final CriteriaEvaluator evaluator;

	public SkipProcessor(CriteriaEvaluator evaluator) {
		this.evaluator = evaluator;
	}

	@Override
	public List<Entry> process(Entry entry) {
		if(evaluator.evaluate(entry))
			return Collections.emptyList();
		return Collections.singletonList(entry);
	}

	@Override
	public List<Entry> finish() {
		// Nothing is held between entries, so this processor adds nothing to the chain's final
		// flush.
		return Collections.emptyList();
	}

	@Override
	public String toString() {
		return "SkipProcessor";
	}
}
