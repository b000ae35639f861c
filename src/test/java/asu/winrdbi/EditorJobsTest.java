/*
 * Tests the Edit menu jobs of a query editor and of the database and result tables: undo and redo,
 * clipboard commands from the menu and from pop-up menus, find and replace, brace marking with the
 * status bar, and the print dialog's page count. Each test starts from the shared application and
 * the frame manager that TestSupport.fresh hands back, and does its Swing work through later, on
 * the event thread. The helpers act, on, popup and find turn menu commands and pop-up clicks into
 * the action calls a user would cause. The assertions then read the editor, the clipboard, a table
 * or the last recorded message.
 */
package asu.winrdbi;

import static org.junit.Assert.*;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.text.Highlighter;

import org.junit.Before;
import org.junit.Test;

public class EditorJobsTest {
    /**
     * The one application whose named actions back the Edit menu, read from TestSupport in every
     * setUp.
     */
    private WinRDBI app;
    private FrameManager fm;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.app();
        // Each test gets the frame manager TestSupport.fresh returns, so windows opened by an
        // earlier test don't change which pane is active.
        fm = TestSupport.fresh();
    }

    static void later(Runnable r) throws Exception {
        // Shares DatabaseEditTest's helper, so both classes run Swing work on the event thread in
        // the same way.
        DatabaseEditTest.later(r);
    }

    // An Edit menu command acting on a text component, as it does on the one last in focus
    private void act(String action, JComponent on) throws Exception {
        // The event's source is the component itself, so the action works on that text component
        // whatever holds the focus.
        later(() -> app.getAction(action).actionPerformed(new ActionEvent(on, ActionEvent.ACTION_PERFORMED, action)));
    }

    private boolean on(String action) {
        // The action's enabled flag is the state its menu item shows.
        return app.getAction(action).isEnabled();
    }

    static String clipboard() throws Exception {
        // Reads the system clipboard as a string; if it holds no text, getData throws instead of
        // returning null.
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    // A right-button press (Linux's pop-up trigger) on a component, then a click on a pop-up item
    static void popup(JComponent c, String item) throws Exception {
        // The popupTrigger flag is true, with button 3 at (5, 5) and a click count of 1, so the
        // component's pop-up listener shows its menu, and that menu becomes the first entry of the
        // menu selection path read next.
        later(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
                                                   5, 5, 1, true, MouseEvent.BUTTON3)));
        // If no pop-up opened, getSelectedPath returns an empty array and this index throws.
        JPopupMenu p = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        // Every item whose text matches exactly is clicked; if none matches, nothing is clicked
        // and the menu is still hidden.
        for (JMenuItem m : TestSupport.all(p, JMenuItem.class))
            if (m.getText().equals(item))
                later(m::doClick);
        // Hiding the menu empties the selection path, so the next pop-up is again at index 0.
        later(() -> p.setVisible(false));
    }

    // The shown Find (or Replace) dialog, opened with the Edit menu
    private JDialog find(boolean replace) throws Exception {
        // Fails at once if the command is disabled, rather than firing an action that would do
        // nothing.
        assertTrue(on(replace ? "replace" : "find"));
        later(() -> app.getAction(replace ? "replace" : "find").actionPerformed(null));
        // Find and Replace both show a FindDialog, so the first one showing is taken.
        for (Window w : Window.getWindows())
            if (w instanceof FindDialog && w.isShowing())
                return (JDialog) w;
        throw new AssertionError("no Find dialog");
    }

    /** Undo and Redo follow the edits and their menu state, also in a query file opened again. */
    @Test
    public void undoAndRedoAlsoAfterReopening() throws Exception {
        // Type 1 is an algebra (.alg) query window.
        JTextArea ed = TestSupport.newQuery(1, "a;").getEditor();
        later(() -> ed.append("b;"));
        // One edit leaves something to undo and nothing yet to redo.
        assertTrue(on("undo") && !on("redo"));
        act("undo", ed);
        assertEquals("a;", ed.getText());
        assertTrue(on("redo"));
        act("redo", ed);
        assertEquals("a;b;", ed.getText());
        // The same file answers the Save As chooser and then the Open chooser.
        File f = TestSupport.temp("undo.alg");
        TestSupport.answer(f);
        TestSupport.menu(fm::saveAsFrame);
        fm.closeFrame();
        TestSupport.answer(f);
        later(fm::openFrame);
        // The reopened window is the active pane, and its editor is a new component.
        JTextArea ed2 = ((QueryPane) fm.getPane()).getEditor();
        later(() -> ed2.append("c;"));
        // Undo takes back only the append; the loaded text "a;b;" stays, so loading the file is
        // not itself an undoable edit.
        act("undo", ed2);
        assertEquals("a;b;", ed2.getText());
    }

    /** Cut, Copy and Paste from the Edit menu and the pop-up menus of the editor and of a cell. */
    @Test
    public void cutCopyPasteFromMenusAndPopups() throws Exception {
        QueryPane q = TestSupport.newQuery(1, "hello world");
        JTextArea ed = q.getEditor();
        assertTrue(on("cut") && on("copy") && on("paste"));
        // Offsets 0 to 5 select "hello", which is pasted at the caret at the end, offset 11.
        later(() -> ed.select(0, 5));
        act("copy", ed);
        later(() -> ed.setCaretPosition(11));
        act("paste", ed);
        assertEquals("hello worldhello", ed.getText());
        // Offsets 5 to 11 select " world", which the cut removes and leaves on the clipboard.
        later(() -> ed.select(5, 11));
        act("cut", ed);
        assertEquals("hellohello", ed.getText());
        assertEquals(" world", clipboard());
        later(() -> ed.setCaretPosition(0));
        // Pasting at offset 0 through the editor's pop-up puts " world" in front.
        popup(ed, "Paste");
        assertEquals(" worldhellohello", ed.getText());
        // Undo in the pop-up takes back that paste alone.
        popup(ed, "Undo");
        assertEquals("hellohello", ed.getText());
        JTable t = DatabaseEditTest.table(TestSupport.openCompany(), "employee");
        // Row 0, column 1 of employee is a char value, and its editor holds the text with its
        // quotes.
        later(() -> t.editCellAt(0, 1));
        JTextField cell = (JTextField) t.getEditorComponent();
        later(cell::selectAll);
        popup(cell, "Copy");
        // The copied text keeps its single quotes as they stand in the cell.
        assertEquals("'Smith'", clipboard());
        later(() -> cell.setText(""));
        popup(cell, "Paste");
        assertEquals("'Smith'", cell.getText());
        // Cancelling the edit leaves the table as it was.
        later(() -> t.getCellEditor().cancelCellEditing());
    }

    /** Find, Find Next and Replace in the editor; an empty search and a missing text are told. */
    @Test
    public void findAndReplaceInTheEditor() throws Exception {
        JTextArea ed = TestSupport.newQuery(1, "ab ab ab").getEditor();
        later(() -> ed.setCaretPosition(0));
        // The active window type tells Find and Replace where to search; here it is the editor.
        FrameManager.setActiveWindowType(FrameManager.WINDOW_EDITOR);
        JDialog d = find(true);
        // Field 0 is the search text and field 1 the replacement.
        Vector<JTextField> f = TestSupport.all(d, JTextField.class);
        later(() -> {
            f.get(0).setText("ab");
            f.get(1).setText("X");
        });
        TestSupport.click(d, "Find");
        // Find starts at the caret at 0, so the first "ab" is selected at 0.
        assertEquals(0, ed.getSelectionStart());
        TestSupport.click(d, "Find Next");
        assertEquals(3, ed.getSelectionStart());
        // Replace changes the selected "ab" at offset 3 to "X", giving "ab X ab", then selects the
        // next match, now at 5.
        TestSupport.click(d, "Replace");
        assertEquals("ab X ab", ed.getText());
        assertEquals(5, ed.getSelectionStart());
        // The second Replace changes the match at 5, finds nothing after it and reports "Not
        // found"; the "ab" at 0 is not searched again.
        TestSupport.click(d, "Replace");
        assertEquals("ab X X", ed.getText());
        assertEquals("Not found", TestSupport.lastMessage());
        // An empty search string is reported instead of being searched for.
        later(() -> f.get(0).setText(""));
        TestSupport.click(d, "Find Next");
        assertEquals("No search string specified", TestSupport.lastMessage());
        TestSupport.click(d, "Close");
    }

    /** Find and Replace in database tables; in query results Find works but Replace is refused. */
    @Test
    public void findAndReplaceInTablesAndResults() throws Exception {
        SchemaPane db = TestSupport.openCompany();
        // With the schema type active, Find searches the database's relations.
        FrameManager.setActiveWindowType(FrameManager.WINDOW_SCHEMA);
        JDialog d = find(true);
        Vector<JTextField> f = TestSupport.all(d, JTextField.class);
        later(() -> {
            f.get(0).setText("Sales");
            f.get(1).setText("Sold");
        });
        // The first "Sales" lies in department, so that relation is shown.
        TestSupport.click(d, "Find");
        assertEquals("department", db.getSelectedRelationName());
        JTable emp = DatabaseEditTest.table(db, "employee");
        later(() -> {
            db.showRelation(0);
            // The selection on the last cell of row 0 makes Find Next start from the tuple after
            // it.
            emp.changeSelection(0, 3, false, false); // Smith's last cell; Jones's tuple is next
            f.get(0).setText("Jones");
        });
        TestSupport.click(d, "Find Next");
        // A match is shown by editing its cell, here row 1, column 1.
        assertEquals("1 1", emp.getEditingRow() + " " + emp.getEditingColumn());
        later(() -> {
            // The open cell editor is cancelled so the search and replace below start with no cell
            // being edited.
            emp.getCellEditor().cancelCellEditing();
            f.get(0).setText("Sales");
        });
        TestSupport.click(d, "Find");
        // Replace writes 'Sold' with its quotes kept, then finds no other "Sales" and reports "Not
        // found".
        TestSupport.click(d, "Replace");
        assertEquals("'Sold'", DatabaseEditTest.table(db, "department").getValueAt(1, 1));
        assertEquals("Not found", TestSupport.lastMessage());
        TestSupport.click(d, "Close");
        QueryPane q = TestSupport.newQuery(1, "");
        Vector<Vector<String>> data = new Vector<Vector<String>>();
        // The first row is the header, attribute d of type char; the second is the single tuple.
        data.add(new Vector<String>(java.util.Arrays.asList("d/char")));
        data.add(new Vector<String>(java.util.Arrays.asList("'Sales'")));
        // Hands the query window a result relation r directly, without running a query.
        later(() -> q.actionPerformed("r", data));
        // Waits up to 40 times 50 ms, 2 s in all, for the editor to take the focus, because taking
        // it also sets the window type; the results type is set only after that.
        for (int i = 0; i < 40 && !q.getEditor().isFocusOwner(); i++)
            Thread.sleep(50); // the new window's editor takes the focus, and the window type, first
        FrameManager.setActiveWindowType(FrameManager.WINDOW_RESULTS);
        d = find(true);
        // An unchanged message count means Find found the text without reporting anything.
        int n = TestSupport.messages.size();
        TestSupport.click(d, "Find");
        assertEquals(n, TestSupport.messages.size()); // found
        TestSupport.click(d, "Replace");
        assertEquals("Can't replace text in query results", TestSupport.messages.get(n));
        // The refused Replace leaves the result cell unchanged.
        assertEquals("'Sales'", DatabaseEditTest.table(q.getResults(), "r").getValueAt(0, 0));
        TestSupport.click(d, "Close");
    }

    /** The brace before the caret and its partner are marked; a mismatched pair is not; line and column show. */
    @Test
    public void bracesMatchAndStatusShowsLineAndColumn() throws Exception {
        // Offsets: "(" at 2, newline at 4, "(" at 5, ")" at 7, ")" at 10; the length is 11.
        QueryPane q = TestSupport.newQuery(1, "a (b\n(c) d)");
        JTextArea ed = q.getEditor();
        String[] seen = new String[3];
        later(() -> {
            int[] at = {11, 8, 3};
            for (int k = 0; k < 3; k++) {
                if (k == 2)
                    ed.setText("{a)");
                ed.setCaretPosition(at[k]);
                seen[k] = "";
                for (Highlighter.Highlight h : ed.getHighlighter().getHighlights())
                    seen[k] += h.getStartOffset() + "-" + h.getEndOffset() + " ";
                // The status bar is read only once, while the caret is at the end of the first
                // text.
                if (k == 0)
                    for (JLabel l : TestSupport.all(q.getStatusBar(), JLabel.class))
                        seen[k] += l.getText().trim();
            }
        });
        assertEquals("[2-3 10-11 Line: 2Col: 7Modified, 5-6 7-8 , ]", java.util.Arrays.toString(seen));
    }

    /** The print dialog counts the pages of all the text or the selection, at the chosen size. */
    @Test
    public void printDialogCountsPages() throws Exception {
        StringBuilder text = new StringBuilder("line 0");
        for (int i = 1; i < 117; i++)
            text.append("\nline " + i);
        QueryPane q = TestSupport.newQuery(1, text.toString());
        later(() -> q.getEditor().select(0, 20));
        FrameManager.setActiveWindowType(FrameManager.WINDOW_EDITOR);
        // Waits for the printer dialog that Print opens for the active editor.
        JDialog d = TestSupport.open(QueryPane.QueryPanePrinterDialog.class, () -> fm.printFrame());
        JTextField pages = TestSupport.all(d, JTextField.class).get(0);
        // 117 lines at 58 a page need 3 pages.
        assertEquals("3", pages.getText()); // 58 lines a page below each page's header
        // The second combo box holds the size; at 18 the same text needs 4 pages.
        JComboBox<?> size = TestSupport.all(d, JComboBox.class).get(1);
        later(() -> size.setSelectedItem("18"));
        assertEquals("4", pages.getText());
        TestSupport.click(d, "Selected");
        // The three selected lines fit on one page.
        assertEquals("1", pages.getText());
        TestSupport.click(d, "Cancel");
        assertFalse(d.isShowing());
    }
}
