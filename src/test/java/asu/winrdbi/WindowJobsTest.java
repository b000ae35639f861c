/*
 * Drives the running program through window-level jobs: Edit > Preferences, the Window menu with
 * Arrange, and Help > About, checking font sizes, highlight colours, frame bounds and dialog state
 * afterwards. Each test starts from the shared application with all frames closed via
 * TestSupport.fresh, and opens its windows through TestSupport helpers, which answer the dialogs
 * those commands show. The preferences test restores font size 12 and cyan brace colour so later
 * tests see the defaults.
 */
package asu.winrdbi;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultHighlighter;

import org.junit.Before;
import org.junit.Test;

public class WindowJobsTest {
    private WinRDBI app;
    private FrameManager fm;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.app();
        fm = TestSupport.fresh();
    }

    static void later(Runnable r) throws Exception {
        DatabaseEditTest.later(r);
    }

    static JInternalFrame frame(BasePane p) {
        return (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, p);
    }

    // Iconifies a window, or restores it, as its title bar's button does
    static void iconify(BasePane p, boolean b) throws Exception {
        // Looked up before the work is queued, so the frame is found from this thread while the
        // pane is still inside it.
        JInternalFrame f = frame(p);
        later(() -> {
            try {
                f.setIcon(b);
            } catch (java.beans.PropertyVetoException e) {
                throw new RuntimeException(e);
            }
        });
    }

    // Edit > Preferences, the two choices made, then a button pressed
    private void preferences(int size, String colour, String button) throws Exception {
        later(() -> app.getAction("preferences").actionPerformed(null));
        // If no Preferences dialog is showing, d stays null and the lookup below finds no combo
        // boxes.
        JDialog d = null;
        for (Window w : Window.getWindows())
            if (w instanceof PreferencesDialog && w.isShowing())
                d = (JDialog) w;
        // The first box holds font sizes as Integers, so setSelectedItem needs the int itself; the
        // colour box is matched by each item's text.
        Vector<JComboBox> c = TestSupport.all(d, JComboBox.class);
        later(() -> {
            c.get(0).setSelectedItem(size);
            for (int i = 0; i < c.get(1).getItemCount(); i++)
                if (c.get(1).getItemAt(i).toString().equals(colour))
                    c.get(1).setSelectedIndex(i);
        });
        TestSupport.click(d, button);
        // OK and Cancel close the dialog, while Apply leaves it open, so it is then closed with
        // Cancel.
        assertEquals(!button.equals("Apply"), !d.isShowing());
        if (d.isShowing())
            TestSupport.click(d, "Cancel");
    }

    /** OK and Apply set the font size of every window, new ones too, and the brace colour; Cancel sets nothing. */
    @Test
    public void preferencesSetFontSizeAndBraceColour() throws Exception {
        QueryPane q = TestSupport.newQuery(1, "(a)");
        SchemaPane db = TestSupport.openCompany();
        try {
            // Cancel must leave the size at 12, the same value the finally block restores.
            preferences(18, "Red", "Cancel");
            assertEquals(12, q.getEditor().getFont().getSize());
            preferences(18, "Red", "OK");
            assertEquals(18, q.getEditor().getFont().getSize());
            assertEquals(18, DatabaseEditTest.table(db, "employee").getFont().getSize());
            assertEquals(18, TestSupport.names(q.getResults()).getFont().getSize());
            // Position 3 is just after the closing parenthesis of "(a)", which makes the editor's
            // first highlight the brace match painted in the chosen colour.
            later(() -> q.getEditor().setCaretPosition(3));
            assertEquals(Color.RED, ((DefaultHighlighter.DefaultHighlightPainter)
                q.getEditor().getHighlighter().getHighlights()[0].getPainter()).getColor());
            assertEquals(18, TestSupport.newQuery(2, "").getEditor().getFont().getSize());
            preferences(14, "Green", "Apply");
            assertEquals(14, q.getEditor().getFont().getSize());
        } finally {
            later(() -> {
                app.setFontSize(12);
                app.setBraceColor(Color.CYAN);
            });
        }
    }

    /** The Window menu lists every window and brings the chosen one forward; Arrange tiles them. */
    @Test
    public void windowMenuSwitchesAndArrangeTiles() throws Exception {
        QueryPane a = TestSupport.newQuery(1, "");
        QueryPane b = TestSupport.newQuery(4, "");
        SchemaPane db = TestSupport.openCompany();
        JMenu menu = app.getJMenuBar().getMenu(4);
        Vector<String> titles = new Vector<String>();
        JMenuItem first = null;
        // Entries from index 2 on are the open windows, in the order they were opened.
        for (int i = 2; i < menu.getItemCount(); i++) {
            titles.add(menu.getItem(i).getText());
            if (menu.getItem(i).getText().equals(frame(a).getTitle()))
                first = menu.getItem(i);
        }
        assertEquals("[" + frame(a).getTitle() + ", " + frame(b).getTitle() + ", company.rdb]", titles.toString());
        // The chosen frame is iconified first to show that picking it from the menu still makes it
        // the active pane.
        iconify(a, true); // an iconified window is chosen too
        later(first::doClick);
        assertSame(a, fm.getPane());
        assertTrue(first.isSelected());
        iconify(a, false);
        later(() -> app.getAction("arrange").actionPerformed(null));
        Dimension desk = fm.getDesktopPane().getSize();
        // Arrange puts the database frame across the bottom quarter: on an 800x600 desktop it gets
        // x 0, y 450, width 800 and height 150.
        assertEquals(new Rectangle(0, 3 * desk.height / 4, desk.width, desk.height / 4), frame(db).getBounds());
        Rectangle ra = frame(a).getBounds(), rb = frame(b).getBounds();
        // The query frames are cascaded, each offset by the same step in x and y, with the
        // leftmost at x 0.
        int step = Math.abs(ra.x - rb.x);
        assertTrue(step > 0 && Math.abs(ra.y - rb.y) == step && Math.min(ra.x, rb.x) == 0);
        // With a step of 20 on that desktop, each query frame is 780 by 430.
        assertEquals(new Dimension(desk.width - step, 3 * desk.height / 4 - step), ra.getSize());
        assertEquals(ra.getSize(), rb.getSize());
    }

    /** Help > About shows the program's name and closes with OK. */
    @Test
    public void aboutBoxShowsAndCloses() throws Exception {
        // The About dialog is modal, so the action is queued and open waits until the dialog is
        // showing.
        AboutDialog d = TestSupport.open(AboutDialog.class, () -> app.getAction("about").actionPerformed(null));
        String text = "";
        for (JLabel l : TestSupport.all(d, JLabel.class))
            text += l.getText();
        assertTrue(text.contains("WinRDBI Version"));
        TestSupport.click(d, "OK");
        assertFalse(d.isShowing());
    }
}
