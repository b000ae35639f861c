/*
 * Runs DRC, DBN and TRC text in query windows over the company database and checks result
 * relations and error messages the same way AlgTest does, through TestSupport's fresh,
 * openCompany, newQuery, execute, rel and check. Result attributes take the head's variable or
 * attribute names in lowercase, so N becomes n. Each error case begins with a valid statement
 * named ok, so the faulty statement after it must leave ok shown.
 */
package asu.winrdbi;

import static asu.winrdbi.TestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** DRC, DBN and TRC windows executed on company.rdb. */
public class CalculusTest {
    /** DRC: the worked example's lines, then each construct once. */
    @Test
    public void drc() throws Exception {
        fresh();
        openCompany();
        // query1 keeps salaries above 40000, those of Jones at 45000 and Adams at 52000.
        QueryPane qp = newQuery(2, "{N | employee(_, N, S, _) and S > 40000};\n"
            + "{N | employee(E, N, _, _) and forall P (not project(P, _, _) or exists H (works_on(E, P, H)))};\n"
            + "r(id, nm) := {E, N | employee(E, N, _, 20)};\n"
            + "{N | r(_, N) and not exists P, H (works_on(3, P, H) and H > 15)};\n"
            + "{N, D | employee(_, N, _, D) and (D = 10 or D = 30) and not (N = 'Smith')};\n"
            + "{N | employee(_, N, S, _) and S >= 30000 and S <= 45000 and S <> 1 and S != 2 and S < 45000.5"
            + " and N >= 'J'};\n"
            + "{D | department(D, 'Sales', _)};");
        execute();
        SchemaPane r = qp.getResults();
        assertEquals("[]", messages.toString());
        assertEquals("query1,query2,r,query4,query5,query6,query7", shown(r));
        assertEquals("n/char | 'Adams' | 'Jones'", rel(r, "query1"));
        // The forall expresses division: only Jones, eid 2, has a works_on tuple for every
        // project.
        assertEquals("n/char | 'Jones'", rel(r, "query2"));
        assertEquals("id/numeric,nm/char | 2,'Jones' | 3,'Adams'", rel(r, "r"));
        // The negated part mentions no head variable, so it keeps all of r or none of it; no
        // works_on tuple of employee 3 has hours above 15, so both names stay.
        assertEquals("n/char | 'Adams' | 'Jones'", rel(r, "query4"));
        // Smith and Brown are the employees in departments 10 and 30, and not (N = 'Smith')
        // removes Smith.
        assertEquals("n/char,d/numeric | 'Brown',30", rel(r, "query5"));
        // The salary range leaves Smith and Jones, and both come at or after 'J' in text order.
        assertEquals("n/char | 'Jones' | 'Smith'", rel(r, "query6"));
        // A constant in an atom's position filters as well: only department 20 is named Sales.
        assertEquals("d/numeric | 20", rel(r, "query7"));
    }

    /** DRC's own errors (the head's are in AlgTest): message and line of the statement's start. */
    @Test
    public void drcErrors() throws Exception {
        fresh();
        openCompany();
        QueryPane qp = newQuery(2, "");
        String ok = "ok := {N | employee(_, N, _, _)};\n";
        // X in the fifth case appears only in the head, and in the sixth only inside the negation,
        // so no positive relation atom binds its values either time.
        check(qp,
            new String[] {ok + "{N | employee(_, N, _, _) or};", "2: syntax error", "ok"},
            new String[] {ok + "\n{N | employe(_, N, _, _)};", "3: unknown relation employe", "ok"},
            new String[] {ok + "{N |\n employee(_, N, _)};", "2: wrong number of arguments", "ok"},
            new String[] {ok + "{N | employee(_, N, S, _) and S > 'x'};", "2: type mismatch", "ok"},
            new String[] {ok + "{N, X | employee(_, N, _, _)};", "2: unsafe variable X", "ok"},
            new String[] {ok + "{N | employee(_, N, _, _) and not works_on(X, 100, _)};",
                          "2: unsafe variable X", "ok"});
    }

