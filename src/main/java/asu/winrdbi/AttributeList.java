/*
 * Keeps an ordered list of Attribute objects in a Vector. The list is built from a tokenized
 * string or from a vector of names, and toString joins the attributes with commas.
 */
package asu.winrdbi;

import java.util.Vector;

public class AttributeList implements Cloneable {
	// Vector of Attribute objects
	private Vector<Attribute> attributes = new Vector<Attribute>();

	public AttributeList() {
	}

	public AttributeList( String attrString ) {
		FieldTokenizer tok = new FieldTokenizer( attrString );
		try {
			while ( tok.hasMoreTokens() ) {
				add( new Attribute( tok.nextToken() ) );
			}
		} catch ( FieldTokenizerException e ) {}
	}

	public AttributeList( Vector<String> v ) {
		for ( int i = 0; i < v.size(); i++ ) {
			add( new Attribute( v.elementAt( i ) ) );
		}
	}

	public void add( Attribute attr ) {
		attributes.addElement( attr );
	}

	public synchronized Object clone() {
		try {
			AttributeList a = ( AttributeList )super.clone();
			// Copies the vector so adds to either list stay separate, but both lists share the
			// same Attribute objects.
			a.attributes = ( Vector )attributes.clone();
			return a;
		} catch ( CloneNotSupportedException e ) {
			// this shouldn't happen, since we are Cloneable
			throw new InternalError();
		}
	}

	// Return Attribute object
	public Attribute attributeAt( int index ) {
		return attributes.elementAt( index );
	}

	public Vector<Attribute> getAttributes() {
		// Returns the live vector, so changes made through it alter this list.
		return attributes;
	}

	public int size() {
		return attributes.size();
	}

	public String toString() {
		String tmp = "";
		for ( int i = 0; i < attributes.size(); i++ ) {
			// A list holding a and b gives "a,b", and an empty list gives "".
			if ( i > 0 ) tmp += ","; // add commas between attributes
			tmp += attributeAt( i ).toString();
		}

		return tmp;
	}
}
