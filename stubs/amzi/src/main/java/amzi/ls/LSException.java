// Stand-in for the logic server's exception, as the project's code catches it.
package amzi.ls;

public class LSException extends Exception {
    public LSException(String msg) {
        super(msg);
    }
}
