package asu.winrdbi;

import java.util.Comparator;

/**
 * Orders the cells of a numeric column by their numeric values, so 9 comes before 10. A cell
 * holds a Number, or its text while it is being typed.
 */
public class NumberCompare implements Comparator<Object> {
	public int compare( Object a, Object b ) {
		return Double.compare( value( a ), value( b ) );
	}

	private double value( Object o ) {
		if ( o instanceof Number )
			return ( (Number) o ).doubleValue();
		try {
			return Double.parseDouble( String.valueOf( o ).trim() );
		} catch ( NumberFormatException e ) {
			return Double.NaN;
		}
	}
}
