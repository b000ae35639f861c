package asu.winrdbi;

/**
 * An Exception that occurs when a printjob is canceled
 *
 */
public class PrintCanceledException extends Exception {
   
   /** Initializes a new instance of PrintCanceledException */
   public PrintCanceledException(String msg) {
      // The message is passed on unchanged and is what getMessage() returns.
      super(msg);
   }
}
