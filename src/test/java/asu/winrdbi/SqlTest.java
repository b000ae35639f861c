/*
 * Runs an SQL window, type 4, of thirteen statements on the company database and compares each
 * result with the expected attributes, types and tuples; the results are named by the statements'
 * own names or by queryN. A second test checks SQL error messages, each with the line where its
 * statement starts.
 */
package asu.winrdbi;

import static asu.winrdbi.TestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** SQL windows executed on company.rdb. */
public class SqlTest {
    /** The worked example's SQL lines, then each construct once. */
    @Test
    public void queries() throws Exception {
        fresh();
        openCompany();
        // Unnamed statements are numbered by position among all statements: d is the fourth, so
        // the fifth is query5.
        QueryPane qp = newQuery(4, "select dno, count(*), avg(salary) from employee group by dno;\n"
            + "select name from employee where eid not in (select essn from works_on);\n"
            + "select dno from employee union select dno from department;\n"
            + "d := select dno from employee;\n"
            + "SELECT DISTINCT dno FROM d;\n"
            + "select E.name, x.dname from employee E, department as x where E.dno = x.dno and not (x.dname = 'Sales');\n"
            + "select name from employee e where exists (select * from works_on w where w.essn = e.eid and w.hours >= 15)"
            + " and eid in (select essn from works_on);\n"
            + "select name from employee e where not exists (select * from works_on where essn = e.eid) or salary > 50000;\n"
            + "select dno from employee intersect select dnum from project;\n"
            + "select dno from department except select dno from employee where salary <> 30000 and salary != 28000;\n"
            + "select count(*) as n, sum(salary), min(name), max(salary), count(distinct dno) from employee;\n"
            + "select dno, sum(salary) total from employee group by dno having count(*) > 1 and avg(salary) <= 50000;\n"
            + "select * from project where project.pname < 'B';");
        execute();
        SchemaPane r = qp.getResults();
        assertEquals("[]", messages.toString());
        // Aggregate columns are named function_attribute, and count(*) becomes count.
        assertEquals("dno/numeric,count/numeric,avg_salary/numeric | 10,1,30000 | 20,2,48500 | 30,1,28000",
            rel(r, "query1"));
        assertEquals("name/char | 'Brown'", rel(r, "query2"));
        assertEquals("dno/numeric | 10 | 20 | 30", rel(r, "query3"));
        // d keeps the repeated 20, while union in query3 and DISTINCT in query5 drop it.
        assertEquals("dno/numeric | 10 | 20 | 20 | 30", rel(r, "d"));
        assertEquals("dno/numeric | 10 | 20 | 30", rel(r, "query5"));
        assertEquals("name/char,dname/char | 'Brown','Admin' | 'Smith','Research'", rel(r, "query6"));
        assertEquals("name/char | 'Adams' | 'Jones'", rel(r, "query7"));
        assertEquals("name/char | 'Adams' | 'Brown'", rel(r, "query8"));
        assertEquals("dno/numeric | 10 | 20", rel(r, "query9"));
        assertEquals("dno/numeric | 10 | 30", rel(r, "query10"));
        // "as n" names the column, count(distinct dno) counts 3 values, and min works on char.
        assertEquals("n/numeric,sum_salary/numeric,min_name/char,max_salary/numeric,count_dno/numeric"
            + " | 4,155000,'Adams',52000,3", rel(r, "query11"));
        // A bare alias after the expression names the column as "as" does; having keeps only
        // department 20.
        assertEquals("dno/numeric,total/numeric | 20,97000", rel(r, "query12"));
        assertEquals("pnumber/numeric,pname/char,dnum/numeric | 100,'Alpha',10", rel(r, "query13"));
    }

    /** SQL's own errors (the head's are in AlgTest): message and line of the statement's start. */
    @Test
    public void errors() throws Exception {
        fresh();
        openCompany();
        QueryPane qp = newQuery(4, "");
        String ok = "ok := select * from employee;\n";
        check(qp,
            new String[] {ok + "select name from employee where;", "2: syntax error", "ok"},
            new String[] {ok + "\nselect name\n from employe;", "3: unknown relation employe", "ok"},
            new String[] {ok + "select nme from employee;", "2: unknown attribute nme", "ok"},
            new String[] {ok + "select dno from employee, department;", "2: ambiguous attribute dno", "ok"},
            new String[] {ok + "select name from employee where eid in (select essn, pno from works_on);",
                          "2: wrong number of arguments", "ok"},
            new String[] {ok + "select dno from employee union select name from employee;",
                          "2: not union compatible", "ok"},
            new String[] {ok + "select name from employee where salary = 'x';", "2: type mismatch", "ok"});
    }
}
