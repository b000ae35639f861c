package asu.winrdbi;

/// FieldTokenizer class. A FieldTokenizer is a class that parses a
/// String containing text fields. The text fields in the String must
/// be separated by a comma. Text containing commas must be quoted
/// with '...' quote marks.
public class FieldTokenizer {
    public FieldTokenizer(String str) {
	this.str = str;
	pos = 0;
    }

    /**
     * Returns the token found by the last hasMoreTokens call, so call hasMoreTokens first; before
     * that it returns null.
     */
    public String nextToken() {
	return token;
    }

    public boolean hasMoreTokens() throws FieldTokenizerException {
	StringBuffer buf = new StringBuffer("");
	char c;

	while (pos < str.length() && Character.isWhitespace(str.charAt(pos)))
	    pos++;
	if (pos >= str.length())
	    return false;
	c = str.charAt(pos);
	// Quoted fields keep their quotes: "'a,b', c" yields "'a,b'" then "c".
	if (c == '\'') {
	    pos++;
	    buf.append("'");
	    while (pos < str.length() && (c = str.charAt(pos)) != '\'') {
		buf.append(c);
		pos++;
	    }
	    buf.append("'");
	    pos++;
	    while (pos < str.length() && Character.isWhitespace(str.charAt(pos)))
		pos++;
	    if (pos < str.length() && str.charAt(pos) != ',') {
		throw new FieldTokenizerException("invalid field");
	    }
	} else {
	    while (pos < str.length() && (c = str.charAt(pos)) != ',') {
		buf.append(c);
		pos++;
	    }
	}
	// Steps past the comma; a trailing comma yields no empty last field.
	pos++;
	token = buf.toString();
	return true;
    }

    private String str;
    private int pos;
    private String token;

}
