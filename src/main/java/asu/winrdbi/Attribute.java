package asu.winrdbi;

/**
 * One attribute of a relation: its name and its type, char or numeric.
 */
public class Attribute {
	private String name;
	private String type;

	/**
	 * From the "name/type" text, for example "salary/numeric".
	 */
	public Attribute( String attrString ) {
		int slash = attrString.indexOf( '/' );
		name = attrString.substring( 0, slash ).trim();
		type = attrString.substring( slash + 1 ).trim();
	}

	public Attribute( String name, String type ) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	/**
	 * The "name/type" text.
	 */
	public String toString() {
		return name + "/" + type;
	}
}
