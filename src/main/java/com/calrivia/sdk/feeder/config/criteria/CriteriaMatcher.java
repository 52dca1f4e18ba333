package com.calrivia.sdk.feeder.config.criteria;

import com.calrivia.sdk.feeder.config.expression.FileExpression;
import com.calrivia.sdk.feeder.process.format.Entry;

import org.apache.log4j.Logger;

/**
 * This class is a decorator / enclosure for a criteria. It allows a set of expressions to be evaluated and then
 * applied against the given criteria it is decorating.
 *
 */
public class CriteriaMatcher {

	private static final Logger LOGGER = Logger.getLogger( CriteriaMatcher.class);

	// criteria to evaluation
	private final Criteria criteria;

	// value expressions to evaluate for this criteria
	private final FileExpression[] fields;

	public CriteriaMatcher( Criteria criteria, FileExpression... fields) {
		this.criteria = criteria;
		this.fields = fields;
	}

	/**
	 * Evaluate whether this criteria matches a given entry
	 * @param entry the entry to fully check/evaluate
	 * @return true for match otherwise false
	 */
	public boolean matches( Entry entry) {
		String eval = null;

		// The fields are alternatives: the first field whose value matches wins. With no fields
		// this never matches. Fields are evaluated with a null lhs and output.
		for( FileExpression fexp : fields) {
			eval = fexp.evaluate(null, entry, null);

			// The explain implementations here call matches again, so only build them when debug
			// is on.
			if( LOGGER.isDebugEnabled())
				LOGGER.debug( criteria.explain(eval));

			if( criteria.matches(eval))
				return true;
		}

		return false;
	}
}
