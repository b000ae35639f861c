package asu.winrdbi;

import java.util.Vector;

/**
 * A relation's definition: its name, its attributes and its key, the key attribute names joined
 * with commas.
 */
public class Relation {
	private String name;
	private AttributeList attributes;
	private String key;

	public Relation( String name, AttributeList attributes, String key ) {
		this.name = name;
		this.attributes = attributes;
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public String getKey() {
		return key;
	}

	/**
	 * The attributes as text, for example "eid/numeric,name/char".
	 */
	public String getAttributes() {
		return attributes.toString();
	}

	// Vector of Attribute objects
	public Vector<Attribute> getAttributeList() {
		return attributes.getAttributes();
	}

	public boolean checkForDuplicateAttributeNames() {
		Vector<Attribute> v = getAttributeList();
		for ( int i = 0; i < v.size(); i++ ) {
			for ( int j = i + 1; j < v.size(); j++ ) {
				if ( v.elementAt( i ).getName().equals( v.elementAt( j ).getName() ) )
					return true;
			}
		}
		return false;
	}
}
