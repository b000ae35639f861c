// Stand-in for the Java class of a commercial Prolog logic server: only the members that
// RDBIServer calls, in that API's manner (Init, Load, goals as strings, terms as handles),
// handing on to SWI-Prolog through JPL.
package amzi.ls;

import java.util.Map;
import java.util.Vector;

import org.jpl7.JPL;
import org.jpl7.PrologException;
import org.jpl7.Query;
import org.jpl7.Term;
import org.jpl7.Util;

public class LogicServer {
    // A term handle is an index into these: the goal and the solution that instantiated it.
    private Vector<Term> goals = new Vector<Term>();
    private Vector<Map<String, Term>> solutions = new Vector<Map<String, Term>>();
    private Query query;    // the query that CallStr opened and Redo continues
    private long callTerm;  // its handle

    /** Starts the Prolog engine; the argument names an ini file, which SWI-Prolog does not need. */
    public void Init(String iniFile) throws LSException {
        if (JPL.getActualInitArgs() == null) {
            JPL.setDefaultInitArgs(new String[] {"swipl", "--quiet", "--no-signals"});
            JPL.init();
        }
        goals.add(null);     // handle 0 stands for a goal that failed
        solutions.add(null);
    }

    /** Loads a Prolog program from a file. */
    public void Load(String fileName) throws LSException {
        if (ExecStr("consult('" + fileName.replace("\\", "\\\\").replace("'", "\\'") + "')") == 0)
            throw new LSException("can't load " + fileName);
    }

    /** Runs a goal once; the handle of the instantiated goal, or 0 when it fails. */
    public long ExecStr(String goalText) throws LSException {
        Term goal = parse(goalText);
        Query q = new Query(goal);
        long term = solve(q, goal);
        q.close();
        return term;
    }

    /** Starts a goal whose further solutions Redo gives; 0 when it has none. */
    public long CallStr(String goalText) throws LSException {
        if (query != null)
            query.close();
        Term goal = parse(goalText);
        query = new Query(goal);
        callTerm = solve(query, goal);
        return callTerm;
    }

    /** Moves the goal of the last CallStr to its next solution, under the same handle. */
    public boolean Redo() throws LSException {
        if (query == null || !hasMore(query))
            return false;
        solutions.set((int) callTerm, query.nextSolution());
        return true;
    }

    /** Adds a clause, given as text, at the end of its predicate. */
    public void AssertzStr(String clause) throws LSException {
        Query q = new Query("assertz", new Term[] {parse(clause)});
        boolean ok = hasMore(q);
        q.close();
        if (!ok)
            throw new LSException("can't assert " + clause);
    }

    /** The text of argument iarg (from 1) of a term: an atom's name, any other term written out. */
    public String GetStrArg(long term, int iarg) throws LSException {
        Term t = goals.get((int) term).arg(iarg);
        if (t.isVariable())
            t = solutions.get((int) term).get(t.name());
        return t.isAtom() ? t.name() : t.toString();
    }

    /** Ends the work of the engine: the open query is closed and the handles are freed. */
    public void Close() {
        if (query != null)
            query.close();
        query = null;
        goals.setSize(1);
        solutions.setSize(1);
    }

    private long solve(Query q, Term goal) throws LSException {
        if (!hasMore(q))
            return 0;
        goals.add(goal);
        solutions.add(q.nextSolution());
        return goals.size() - 1;
    }

    private boolean hasMore(Query q) throws LSException {
        try {
            return q.hasMoreSolutions();
        } catch (PrologException e) {
            q.close();
            throw new LSException(e.getMessage());
        }
    }

    private Term parse(String text) throws LSException {
        try {
            return Util.textToTerm(text);
        } catch (PrologException e) {
            throw new LSException(e.getMessage());
        }
    }
}
