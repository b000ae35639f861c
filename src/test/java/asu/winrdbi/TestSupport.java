package asu.winrdbi;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.LinkedList;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the program once for all tests and answers its dialogs as a person would: a queued
 * answer (an option such as JOptionPane.YES_OPTION, a File for a file chooser, or a Consumer that
 * fills in a file chooser's or any other dialog) goes to the next dialog shown; with none queued,
 * option panes get No and file choosers Cancel. The messages of the option panes shown are kept in
 * order.
 */
public class TestSupport {
    static final Vector<String> messages = new Vector<String>();
    private static final LinkedList<Object> answers = new LinkedList<Object>();
    private static WinRDBI app;
    static JFileChooser lastChooser; // the last file chooser answered

    static synchronized WinRDBI app() throws Exception {
        if (app == null) {
            RDBIServer rs = new RDBIServer();
            SwingUtilities.invokeAndWait(() -> {
                new WinRDBI(rs).setVisible(true);
                app = WinRDBI.getApp();
            });
            Thread t = new Thread(TestSupport::answerDialogs);
            t.setDaemon(true);
            t.start();
        }
        return app;
    }

    /** Closes every window (not saving) and forgets the messages and answers. */
    static FrameManager fresh() throws Exception {
        FrameManager fm = app().getFrameManager();
        SwingUtilities.invokeAndWait(() -> { // a Find dialog, or one an earlier failing test, left open
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    w.dispose();
        });
        fm.closeAllFrames();
        flush();
        messages.clear();
        answers.clear();
        return fm;
    }

    static void answer(Object... a) {
        synchronized (answers) {
            for (Object o : a)
                answers.add(o);
        }
    }

    /** Waits until the event queue has handled what the test did. */
    static void flush() throws Exception {
        SwingUtilities.invokeAndWait(() -> {});
        SwingUtilities.invokeAndWait(() -> {});
    }

    /** Opens company.rdb with File > Open. */
    static SchemaPane openCompany() throws Exception {
        FrameManager fm = app().getFrameManager();
        File f = temp("company.rdb");
        java.nio.file.Files.copy(TestSupport.class.getResourceAsStream("/company.rdb"), f.toPath());
        answer(f);
        SwingUtilities.invokeAndWait(fm::openFrame);
        flush();
        return fm.findSchemaPane();
    }

    /** Opens a new query window of a type (1 alg, 2 drc, 3 trc, 4 sql, 6 dbn) holding the text. */
    static QueryPane newQuery(int type, String text) throws Exception {
        FrameManager fm = app().getFrameManager();
        String label = new String[] {"", "Relational Algebra", "Domain Relational Calculus",
            "Tuple Relational Calculus", "Structured Query Language", "", "DRC By-Name"}[type];
        answer((Consumer<JDialog>) d -> {
            for (javax.swing.JRadioButton b : all(d, javax.swing.JRadioButton.class))
                if (b.getText().equals(label))
                    b.doClick();
            for (javax.swing.JButton b : all(d, javax.swing.JButton.class))
                if (b.getText().equals("Ok"))
                    b.doClick();
        });
        SwingUtilities.invokeAndWait(fm::newQueryFrame);
        flush();
        QueryPane qp = (QueryPane) fm.getPane();
        // on the event thread: setText elsewhere can deadlock with the editor's undo listener
        SwingUtilities.invokeAndWait(() -> qp.getEditor().setText(text));
        return qp;
    }

    /** Opens a new database window of a kind, "RDB" or "XML", with File > New Database. */
    static SchemaPane newDatabase(String kind) throws Exception {
        answer((Consumer<JDialog>) d -> {
            for (javax.swing.AbstractButton b : all(d, javax.swing.AbstractButton.class))
                if (b.getText().endsWith("(" + kind + ")") || b.getText().equals("Ok"))
                    b.doClick();
        });
        app().getFrameManager().newDatabaseFrame();
        flush();
        return app().getFrameManager().findSchemaPane();
    }

    /** The table of relation names at a schema pane's left. */
    static javax.swing.JTable names(SchemaPane p) {
        return (javax.swing.JTable) ((javax.swing.JScrollPane) p.getLeftComponent()).getViewport().getView();
    }

    /**
     * Runs a menu command on the event thread, as the menu does (a file chooser made elsewhere
     * races with its own loading); returns its result.
     */
    static boolean menu(java.util.function.BooleanSupplier command) throws Exception {
        boolean[] r = new boolean[1];
        SwingUtilities.invokeAndWait(() -> r[0] = command.getAsBoolean());
        return r[0];
    }

    /** Runs Query > Execute on the active window, on the event thread as the menu does. */
    static void execute() throws Exception {
        WinRDBI a = app();
        SwingUtilities.invokeAndWait(() -> a.getAction("execute").actionPerformed(null));
        flush();
    }

    /** A relation's column headers, then its rows in model order, each as "v1,v2,...". */
    static Vector<String> rows(SchemaPane pane, String name) {
        javax.swing.JTable t = (javax.swing.JTable) (Object) pane.getTable(name);
        Vector<String> v = new Vector<String>();
        if (t == null)
            return v;
        javax.swing.table.TableModel m = t.getModel();
        String line = "";
        for (int c = 0; c < m.getColumnCount(); c++)
            line += (c > 0 ? "," : "") + m.getColumnName(c);
        v.add(line);
        for (int r = 0; r < m.getRowCount(); r++) {
            line = "";
            for (int c = 0; c < m.getColumnCount(); c++)
                line += (c > 0 ? "," : "") + m.getValueAt(r, c);
            v.add(line);
        }
        return v;
    }

    /** Runs a command that shows a modal dialog of the program's own; returns the dialog once shown. */
    static <T extends Window> T open(Class<T> type, Runnable command) throws Exception {
        SwingUtilities.invokeLater(command);
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing())
                    return type.cast(w);
            Thread.sleep(50);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Clicks the button with a text as a person would; option panes it opens are answered meanwhile. */
    static void click(Container c, String text) throws Exception {
        for (javax.swing.AbstractButton b : all(c, javax.swing.AbstractButton.class))
            if (text.equals(b.getText())) {
                SwingUtilities.invokeAndWait(b::doClick);
                return;
            }
        throw new AssertionError("no button " + text);
    }

    static String lastMessage() {
        return messages.isEmpty() ? "" : messages.lastElement();
    }

    /** The names of the relations a pane shows, in order: "rich,query2". */
    static String shown(SchemaPane pane) {
        String s = "";
        for (int r = 0; r < names(pane).getRowCount(); r++)
            s += (r > 0 ? "," : "") + names(pane).getValueAt(r, 0);
        return s;
    }

    /** A shown relation as its header, then its rows sorted, joined by " | "; "" if not shown. */
    static String rel(SchemaPane pane, String name) {
        if (!("," + shown(pane) + ",").contains("," + name + ","))
            return "";
        Vector<String> v = rows(pane, name);
        java.util.List<String> t = new java.util.ArrayList<String>(v.subList(1, v.size()));
        java.util.Collections.sort(t);
        t.add(0, v.get(0));
        return String.join(" | ", t);
    }

    /**
     * Executes texts in a query window, each case {text, "line: message" or "" for none, the
     * relations then shown}; the message must be "Error in the statement at line ...".
     */
    static void check(QueryPane qp, String[]... cases) throws Exception {
        for (String[] c : cases) {
            int n = messages.size();
            SwingUtilities.invokeAndWait(() -> qp.getEditor().setText(c[0]));
            execute();
            String m = c[1].isEmpty() ? "" : "Error in the statement at line " + c[1];
            org.junit.Assert.assertEquals(c[0], m, messages.size() > n ? lastMessage() : "");
            org.junit.Assert.assertEquals(c[0], c[2], shown(qp.getResults()));
        }
    }

    static File temp(String name) {
        File dir = new File(System.getProperty("java.io.tmpdir"), "winrdbi-test");
        dir.mkdirs();
        File f = new File(dir, name);
        f.delete();
        return f;
    }

    @SuppressWarnings("unchecked")
    private static void answerDialogs() {
        while (true) {
            try {
                Thread.sleep(50);
                for (Window w : Window.getWindows()) {
                    if (!(w instanceof JDialog) || !w.isShowing())
                        continue;
                    JOptionPane op = find(w, JOptionPane.class);
                    JFileChooser fc = find(w, JFileChooser.class);
                    Object a;
                    synchronized (answers) {
                        a = answers.peek();
                        if (op == null && fc == null && !(a instanceof Consumer))
                            continue; // a dialog of the program's own that no answer is for yet
                        answers.poll();
                    }
                    // A thread other than the event thread that shows a modal dialog starts waiting
                    // for it only after it shows; answering at once can come before that wait.
                    Thread.sleep(100);
                    if (op != null) {
                        messages.add(String.valueOf(op.getMessage()));
                        Object v = a instanceof Integer ? a : JOptionPane.NO_OPTION;
                        SwingUtilities.invokeAndWait(() -> op.setValue(v));
                    } else if (fc != null && !(a instanceof Consumer)) {
                        lastChooser = fc;
                        SwingUtilities.invokeAndWait(() -> {
                            if (a instanceof File) {
                                fc.setSelectedFile((File) a);
                                fc.approveSelection();
                            } else {
                                fc.cancelSelection();
                            }
                        });
                    } else {
                        SwingUtilities.invokeAndWait(() -> ((Consumer<JDialog>) a).accept((JDialog) w));
                    }
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static <T> Vector<T> all(Component c, Class<T> type) {
        Vector<T> v = new Vector<T>();
        if (type.isInstance(c))
            v.add(type.cast(c));
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                v.addAll(all(child, type));
        return v;
    }

    @SuppressWarnings("unchecked")
    static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c))
            return (T) c;
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T t = find(child, type);
                if (t != null)
                    return t;
            }
        }
        return null;
    }
}
