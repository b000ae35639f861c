/*
 * Drives the database window's editing as a user would, on the Swing event thread: menu actions
 * called by name, dialogs found and clicked through TestSupport, key bindings fired through the
 * components' own input and action maps, and mouse events dispatched straight to tables. Prompts
 * are answered ahead of time with TestSupport.answer and reported text is read back from
 * TestSupport.messages, so each test checks both the model's state and what the user was told.
 * setUp takes the application and resets its state before each test.
 */
package asu.winrdbi;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.Before;
import org.junit.Test;

public class DatabaseEditTest {
    /**
     * The application every test reaches its actions and frame manager through.
     */
    private WinRDBI app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.app();
        TestSupport.fresh();
    }

    // A menu command, run on the event thread as the menu does
    private void act(String action) throws Exception {
        // invokeAndWait blocks until the action has run, so the assertions after it see its
        // effects; the action gets a null event.
        SwingUtilities.invokeAndWait(() -> app.getAction(action).actionPerformed(null));
    }

    /**
     * The result of getTable is cast through Object to JTable, so the cast is checked only when it
     * runs.
     */
    static JTable table(SchemaPane p, String name) {
        return (JTable) (Object) p.getTable(name);
    }

    /**
     * Runs r on the event thread and waits for it, so the Swing state is changed there and is
     * settled when the call returns.
     */
    static void later(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    // Types a cell's text and leaves the cell, as Enter does
    static void edit(JTable t, int r, int c, String text) throws Exception {
        // editCellAt starts the editor, setText types and stopCellEditing commits, all in one
        // event-thread task so no other event falls between them.
        later(() -> {
            t.editCellAt(r, c);
            ((JTextField) t.getEditorComponent()).setText(text);
            t.getCellEditor().stopCellEditing();
        });
    }

    // Presses a key on a component: its binding runs as a key press would run it
    static void key(JComponent c, int code, int mods) throws Exception {
        // getInputMap() is the map used while c has focus; the action bound there runs with a
        // made-up KEY_PRESSED event, and with nothing bound notifyAction gets a null action and
        // does nothing.
        KeyStroke ks = KeyStroke.getKeyStroke(code, mods);
        later(() -> SwingUtilities.notifyAction(c.getActionMap().get(c.getInputMap().get(ks)), ks,
            new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, mods, code, KeyEvent.CHAR_UNDEFINED), c, mods));
    }

    /**
     * Columns 0, 1 and 2 of the attribute table hold the name, the type and the key flag.
     */
    private static void row(TableModel m, int r, String name, String type, boolean key) throws Exception {
        later(() -> {
            m.setValueAt(name, r, 0);
            m.setValueAt(type, r, 1);
            m.setValueAt(key, r, 2);
        });
    }

    /**
     * After Ok the refusal must be the last message and the dialog must still be showing, so
     * nothing was added.
     */
    private static void ok(EditRelationsDialog d, String error) throws Exception {
        TestSupport.click(d, "Ok");
        assertEquals(error, TestSupport.lastMessage());
        assertTrue(d.isShowing());
    }

    /** Add Relation refuses each faulty form in turn, then adds the relation; a second of that name is refused. */
    @Test
    public void addRelationChecksTheFormAndRefusesADuplicateName() throws Exception {
        SchemaPane db = TestSupport.newDatabase("RDB");
        EditRelationsDialog d = TestSupport.open(EditRelationsDialog.class, () -> app.getAction("addRelation").actionPerformed(null));
        JTextField name = TestSupport.all(d, JTextField.class).get(0);
        JTable attrs = TestSupport.find(d, JTable.class);
        TableModel m = attrs.getModel();
        // Fills a row so that Clear has something to empty.
        row(m, 0, "junk", "char", true);
        later(() -> attrs.setRowSelectionInterval(0, 0));
        EditorJobsTest.popup(attrs, "Clear"); // the pop-up menu of the attribute rows
        // Clear resets name and type to empty strings and the key flag to false.
        assertEquals(Arrays.asList("", "", false), Arrays.asList(m.getValueAt(0, 0), m.getValueAt(0, 1), m.getValueAt(0, 2)));
        // with no cell selected, Tab edits the first cell and Shift+Tab the last
        later(attrs::clearSelection);
        // Tab goes to the table itself, since no cell is being edited.
        key(attrs, KeyEvent.VK_TAB, 0);
        assertEquals(Arrays.asList(0, 0), Arrays.asList(attrs.getEditingRow(), attrs.getEditingColumn()));
        later(() -> {
            attrs.getCellEditor().stopCellEditing();
            attrs.clearSelection();
        });
        key(attrs, KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK);
        // The last row and column 2, the key column.
        assertEquals(Arrays.asList(m.getRowCount() - 1, 2), Arrays.asList(attrs.getEditingRow(), attrs.getEditingColumn()));
        later(() -> attrs.getCellEditor().stopCellEditing());
        // Each later form is corrected just enough to reach the next refusal.
        ok(d, "Relation name not specified");
        later(() -> name.setText("emp"));
        row(m, 0, "Id", "numeric", false);
        ok(d, "Attribute name must begin with a lowercase letter");
        row(m, 0, "id", "Select type..", false);
        ok(d, "Attribute type not specified");
        row(m, 0, "id", "numeric", false);
        ok(d, "No key specified");
        row(m, 0, "id", "numeric", true);
        row(m, 1, "id", "char", false);
        ok(d, "There are duplicate attribute names");
        row(m, 1, "name", "char", false);
        // Row 2 is left empty, so row 3 lies after an empty row.
        row(m, 3, "x", "char", false); // after an empty row
        TestSupport.answer(JOptionPane.YES_OPTION);
        TestSupport.click(d, "Ok");
        // The five refusals above are messages 0 to 4, so the confirmation is at index 5.
        assertEquals("Entries after an empty row will be ignored. OK?", TestSupport.messages.get(5));
        assertFalse(d.isShowing());
        // rows lists the attribute line first; x was dropped as the confirmation said, and the
        // relation has no tuples yet.
        assertEquals("[id/numeric,name/char]", TestSupport.rows(db, "emp").toString());
        assertEquals("id", db.getRelationDefinition("emp").getKey());
        assertTrue(db.getModified());

        d = TestSupport.open(EditRelationsDialog.class, () -> app.getAction("addRelation").actionPerformed(null));
        JTextField name2 = TestSupport.all(d, JTextField.class).get(0);
        later(() -> name2.setText("emp"));
        row(TestSupport.find(d, JTable.class).getModel(), 0, "a", "char", true);
        // The first Add committed emp, so the same name is refused even though this form is
        // otherwise valid.
        ok(d, "Relation 'emp' already exists");
        TestSupport.click(d, "Cancel");
        // Cancel adds nothing, so emp stays the only relation.
        assertEquals(1, TestSupport.names(db).getRowCount());
    }

    /** A double-click on a name edits that relation: renamed, an attribute renamed, tuples kept. */
    @Test
    public void editRelationByDoubleClickingItsName() throws Exception {
        SchemaPane db = TestSupport.openCompany();
        JTable names = TestSupport.names(db);
        // Index 1 shows department, which enables Edit Relation.
        later(() -> db.showRelation(1));
        assertTrue(app.getAction("editRelation").isEnabled());
        // A MOUSE_CLICKED event with a click count of 2 at y 20 on the names table opens the edit
        // dialog for department.
        EditRelationsDialog d = TestSupport.open(EditRelationsDialog.class,
            () -> names.dispatchEvent(new MouseEvent(names, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 20, 2, false)));
        JTextField name = TestSupport.all(d, JTextField.class).get(0);
        TableModel m = TestSupport.find(d, JTable.class).getModel();
        assertEquals("department", name.getText());
        assertEquals("[dno, dname, mgr]", Arrays.asList(m.getValueAt(0, 0), m.getValueAt(1, 0), m.getValueAt(2, 0)).toString());
        assertEquals(Arrays.asList(true, false, false), Arrays.asList(m.getValueAt(0, 2), m.getValueAt(1, 2), m.getValueAt(2, 2)));
        // Column 1 holds the type.
        assertFalse(m.isCellEditable(0, 1)); // a type stays as it is
        later(() -> name.setText("dept"));
        later(() -> m.setValueAt("title", 1, 0));
        TestSupport.click(d, "Ok");
        assertFalse(db.inSchema("department"));
        // The tuples keep their values and order under the new names, and the old name is gone.
        assertEquals("[dno/numeric,title/char,mgr/numeric, 10,'Research',1, 20,'Sales',3, 30,'Admin',3]",
                     TestSupport.rows(db, "dept").toString());
        assertEquals("dno", db.getRelationDefinition("dept").getKey());
        assertTrue(db.getModified());
    }

    /** The selected relations go once confirmed; No keeps them; with none selected it says so. */
    @Test
    public void deleteSelectedRelations() throws Exception {
        SchemaPane db = TestSupport.openCompany();
        JTable names = TestSupport.names(db);
        later(() -> {
            // Rows 0 and 2 are selected, and the first attempt is answered No.
            names.setRowSelectionInterval(0, 0);
            names.addRowSelectionInterval(2, 2);
        });
        TestSupport.answer(JOptionPane.NO_OPTION);
        act("deleteRelation");
        assertEquals(4, names.getRowCount());
        assertFalse(db.getModified());
        TestSupport.answer(JOptionPane.YES_OPTION);
        act("deleteRelation");
        assertEquals("Are you sure you want to delete the selected relation(s)?", TestSupport.lastMessage());
        // Removing rows 0 and 2 of four leaves the former rows 1 and 3, department and works_on.
        assertEquals("[department, works_on]", Arrays.asList(names.getValueAt(0, 0), names.getValueAt(1, 0)).toString());
        assertEquals(2, names.getRowCount());
        assertTrue(db.getModified());
        later(names::clearSelection);
        // With no selection the command reports this instead of asking.
        act("deleteRelation");
        assertEquals("No relation selected", TestSupport.lastMessage());
    }

    /** Append at the end, insert before the selected tuple, delete the selected ones once confirmed. */
    @Test
    public void appendInsertAndDeleteTuples() throws Exception {
        SchemaPane db = TestSupport.openCompany();
        JTable t = table(db, "employee");
        String before = TestSupport.rows(db, "employee").toString();
        act("addTuple");
        // Four tuples plus the appended blank one at index 4, whose cells are null.
        assertEquals(5, t.getRowCount());
        assertNull(t.getModel().getValueAt(4, 0));
        later(() -> t.setRowSelectionInterval(1, 1));
        // Row 1 was selected, so the blank tuple goes in at index 1 and eid 2 moves to index 2.
        act("insertTuple");
        assertNull(t.getModel().getValueAt(1, 0));
        assertEquals("2", "" + t.getModel().getValueAt(2, 0));
        // Column 1 of the names table holds the tuple count: 4 plus the 2 blank tuples.
        assertEquals(6, TestSupport.names(db).getValueAt(0, 1));
        later(() -> {
            // Rows 1 and 5 are the two blank tuples.
            t.setRowSelectionInterval(1, 1);
            t.addRowSelectionInterval(5, 5);
        });
        TestSupport.answer(JOptionPane.NO_OPTION);
        act("deleteTuple");
        assertEquals(6, t.getRowCount());
        TestSupport.answer(JOptionPane.YES_OPTION);
        act("deleteTuple");
        // Deleting both blank tuples restores the rows and the count of 4.
        assertEquals(before, TestSupport.rows(db, "employee").toString());
        assertEquals(4, TestSupport.names(db).getValueAt(0, 1));
        TestSupport.fresh();
        // A new database has no relation to select, so addTuple has no target.
        TestSupport.newDatabase("RDB");
        act("addTuple");
        assertEquals("No relation selected", TestSupport.lastMessage());
    }

    /** Typed chars get their quotes (a quote inside is an error); numbers parse as whole or decimal. */
    @Test
    public void cellEditsQuoteCharsAndParseNumbers() throws Exception {
        SchemaPane db = TestSupport.newDatabase("RDB");
        // Relation t has a numeric attribute n, its key, and a char attribute s.
        db.addRelation(new Relation("t", new AttributeList("n/numeric,s/char"), "n"), null);
        act("addTuple");
        JTable t = table(db, "t");
        // a blank first row is edited by the table's own editor; the next command takes in its text
        later(() -> {
            t.editCellAt(0, 1);
            ((JTextField) t.getEditorComponent()).setText("ab");
        });
        act("addTuple");
        assertFalse(t.isEditing());
        assertEquals("'ab'", t.getValueAt(0, 1));
        edit(t, 0, 1, ""); // a cleared cell keeps its value and ends the editing
        assertFalse(t.isEditing());
        assertEquals("'ab'", t.getValueAt(0, 1));
        edit(t, 0, 0, "x");
        assertEquals("Invalid number", TestSupport.lastMessage());
        // The failed parse is reported and the cell stays null.
        assertNull(t.getValueAt(0, 0));
        edit(t, 0, 0, "7");
        // Whole numbers come back as Integer, and decimals, below, as Double.
        assertEquals(Integer.valueOf(7), t.getValueAt(0, 0));
        edit(t, 0, 0, "7.5");
        assertEquals(Double.valueOf(7.5), t.getValueAt(0, 0));
        edit(t, 0, 1, "abc");
        assertEquals("'abc'", t.getValueAt(0, 1));
        edit(t, 0, 1, "'ab c");
        // A leading quote is kept and the closing one is added.
        assertEquals("'ab c'", t.getValueAt(0, 1));
        edit(t, 0, 1, "O'Neil");
        // A quote inside the text is refused.
        assertEquals("Invalid use of single quotes (')", TestSupport.lastMessage());
        // Only the two errors were reported; the other edits and both addTuple calls said nothing.
        assertEquals(2, TestSupport.messages.size());
    }

    /** A number typed over a numeric cell (double-click, Enter) marks the window changed, Close saves it. */
    @Test
    public void numericCellEditMarksTheDatabaseChanged() throws Exception {
        SchemaPane db = TestSupport.openCompany();
        JTable t = table(db, "employee");
        // Column 2 is salary, and the event lands 5 pixels inside the cell's rectangle.
        java.awt.Rectangle cell = t.getCellRect(0, 2, true);
        // A MOUSE_PRESSED of button 1 with a click count of 2 starts the cell's editor.
        Runnable doubleClick = () -> t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0,
            MouseEvent.BUTTON1_DOWN_MASK, cell.x + 5, cell.y + 5, 2, false, MouseEvent.BUTTON1));
        later(doubleClick);
        // Enter with the text unchanged must not mark the window modified.
        key((JComponent) t.getEditorComponent(), KeyEvent.VK_ENTER, 0);
        assertFalse(db.getModified());
        later(doubleClick);
        later(() -> ((JTextField) t.getEditorComponent()).setText("31000"));
        key((JComponent) t.getEditorComponent(), KeyEvent.VK_ENTER, 0);
        assertTrue(db.getModified());
        TestSupport.answer(JOptionPane.YES_OPTION);
        // Closing asks whether to save; Yes writes the file and closeFrame returns true.
        assertTrue(app.getFrameManager().closeFrame());
        // The saved tuple line holds the new salary, 31000.
        assertTrue(FileJobsTest.read(new java.io.File(System.getProperty("java.io.tmpdir"), "winrdbi-test/company.rdb"))
            .contains("\n1,'Smith',31000,10\n"));
    }

    /** In a cell, Tab moves on, Shift+Tab back, Ctrl+Enter inserts a tuple below, Escape drops the typing. */
    @Test
    public void cellKeysMoveInsertAndCancel() throws Exception {
        SchemaPane db = TestSupport.openCompany();
        JTable t = table(db, "employee");
        later(() -> {
            t.setRowSelectionInterval(0, 0);
            t.editCellAt(0, 1);
        });
        JTextField field = (JTextField) t.getEditorComponent();
        later(() -> field.setText("Zed"));
        // Escape on the editor drops "Zed", so the cell keeps 'Smith'.
        key(field, KeyEvent.VK_ESCAPE, 0);
        assertFalse(t.isEditing());
        assertEquals("'Smith'", t.getValueAt(0, 1));
        later(() -> t.editCellAt(0, 1));
        // Tab on the editor moves editing to the next column of the same row.
        key(field, KeyEvent.VK_TAB, 0);
        assertEquals(Arrays.asList(0, 2), Arrays.asList(t.getEditingRow(), t.getEditingColumn()));
        // Shift+Tab, fired on the table, moves back to column 1.
        key(t, KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK);
        assertEquals(Arrays.asList(0, 1), Arrays.asList(t.getEditingRow(), t.getEditingColumn()));
        // Ctrl+Enter adds a blank tuple below row 0 and starts editing its first cell, raising the
        // count from 4 to 5.
        key(field, KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK);
        assertEquals(Arrays.asList(1, 0), Arrays.asList(t.getEditingRow(), t.getEditingColumn()));
        assertEquals(5, t.getRowCount());
        assertNull(t.getModel().getValueAt(1, 0));
        // The blank tuple's editing is cancelled, and none of these keys left a message.
        later(() -> t.getCellEditor().cancelCellEditing());
        assertEquals("", TestSupport.lastMessage());
    }

    /** The print dialog counts the pages of the selected relation or of all of them. */
    @Test
    public void printDialogCountsPagesOfSelectedOrAllRelations() throws Exception {
        // Writes relation big, with numeric attribute n as its key and 80 tuples, then after a
        // blank line relation small with one tuple.
        StringBuilder text = new StringBuilder("@big(n/numeric):n\n");
        for (int i = 0; i < 80; i++)
            text.append(i + "\n");
        // The written file is handed to answer, so the open command below gets that file.
        TestSupport.answer(FileJobsTest.write("big.rdb", text + "\n@small(n/numeric):n\n1\n\n"));
        FrameManager fm = app.getFrameManager();
        later(fm::openFrame);
        SchemaPane db = fm.findSchemaPane();
        // Index 1 is small, whose single page shows as 1.
        later(() -> db.showRelation(1));
        JDialog d = TestSupport.open(SchemaPane.SchemaPanePrinterDialog.class, fm::printFrame);
        JTextField pages = TestSupport.all(d, JTextField.class).get(0);
        assertEquals("1", pages.getText());
        TestSupport.click(d, "All"); // 87 lines, 43 a page below each page's header
        // 87 lines at 43 a page fill two pages with one line left over, so 3.
        assertEquals("3", pages.getText());
        TestSupport.click(d, "Cancel");
        assertFalse(d.isShowing());
    }

    /** A numeric column sorts by value (2.5 9 10 100), both ways; a char column by its text. */
    @Test
    public void numericColumnsSortAsNumbers() throws Exception {
        QueryPane q = TestSupport.newQuery(1, "");
        Vector<Vector<String>> data = new Vector<Vector<String>>();
        // The first vector is the attribute line and each one after it a tuple, split at commas
        // into text cells.
        for (String line : new String[] {"v/numeric,s/char", "10,'b'", "9,'a'", "100,'c'", "2.5,'d'"})
            data.add(new Vector<String>(Arrays.asList(line.split(","))));
        // actionPerformed with a name and rows adds relation r to the results.
        later(() -> q.actionPerformed("r", data));
        JTable t = table(q.getResults(), "r");
        String[] order = new String[3];
        later(() -> {
            for (int k = 0; k < 3; k++) {
                // For k 0 and 1 column 0 is toggled twice, ascending then descending; for k 2
                // column 1 is toggled once, ascending.
                t.getRowSorter().toggleSortOrder(k < 2 ? 0 : 1);
                order[k] = "";
                for (int r = 0; r < t.getRowCount(); r++)
                    order[k] += t.getValueAt(r, k < 2 ? 0 : 1) + " ";
            }
        });
        // Sorting the text would give 10 100 2.5 9; sorting by value gives 2.5 9 10 100.
        assertEquals("[2.5 9 10 100 , 100 10 9 2.5 , 'a' 'b' 'c' 'd' ]", Arrays.toString(order));
        Vector<Vector<String>> empty = new Vector<Vector<String>>();
        empty.add(new Vector<String>(Arrays.asList("s/char")));
        later(() -> q.actionPerformed("e", empty));
        // The toggle must complete without error on an empty set of rows.
        later(() -> table(q.getResults(), "e").getRowSorter().toggleSortOrder(0)); // no tuples to sort
    }
}
