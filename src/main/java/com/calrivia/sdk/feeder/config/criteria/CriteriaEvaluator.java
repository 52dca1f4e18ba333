package com.calrivia.sdk.feeder.config.criteria;

import com.calrivia.sdk.feeder.process.format.Entry;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class is the basic structure for running criteria and integrates the criteria with the managed rules.
 * It performs some simple locical AND or OR operations on the individual criterion and determines whether to
 * approve the evaluation or not
 *
 */
public class CriteriaEvaluator {

	private static final Logger LOGGER = Logger.getLogger( CriteriaEvaluator.class);

	// criteria to match for this rule
	private List<CriteriaMatcher> criteria;

	// all of the criteria must true, the alternative is that one criteria must be true
	private boolean matchAll;

	public CriteriaEvaluator( List<CriteriaMatcher> criteria, boolean matchAll) {
		this.criteria = criteria;
		this.matchAll = matchAll;
	}

	/**
	 * Evaluate the supplied entry and determine whether the criteria of the transformation matches successfully or
	 * unsuccessfully with regards to the state.
	 * @param entry the entry to process with the rule
	 * @return true for evaluation match otherwise false
	 */
	public boolean evaluate( Entry entry) {
		LOGGER.trace(String.format("Testing evaluation conditions: idx = %d", entry.getIndex()));

		// Short-circuits. Under matchAll the first failing matcher returns false, otherwise the
		// first passing matcher returns true.
		for( CriteriaMatcher cm : criteria) {

			if( cm.matches(entry)) {
				if( !matchAll)
					return true;
			}
			else {
				if( matchAll)
					return false;
			}

		}

		// Only reached when no matcher decided early. An empty list therefore passes under
		// matchAll and fails otherwise.
		if( matchAll)
			return true;

		return false;
	}
}
