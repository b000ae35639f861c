/*
 * Runs relational algebra text in a query window over the company database and compares each
 * result relation, written by rel as its typed attribute list and then its tuples split by " | ",
 * with the expected text. Each test resets state with fresh, opens the database, fills a window
 * with newQuery and then calls execute. messages collects what the application reported, so an
 * empty list means no statement failed. The errors test hands faulty programs to check, one after
 * another.
 */
package asu.winrdbi;

import static asu.winrdbi.TestSupport.*;
import static org.junit.Assert.*;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** Relational algebra windows executed on company.rdb. */
public class AlgTest {
    /** The worked example's ALG lines; executing again shows the same relations once. */
    @Test
    public void workedExample() throws Exception {
        fresh();
        openCompany();
        QueryPane qp = newQuery(1, "rich := select salary > 40000 (employee);\n"
            + "project name, dname (employee njoin department);\n"
            + "(project eid (employee)) difference (project essn (works_on));\n"
            + "project name, pname (select dno = dnum (employee product project));\n");
        // The second pass runs Execute on a window that already holds results, and the shown names
        // must still be exactly four, so old results are replaced and never added next to the new
        // ones.
        for (int run = 0; run < 2; run++) {
            execute();
            SchemaPane r = qp.getResults();
            // Unnamed statements are called query plus their position among all statements: rich
            // is statement 1, so the other three become query2 to query4.
            assertEquals("rich,query2,query3,query4", shown(r));
            assertEquals("eid/numeric,name/char,salary/numeric,dno/numeric | 2,'Jones',45000,20"
                + " | 3,'Adams',52000,20", rel(r, "rich"));
            assertEquals("name/char,dname/char | 'Adams','Sales' | 'Brown','Admin' | 'Jones','Sales'"
                + " | 'Smith','Research'", rel(r, "query2"));
            // Employee ids 1 to 4 minus every essn in works_on leaves only 4, the one employee
            // without an assignment.
            assertEquals("eid/numeric | 4", rel(r, "query3"));
            assertEquals("name/char,pname/char | 'Adams','Beta' | 'Jones','Beta' | 'Smith','Alpha'",
                rel(r, "query4"));
        }
        assertEquals("[]", messages.toString());
    }

    /** Every operator and condition once, named results used later, and edits of the database. */
    @Test
    public void operatorsAndNamedResults() throws Exception {
        fresh();
        SchemaPane db = openCompany();
        // b(x) renames the single projected column to x, which is why the conditions on b below
        // use x.
        QueryPane qp = newQuery(1, "d := project dno (employee) union project dno (department);\n"
            + "b(x) := (project dno (employee)) intersect (project dnum (project));\n"
            + "select not (x = 10) and x > 1 or x = 10 and x <> 10 (b);\n"
            + "select salary >= 30000 and salary <= 45000 and salary != 1 and salary < 45000.5"
            + " or name = 'Brown' (employee);\n"
            + "project dname, dno (select dname < 'S' (department));\n"
            + "(project eid (employee)) njoin project pname (project);\n"
            + "d njoin department;\n"
            + "employee;");
        execute();
        SchemaPane r = qp.getResults();
        assertEquals("[]", messages.toString());
        assertEquals("d,b,query3,query4,query5,query6,query7,query8", shown(r));
        assertEquals("dno/numeric | 10 | 20 | 30", rel(r, "d"));
        assertEquals("x/numeric | 10 | 20", rel(r, "b"));
        // A trace over b's 10 and 20: for 10, not (x = 10) is false and so is x = 10 and x <> 10,
        // so 10 is dropped; for 20, not (x = 10) and 20 > 1 holds, so only 20 stays, which also
        // shows that and binds tighter than or.
        assertEquals("x/numeric | 20", rel(r, "query3"));
        // Smith's 30000 and Jones's 45000 fall in the range and stay under 45000.5, Adams's 52000
        // fails, and Brown's 28000 is below the range but passes through the or on name.
        assertEquals("eid/numeric,name/char,salary/numeric,dno/numeric | 1,'Smith',30000,10"
            + " | 2,'Jones',45000,20 | 4,'Brown',28000,30", rel(r, "query4"));
        // 'Research' and 'Admin' sort before 'S' and 'Sales' after it, so char comparison follows
        // text order.
        assertEquals("dname/char,dno/numeric | 'Admin',30 | 'Research',10", rel(r, "query5"));
        // The two projections share no attribute, so njoin acts as a product: 4 ids times 2 names
        // gives 8 tuples.
        assertEquals("eid/numeric,pname/char | 1,'Alpha' | 1,'Beta' | 2,'Alpha' | 2,'Beta'"
            + " | 3,'Alpha' | 3,'Beta' | 4,'Alpha' | 4,'Beta'", rel(r, "query6"));
        assertEquals("dno/numeric,dname/char,mgr/numeric | 10,'Research',1 | 20,'Sales',3"
            + " | 30,'Admin',3", rel(r, "query7"));
        // rows counts the attribute line too, so 5 is that line plus the 4 employees.
        assertEquals(5, rows(r, "query8").size());

        // Execute uses the database window as it shows now, edits included.
        SwingUtilities.invokeAndWait(() -> ((javax.swing.JTable) (Object) db.getTable("employee")).getModel().setValueAt("'Smyth'", 0, 1));
        SwingUtilities.invokeAndWait(() -> qp.getEditor().setText("project name (select eid = 1 (employee));"));
        execute();
        assertEquals("name/char | 'Smyth'", rel(qp.getResults(), "query1"));
    }

    /**
     * Each error ALG can raise, with those of the statement head that every language shares
     * (names' count, duplicate name): its message and line; the earlier results stay shown.
     */
    @Test
    public void errors() throws Exception {
        fresh();
        openCompany();
        QueryPane qp = newQuery(1, "");
        check(qp,
            new String[] {"ok := employee;\nproject name (employee);\nproject nme (employee);",
                          "3: unknown attribute nme", "ok,query2"},
            new String[] {"ok := employee;\n\nselect salary > (employee);", "3: syntax error", "ok"},
            new String[] {"ok := employee;\nproject name\n  (employe);", "2: unknown relation employe", "ok"},
            new String[] {"employee product\n  department;", "1: ambiguous attribute dno", ""},
            new String[] {"ok := employee;\n r(a, b) :=\n project name (employee);",
                          "2: wrong number of arguments", "ok"},
            new String[] {"ok := employee;\n\n\nproject dno (employee)\n union project dname (department);",
                          "4: not union compatible", "ok"},
            new String[] {"ok := employee;\nselect name = 3 (employee);", "2: type mismatch", "ok"},
            new String[] {"ok := employee;\nok := department;", "2: duplicate result name ok", "ok"});
    }
}
