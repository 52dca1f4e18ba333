package com.calrivia.sdk.feeder.process.chain;

import com.calrivia.sdk.feeder.process.format.Entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Feeds entries through the configured processors (skip, merge, child) in order, each one's output into the next.
 */
public class EntryProcessorChain {

	private final List<EntryProcessor> processors;

	public EntryProcessorChain(List<EntryProcessor> processors) {
		this.processors = processors;
	}

	public List<Entry> process(Entry entry) {
		return pass(Collections.singletonList(entry), 0);
	}

	/** Flushes the processors in order, passing what each releases through the processors after it */
	public List<Entry> finish() {
		List<Entry> flushed = new ArrayList<>();
		for(int i = 0; i < processors.size(); i++) {
			flushed.addAll(pass(processors.get(i).finish(), i + 1));
		}
		return flushed;
	}

	private List<Entry> pass(List<Entry> entries, int from) {
		for(int i = from; i < processors.size(); i++) {
			List<Entry> out = new ArrayList<>();
			for(Entry entry : entries) {
				out.addAll(processors.get(i).process(entry));
			}
			entries = out;
		}
		return entries;
	}

	@Override
	public String toString() {
		return String.format("EntryProcessorChain %s", processors);
	}
}
