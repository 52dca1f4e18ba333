package com.calrivia.sdk.feeder.process.chain;

import com.calrivia.sdk.feeder.process.format.Entry;

import java.util.List;

/**
 * One step of the {@link EntryProcessorChain}: it may pass an entry on, drop it, or hold it back to be released
 * later.
 */
public interface EntryProcessor {

	/** Returns the entries that pass on now */
	List<Entry> process(Entry entry);

	/** Returns the entries still held back, at the end of the file */
	List<Entry> finish();
}
