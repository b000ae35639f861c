/*
 * Tests what a query window's results offer: Save Query Results writes them as XML that File >
 * Open shows as a database, and a double-click on a result's name moves the editor's caret to the
 * statement that defines it.
 */
package asu.winrdbi;

import static asu.winrdbi.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** What a query window's results offer. */
public class ResultsTest {
    /** File > Save Query Results writes XML that File > Open shows as a database. */
    @Test
    public void savedResultsReopenAsDatabase() throws Exception {
        FrameManager fm = fresh();
        openCompany();
        // b(x, n) renames the projected attributes, which the reopened relation shows.
        QueryPane q = newQuery(1, "rich := select salary > 40000 (employee);\nb(x, n) := project dno, dname (department);");
        execute();
        // folders opened, no file selected: the results' own name goes into the last one
        File f = temp("results/" + q.getResults().getFilename()), dir = f.getParentFile();
        dir.mkdirs();
        answer((java.util.function.Consumer<javax.swing.JDialog>) d -> {
            javax.swing.JFileChooser c = find(d, javax.swing.JFileChooser.class);
            try {
                c.setSelectedFile(null);
                // Stepping into the parent and then into the folder leaves the chooser in that
                // folder with no file selected.
                c.setCurrentDirectory(dir.getParentFile());
                c.setCurrentDirectory(dir);
            } finally {
                // Approving in finally closes the chooser even if setting it up throws.
                c.approveSelection();
            }
        });
        assertTrue(menu(fm::saveQueryResultsFrame));
        fresh();
        answer(f);
        SwingUtilities.invokeAndWait(fm::openFrame);
        flush();
        SchemaPane db = fm.findSchemaPane();
        // Neither the save nor the reopen recorded any message.
        assertEquals("[]", messages.toString());
        // The relations come back in the order the query defined them.
        assertEquals("rich,b", shown(db));
        assertEquals("eid/numeric,name/char,salary/numeric,dno/numeric | 2,'Jones',45000,20"
            + " | 3,'Adams',52000,20", rel(db, "rich"));
        assertEquals("x/numeric,n/char | 10,'Research' | 20,'Sales' | 30,'Admin'", rel(db, "b"));
    }

    /** Double-clicking a result's name puts the editor's caret on its definition. */
    @Test
    public void doubleClickGoesToDefinition() throws Exception {
        fresh();
        openCompany();
        String text = "allnames := project name (employee);\nnames := project name (employee);\n"
            + "b (x) := project dno (employee);";
        QueryPane qp = newQuery(1, text);
        execute();
        doubleClick(qp.getResults(), "b");
        // The caret goes to the start of "b (x) :=", its definition.
        assertEquals(text.indexOf("b (x) :="), qp.getEditor().getCaretPosition());
        doubleClick(qp.getResults(), "names");
        // "names" is found at the start of its own line, not inside "allnames"; the + 1 steps over
        // the newline.
        assertEquals(text.indexOf("\nnames :=") + 1, qp.getEditor().getCaretPosition());
        doubleClick(qp.getResults(), "allnames");
        // allnames is defined at offset 0.
        assertEquals(0, qp.getEditor().getCaretPosition());
        assertEquals("[]", messages.toString());
    }

    // A person's double-click on a name in a result pane's table of names.
    private static void doubleClick(SchemaPane pane, String name) throws Exception {
        // Only rows whose first cell equals the name get clicks.
        JTable t = names(pane);
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < t.getRowCount(); r++) {
                if (!name.equals(t.getValueAt(r, 0)))
                    continue;
                Rectangle c = t.getCellRect(r, 0, true);
                // Two rounds of press, release and click at the same point; the second has a click
                // count of 2, which makes the double-click.
                for (int n = 1; n <= 2; n++) {
                    long when = System.currentTimeMillis();
                    t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, when, InputEvent.BUTTON1_DOWN_MASK,
                        c.x + 5, c.y + c.height / 2, n, false, MouseEvent.BUTTON1));
                    t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_RELEASED, when, 0,
                        c.x + 5, c.y + c.height / 2, n, false, MouseEvent.BUTTON1));
                    t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, when, 0,
                        c.x + 5, c.y + c.height / 2, n, false, MouseEvent.BUTTON1));
                }
            }
        });
        // flush lets the work the double-click queues finish before the caret is read.
        flush();
    }
}
