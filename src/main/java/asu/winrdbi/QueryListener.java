package asu.winrdbi;

import java.util.Vector;

/**
 * Interface contract for notice that a query has been processed. 
 * Originator of request needs a way to be notified when processing is complete.
 */
public interface QueryListener
{
   /**
    * @param queryName id of the query
    * @param theResultData  the result data
    * 
    * @return true if the events was handled.
    */
   public boolean actionPerformed(String queryName, Vector theResultData);
}
