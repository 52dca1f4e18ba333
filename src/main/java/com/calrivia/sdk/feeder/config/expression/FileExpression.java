package com.calrivia.sdk.feeder.config.expression;

import com.calrivia.sdk.feeder.config.FileType;
import com.calrivia.sdk.feeder.process.format.Entry;
import com.calrivia.sdk.feeder.process.format.Value;

/**
 * This class represents an expression that will retrieve a value from an entry - this is the most common type of the
 * {@link Expression} types.
 *
 */
public class FileExpression extends AbstractExpression {

	private static final String FILE = "file";

	public static final int NO_INDEX = -1;

	// the key is used for entry types that contain key:values pairs such as JSON or XML
	private final String key;

	// the index is used for types that are positional such as CSV
	private final int index;


	public FileExpression( FileType ft, String value) {
		// Indexed file types need a 1-based integer after the dot. Other types keep the whole
		// remainder as the key, dots included.
		String args = split( value)[1];

		if( ft.isIndexed()) {
			try {
				int idx = Integer.parseInt( args);
				// Zero and negatives are rejected, so NO_INDEX (-1) can never collide with a real
				// index.
				if( idx < 1)
					throw new IllegalArgumentException( String.format( "File index must >= 1: " + " value found was '%d'", idx));

				index = idx;
				key = null;
			}
			catch( NumberFormatException nfe) {
				throw new IllegalArgumentException( String.format( "File expression did not contain a vaild number: %s", nfe.getMessage()));
			}
		}
		else {
			key = args;
			index = NO_INDEX;
		}
	}

	public String getKey() {
		return key;
	}

	public int getIndex() {
		return index;
	}

	public boolean isIndexed() {
		return (index != NO_INDEX);
	}

	@Override
	public String evaluate( String lhs, Entry entry, String output) {
		// A key lookup returns the first value whose name equals the key, or null when none does,
		// which NullCriteria can test for.
		if( index == NO_INDEX) {

			for( Value value : entry.getValues()) {

				if( key.equals( value.getName()))
					return value.getValue();
			}

		}
		else
			return entry.getValues().get( index - 1).getValue();

		return null;
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder("File Expression [");
		if( isIndexed())
			sb.append("index=").append( index);
		else
			sb.append("key=").append( key);
		sb.append( ']');

		return sb.toString();
	}

	public static boolean canHandle( String rhs) {
		// This is a plain prefix test, so the split in the constructor still needs a dot after
		// "file".
		return (rhs != null && rhs.trim().length() > 0 && rhs.trim().startsWith( FILE));
	}
}
