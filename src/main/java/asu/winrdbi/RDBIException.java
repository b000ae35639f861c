/*
 * Exception carrying a message and an optional line number, which is -1 when none was given.
 */
package asu.winrdbi;

class RDBIException extends Exception {

    public RDBIException(String msg) {
        super(msg);
        lineNumber = -1;
    }

    public RDBIException(String msg, int line) {
        super(msg);
        lineNumber = line;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    private int lineNumber;
}
