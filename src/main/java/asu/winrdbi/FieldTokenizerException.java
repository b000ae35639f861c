package asu.winrdbi;

/// FieldTokenizerException class. A FieldTokenizerException is an
/// exception thrown by the FieldTokenizer class.
public class FieldTokenizerException extends Exception {
    /**
     * Thrown by hasMoreTokens when text follows a closing quote before the next comma.
     */
    public FieldTokenizerException(String msg) {
	super(msg);
    }
}
