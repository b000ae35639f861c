/*
 * Tests two Database menu jobs on the company database: checking that every key holds, and copying
 * a query's result relation into the database, where it is saved with the rest and can be queried.
 */
package asu.winrdbi;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class KeysAndCopyTest {
    /** A repeated works_on key is reported with its values; once deleted, every key holds. */
    @Test
    public void checkKeysFindsSharedKeyValues() throws Exception {
        TestSupport.fresh();
        SchemaPane db = TestSupport.openCompany();
        WinRDBI app = TestSupport.app();
        app.getAction("checkKeys").actionPerformed(null);
        // The company data keeps all its keys.
        assertTrue(TestSupport.lastMessage(), TestSupport.lastMessage().startsWith("Every key holds"));

        // This works_on tuple repeats the key (essn, pno) = (2, 200) of a tuple already there; the
        // department tuple has a new key, 40.
        db.addTuple("works_on", "2,200,99");
        db.addTuple("department", "40,'Admin',3");
        app.getAction("checkKeys").actionPerformed(null);
        String msg = TestSupport.lastMessage();
        // The report names the relation, its key attributes and the repeated values.
        assertTrue(msg, msg.contains("works_on(essn,pno): 2,200"));
        assertFalse(msg, msg.contains("department"));
        assertFalse(msg, msg.contains("employee"));
    }

    /** A result relation copied into the database is shown, saved and usable by a query. */
    @Test
    public void copiedResultJoinsTheDatabase() throws Exception {
        TestSupport.fresh();
        SchemaPane db = TestSupport.openCompany();
        QueryPane qp = TestSupport.newQuery(1, "rich := select salary > 40000 (employee);");
        TestSupport.execute();
        // Showing the result relation makes it the one Copy Relation takes.
        qp.getResults().showRelation(0);
        WinRDBI app = TestSupport.app();
        app.getAction("copyRelation").actionPerformed(null);
        TestSupport.flush();
        assertEquals("[eid/numeric,name/char,salary/numeric,dno/numeric, 2,'Jones',45000,20, 3,'Adams',52000,20]",
                     TestSupport.rows(db, "rich").toString());
        // The copy marks the database as changed.
        assertTrue(db.getModified());

        // a second copy is refused: the name is taken
        app.getAction("copyRelation").actionPerformed(null);
        assertTrue(TestSupport.lastMessage().contains("rich is a duplicate relation name"));

        File f = TestSupport.temp("copied.rdb");
        db.write(f.getPath());
        // The copied relation is saved keyed on all its attributes.
        assertTrue(new String(Files.readAllBytes(f.toPath())).contains(
            "@rich(eid/numeric,name/char,salary/numeric,dno/numeric):eid,name,salary,dno\n2,'Jones',45000,20\n"));

        javax.swing.SwingUtilities.invokeAndWait(() -> qp.getEditor().setText("project name (rich);"));
        TestSupport.execute();
        // An unnamed query's result is named query1.
        assertEquals("[name/char, 'Jones', 'Adams']", TestSupport.rows(qp.getResults(), "query1").toString());
    }
}
