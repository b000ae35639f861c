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
 * fills in any other dialog) goes to the next dialog shown; with none queued, option panes get No
 * and file choosers Cancel. The messages of the option panes shown are kept in order.
 */
public class TestSupport {
    static final Vector<String> messages = new Vector<String>();
    private static final LinkedList<Object> answers = new LinkedList<Object>();
    private static WinRDBI app;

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

    /** Opens company.rdb (query-languages.md's worked example) with File > Open. */
    static SchemaPane openCompany() throws Exception {
        FrameManager fm = app().getFrameManager();
        File f = temp("company.rdb");
        java.nio.file.Files.copy(TestSupport.class.getResourceAsStream("/company.rdb"), f.toPath());
        answer(f);
        fm.openFrame();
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
        fm.newQueryFrame();
        flush();
        QueryPane qp = (QueryPane) fm.getPane();
        qp.getEditor().setText(text);
        return qp;
    }

    /** Runs Query > Execute on the active window. */
    static void execute() throws Exception {
        app().getAction("execute").actionPerformed(null);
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

    static String lastMessage() {
        return messages.isEmpty() ? "" : messages.lastElement();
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
                    if (op != null) {
                        messages.add(String.valueOf(op.getMessage()));
                        Object v = a instanceof Integer ? a : JOptionPane.NO_OPTION;
                        SwingUtilities.invokeAndWait(() -> op.setValue(v));
                    } else if (fc != null) {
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