    /** DBN: the worked example's line, constants by name, not, exists, forall, and its errors. */
    @Test
    public void dbn() throws Exception {
        fresh();
        openCompany();
        // DBN atoms name their attributes, so their order and any omitted attribute do not matter;
        // the shared X joins employee's dno with department's dno.
        QueryPane qp = newQuery(6, "{N, D | employee(name: N, dno: X) and department(dno: X, dname: D)};\n"
            + "{N | employee(dno: 20, name: N) and not exists P (works_on(essn: 3, pno: P)"
            + " and project(dnum: 10, pnumber: P))};\n"
            + "{N | employee(name: N, eid: E) and forall P (not project(pnumber: P) or works_on(pno: P, essn: E))};");
        execute();
        SchemaPane r = qp.getResults();
        assertEquals("[]", messages.toString());
        assertEquals("n/char,d/char | 'Adams','Sales' | 'Brown','Admin' | 'Jones','Sales'"
            + " | 'Smith','Research'", rel(r, "query1"));
        // As in DRC, the negated part uses constants only, so it keeps both employees of
        // department 20.
        assertEquals("n/char | 'Adams' | 'Jones'", rel(r, "query2"));
        assertEquals("n/char | 'Jones'", rel(r, "query3"));
        String ok = "ok := {N | employee(name: N)};\n";
        // The second case fails because positional atoms are not DBN syntax.
        check(qp,
            new String[] {ok + "{N | employee(nme: N)};", "2: unknown attribute nme", "ok"},
            new String[] {ok + "{N | employee(_, N, _, _)};", "2: syntax error", "ok"},
            new String[] {ok + "{N | employee(name: N, salary: 'x')};", "2: type mismatch", "ok"},
            new String[] {ok + "{N, X | employee(name: N)};", "2: unsafe variable X", "ok"});
    }

    /** TRC: the worked example's lines, then each construct once. */
    @Test
    public void trc() throws Exception {
        fresh();
        openCompany();
        QueryPane qp = newQuery(3, "{E.name | employee(E) and not exists W (works_on(W) and W.essn = E.eid)};\n"
            + "{E | employee(E) and E.dno = 10};\n"
            + "r(n, d) := {E.name, D.dname | employee(E) and department(D) and E.dno = D.dno};\n"
            + "{X.n | r(X) and (X.d = 'Sales' or X.d = 'Admin') and not (X.n = 'Jones')};\n"
            + "{E.eid | employee(E) and forall P (not project(P) or exists W (works_on(W)"
            + " and W.essn = E.eid and W.pno = P.pnumber))};\n"
            + "{E.eid, E.salary | employee(E) and E.salary >= 30000 and E.salary <= 45000 and E.salary <> 1"
            + " and E.salary != 2 and E.salary < 45000.5 and E.salary > 0};");
        execute();
        SchemaPane r = qp.getResults();
        assertEquals("[]", messages.toString());
        assertEquals("query1,query2,r,query4,query5,query6", shown(r));
        // Brown is the only employee without a works_on tuple, as AlgTest's difference also finds.
        assertEquals("name/char | 'Brown'", rel(r, "query1"));
        // A bare tuple variable in the head returns every attribute of its relation.
        assertEquals("eid/numeric,name/char,salary/numeric,dno/numeric | 1,'Smith',30000,10", rel(r, "query2"));
        assertEquals("n/char,d/char | 'Adams','Sales' | 'Brown','Admin' | 'Jones','Sales'"
            + " | 'Smith','Research'", rel(r, "r"));
        // Sales or Admin keeps Adams, Brown and Jones, and not (X.n = 'Jones') then removes Jones.
        assertEquals("n/char | 'Adams' | 'Brown'", rel(r, "query4"));
        assertEquals("eid/numeric | 2", rel(r, "query5"));
        // The range keeps 30000 and 45000, and the added > 0 holds for both.
        assertEquals("eid/numeric,salary/numeric | 1,30000 | 2,45000", rel(r, "query6"));
    }

    /** TRC's own errors (the head's are in AlgTest): message and line of the statement's start. */
    @Test
    public void trcErrors() throws Exception {
        fresh();
        openCompany();
        QueryPane qp = newQuery(3, "");
        String ok = "ok := {E | employee(E)};\n";
        // E.name and D.name both take the attribute's name, name, hence the duplicate; E ranging
        // over employee in one disjunct and department in the other gives two different attribute
        // lists, hence not union compatible.
        check(qp,
            new String[] {ok + "{E.name | employee(E) and};", "2: syntax error", "ok"},
            new String[] {ok + "\n{E.name | employe(E)};", "3: unknown relation employe", "ok"},
            new String[] {ok + "{E.nme |\n employee(E)};", "2: unknown attribute nme", "ok"},
            new String[] {ok + "{E.name | employee(E) and E.name = 3};", "2: type mismatch", "ok"},
            new String[] {ok + "{E.name | employee(E) and X.eid = 1};", "2: unsafe variable X", "ok"},
            new String[] {ok + "{E.name, D.name | employee(E) and employee(D)};",
                          "2: duplicate result name name", "ok"},
            new String[] {ok + "{E | employee(E) or department(E)};", "2: not union compatible", "ok"});
    }
}
