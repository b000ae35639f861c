/*
 * Tests the File menu: numbering of new windows, opening, Save and Save As for databases and query
 * files, the null check before a database save, a failed XML save, the prompt to save on close and
 * exit, CSV import and CSV export. Each test starts with TestSupport.fresh and queues answers for
 * file choosers and option dialogs with TestSupport.answer before the menu call that shows them.
 * It then checks window titles, written files, the modified flag and the messages TestSupport
 * records. The helpers write and read UTF-8 files in the tests' temporary folder and dump a
 * database pane as text, so two panes are compared as strings.
 */
package asu.winrdbi;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

public class FileJobsTest {
    private FrameManager fm;

    @Before
    public void setUp() throws Exception {
        fm = TestSupport.fresh();
    }

    static String title(BasePane p) {
        // getAncestorOfClass returns null for a pane with no internal frame around it, and
        // getTitle then throws.
        return ((JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, p)).getTitle();
    }

    static int frames() throws Exception {
        // getAllFrames counts iconified frames as well.
        return TestSupport.app().getFrameManager().getDesktopPane().getAllFrames().length;
    }

    static File write(String name, String text) throws Exception {
        // Files.write replaces any file already there.
        File f = TestSupport.temp(name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    // A file in the tests' folder, left as it is
    static File file(String name) {
        // The folder that temp uses; the file is named there, not created or copied.
        return new File(TestSupport.temp(".").getParentFile(), name);
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    private BasePane open(File f) throws Exception {
        // The answer is queued first because openFrame shows a file chooser.
        TestSupport.answer(f);
        SwingUtilities.invokeAndWait(fm::openFrame);
        // flush lets the work queued by opening finish before the pane is read.
        TestSupport.flush();
        // Returns whatever pane the frame manager reports, which is not the file's pane when the
        // open is refused.
        return fm.getPane();
    }

    // Every relation of a database pane in order: name, key, then its header and rows
    static String dump(SchemaPane p) {
        // One line per relation in the order of the names table: name, ":", key, then the header
        // and rows.
        StringBuilder b = new StringBuilder();
        for (int r = 0; r < TestSupport.names(p).getRowCount(); r++) {
            String n = (String) TestSupport.names(p).getValueAt(r, 0);
            b.append(n + ":" + p.getRelationDefinition(n).getKey() + TestSupport.rows(p, n) + "\n");
        }
        return b.toString();
    }

    /** New windows are UntitledN plus their extension, N shared and growing; one database at a time. */
    @Test
    public void newWindowsAreNumberedAndOneDatabaseAtATime() throws Exception {
        // Indexed by window type: 1 alg, 2 drc, 3 trc, 4 sql, 6 dbn; index 0 and type 5 are not
        // used here.
        String[] ext = {"", "alg", "drc", "trc", "sql", "", "dbn"};
        int n = -1;
        for (int type : new int[] {1, 2, 3, 4, 6}) {
            // Each title must be "Untitled" with a number and the extension of its type.
            Matcher m = Pattern.compile("Untitled(\\d+)\\." + ext[type]).matcher(title(TestSupport.newQuery(type, "")));
            assertTrue(m.matches());
            // After the first window, each number is one more than the one before, so all types
            // share one counter.
            assertTrue(n < 0 || Integer.parseInt(m.group(1)) == n + 1);
            n = Integer.parseInt(m.group(1));
        }
        // The database takes the next number from the same counter, with .rdb.
        assertEquals("Untitled" + (n + 1) + ".rdb", title(TestSupport.newDatabase("RDB")));
        fm.newDatabaseFrame();
        assertEquals("You may only have one database open at a time!", TestSupport.lastMessage());
        // Clicks the last button of the next dialog, which is Cancel.
        TestSupport.answer((Consumer<JDialog>) d -> TestSupport.all(d, javax.swing.JButton.class).lastElement().doClick());
        fm.newQueryFrame(); // Cancel makes nothing
        // Five query windows and one database; the cancelled query window made none.
        assertEquals(6, frames());
        TestSupport.fresh();
        // After fresh the counter is not reset: n + 1 was used, so this is n + 2.
        assertEquals("Untitled" + (n + 2) + ".xml", title(TestSupport.newDatabase("XML")));
    }

    /** A database saved as .rdb (Save As adds the extension) and as .xml reopens equal. */
    @Test
    public void databaseSavedAsRdbAndXmlReopensEqual() throws Exception {
        // Each relation is a line "@name(attribute/type,...):key", then its rows, then a blank
        // line; a quoted value may hold a comma.
        File f = write("keys.rdb", "@person(id/numeric,city/char,name/char):id,city\n"
            + "1,'New York','Lee, Ann'\n2,'Rome','Bo'\n2.5,'Oslo','Cy'\n\n"
            + "@pet(pid/numeric,kind/char):pid\n7,'cat'\n12345678901,'dog'\n\n");
        SchemaPane db = (SchemaPane) open(f);
        String before = dump(db);
        // The key has two attributes, and the quoted value with a comma stays one value.
        assertTrue(before, before.contains("person:id,city[id/numeric,city/char,name/char, 1,'New York','Lee, Ann', 2,'Rome','Bo', 2.5,"));
        // Opening the same database while it is open is refused.
        open(f);
        assertEquals("You may only have one database open at a time!", TestSupport.lastMessage());
        // A CSV file is refused too while a database is open: two messages, still one window.
        open(write("one.csv", "a/numeric\n1\n"));
        assertEquals(2, TestSupport.messages.size());
        assertEquals(1, frames());
        TestSupport.temp("k2.rdb");
        // The answer has no extension, and Save As adds .rdb, as the title shows.
        TestSupport.answer(TestSupport.temp("k2"));
        TestSupport.menu(fm::saveAsFrame);
        assertEquals("k2.rdb", title(db));
        TestSupport.fresh();
        // The rdb file written reopens with the same dump.
        assertEquals(before, dump((SchemaPane) open(file("k2.rdb"))));
        // An .xml name saves in XML, which also reopens equal and unmodified.
        TestSupport.answer(TestSupport.temp("k3.xml"));
        TestSupport.menu(fm::saveAsFrame);
        TestSupport.fresh();
        db = (SchemaPane) open(file("k3.xml"));
        assertEquals(before, dump(db));
        assertFalse(db.getModified());
    }

    /** Save As of q1 writes q1.alg once; a CR LF file opens clean; Save All writes both. */
    @Test
    public void queryFilesSaveOnceAndOpenClean() throws Exception {
        QueryPane q = TestSupport.newQuery(1, "a := b;\nc;");
        File q1 = TestSupport.temp("q1.alg");
        TestSupport.answer(TestSupport.temp("q1"));
        TestSupport.menu(fm::saveAsFrame);
        // The file holds the editor text exactly, with LF line ends.
        assertEquals("a := b;\nc;", read(q1));
        assertEquals("q1.alg", title(q));
        assertFalse(q.getModified());
        QueryPane crlf = (QueryPane) open(write("crlf.sql", "x := y;\r\nz;\r\n"));
        // CR LF pairs are read as LF, and the load does not mark the window modified.
        assertEquals("x := y;\nz;\n", crlf.getEditor().getText());
        assertFalse(crlf.getModified());
        // Type 4 is SQL, the type of the .sql file's window.
        assertEquals(4, fm.getType());
        DatabaseEditTest.later(() -> { // on the event thread, as the editor's undo listener needs
            q.getEditor().append("d;");
            crlf.getEditor().append("w;");
        });
        // q is iconified, and Save All still writes it.
        WindowJobsTest.iconify(q, true);
        TestSupport.menu(fm::saveAllFrames);
        assertEquals("a := b;\nc;d;", read(q1));
        // The file opened with CR LF is written back with LF, plus the appended text.
        assertEquals("x := y;\nz;\nw;", read(file("crlf.sql")));
    }

    /** A null cell blocks the save and names its relation; once filled, Save writes the file. */
    @Test
    public void nullsBlockASave() throws Exception {
        SchemaPane db = TestSupport.newDatabase("RDB");
        // Relation r has one numeric attribute a, which is also its key.
        db.addRelation(new Relation("r", new AttributeList("a/numeric"), "a"), null);
        // The appended tuple's value is null.
        db.appendTuples();
        File f = TestSupport.temp("nulls.rdb");
        TestSupport.answer(f);
        TestSupport.menu(fm::saveFrame);
        assertTrue(TestSupport.lastMessage().startsWith("There are fields in one or more relations with null values."));
        // The message names each relation with nulls on a line of its own, after a blank line.
        assertTrue(TestSupport.lastMessage().contains("\n\nr\n"));
        // A refused save leaves no file and keeps the modified flag.
        assertFalse(f.exists());
        assertTrue(db.getModified());
        ((javax.swing.JTable) (Object) db.getTable("r")).setValueAt(5, 0, 0);
        TestSupport.menu(fm::saveFrame);
        // The one tuple is written as "5", with the blank line that ends the relation.
        assertEquals("@r(a/numeric):a\n5\n\n", read(f));
        assertFalse(db.getModified());
    }

    /** A database that can't be written as XML says so and stays changed. */
    @Test
    public void failedXmlSaveKeepsTheChanges() throws Exception {
        SchemaPane db = TestSupport.newDatabase("XML");
        // The relation and its filled tuple are made on the event thread.
        DatabaseEditTest.later(() -> {
            db.addRelation(new Relation("r", new AttributeList("a/numeric"), "a"), null);
            db.appendTuples();
            ((javax.swing.JTable) (Object) db.getTable("r")).setValueAt(5, 0, 0);
        });
        // The save target is db.xml inside temp("missing"), a path the save can't write, as the
        // message shows.
        TestSupport.answer(new File(TestSupport.temp("missing"), "db.xml"));
        TestSupport.menu(fm::saveFrame);
        // The failure message names the file.
        assertTrue(TestSupport.lastMessage(), TestSupport.lastMessage().contains("db.xml"));
        assertTrue(db.getModified());
        new File("XMLNoDTD.xml").delete(); // the write's own first step, left by the failure
    }

    /** Closing a changed window asks; Cancel keeps it, No drops the changes, Yes saves. */
    @Test
    public void closeAndExitAskToSaveChanges() throws Exception {
        File f = TestSupport.temp("keep.alg");
        QueryPane q = TestSupport.newQuery(1, "x;");
        // Cancel on the prompt keeps the window, and closeFrame returns false.
        TestSupport.answer(JOptionPane.CANCEL_OPTION);
        assertFalse(TestSupport.menu(fm::closeFrame));
        assertTrue(TestSupport.lastMessage().endsWith(" has been modified.\nDo you want to save your changes?"));
        // Yes saves, so the file chooser is answered with f.
        TestSupport.answer(JOptionPane.YES_OPTION, f);
        assertTrue(TestSupport.menu(fm::closeFrame));
        assertEquals("x;", read(f));
        TestSupport.newQuery(2, "y;");
        TestSupport.newQuery(3, "z;");
        // closeAllFrames asks for each changed window: No drops one, Cancel stops the rest, so one
        // window stays and the call returns false.
        TestSupport.answer(JOptionPane.NO_OPTION, JOptionPane.CANCEL_OPTION);
        assertFalse(fm.closeAllFrames());
        assertEquals(1, frames());
        TestSupport.answer(JOptionPane.CANCEL_OPTION);
        TestSupport.app().getAction("exit").actionPerformed(null); // cancelled, so the program stays
        assertEquals(1, frames());
        // Five prompts recorded: two single closes, two in closeAllFrames and one for exit.
        assertEquals(5, TestSupport.messages.size());
    }

    /** A CSV file comes in as a relation keyed on all its attributes, alone or beside the open ones. */
    @Test
    public void csvImportsIntoNewAndOpenDatabase() throws Exception {
        // The CSV header line gives the attributes and types, and each later line is a tuple.
        File csv = write("dept.csv", "dno/numeric,dname/char\n10,'Research'\n20,'Sales'\n");
        TestSupport.answer(csv);
        // With no database open, the import opens a new one, Untitled1, keyed on every attribute.
        SwingUtilities.invokeAndWait(fm::importCSVFrame);
        SchemaPane db = fm.findSchemaPane();
        assertEquals("Untitled1", title(db));
        assertEquals("dept:dno,dname[dno/numeric,dname/char, 10,'Research', 20,'Sales']\n", dump(db));
        TestSupport.fresh();
        db = TestSupport.openCompany();
        String company = dump(db);
        TestSupport.answer(csv);
        SwingUtilities.invokeAndWait(fm::importCSVFrame);
        // With a database open, the relation is added after the ones already there.
        assertEquals(company + "dept:dno,dname[dno/numeric,dname/char, 10,'Research', 20,'Sales']\n", dump(db));
        TestSupport.answer(csv);
        SwingUtilities.invokeAndWait(fm::importCSVFrame);
        // A second import of the same file clashes with the name dept.
        assertTrue(TestSupport.lastMessage().startsWith("dept is a duplicate relation name"));
    }

    /** Export offers only the CSV filter, writes a file a relation, and each opens again. */
    @Test
    public void exportWritesCsvFilesThatOpenAgain() throws Exception {
        SchemaPane db = TestSupport.openCompany();
        String employee = TestSupport.rows(db, "employee").toString();
        TestSupport.answer(TestSupport.temp("out"));
        TestSupport.menu(fm::exportFrame);
        int ours = 0;
        // Exactly one RDBIFileFilter is offered, and it takes .csv but not .rdb.
        for (javax.swing.filechooser.FileFilter ff : TestSupport.lastChooser.getChoosableFileFilters())
            if (ff instanceof RDBIFileFilter) {
                ours++;
                assertTrue(ff.accept(new File("a.csv")) && !ff.accept(new File("a.rdb")));
            }
        assertEquals(1, ours);
        // Each relation goes to its own file, named by the chosen name, "_" and the relation's
        // name.
        File f = file("out_employee.csv");
        assertTrue(read(f).startsWith("eid/numeric,name/char,salary/numeric,dno/numeric\n1,'Smith',30000,10\n"));
        assertTrue(file("out_works_on.csv").exists());
        TestSupport.fresh();
        // The reopened CSV relation is named after its file and keyed on all its attributes.
        db = (SchemaPane) open(f);
        assertEquals(employee, TestSupport.rows(db, "out_employee").toString());
        assertEquals("eid,name,salary,dno", db.getRelationDefinition("out_employee").getKey());
    }
}
