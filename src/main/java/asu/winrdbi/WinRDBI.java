/*
 * Builds the main frame's menus and sends each command to the FrameManager, the database window's
 * SchemaPane or the RDBIServer. Every menu action is stored in a table under a short name, and the
 * static helpers look actions up there through the single instance kept in app. That is how any
 * window can turn commands on or off without holding the frame. The constructor sets app before it
 * builds the menus, so the helpers do nothing until a frame exists. Execute and Check Keys first
 * call resetSchema, which loads the database window's relations into the server, and only then ask
 * the server for results.
 */
package asu.winrdbi;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.DefaultEditorKit;
import javax.swing.undo.UndoManager;

/**
 * The main window: the menus, and the desktop of database and query windows that the
 * FrameManager manages.
 */
public class WinRDBI extends JFrame {
    /**
     * Set by the constructor. Before that, setActionEnabled does nothing and the dialogs open with
     * no parent frame.
     */
    private static WinRDBI app;
    /**
     * Starts as the working directory and is shared through getDir and setDir.
     */
    private static String dir = System.getProperty("user.dir");

    private RDBIServer rs;
    private FrameManager frameManager;
    /**
     * Keys are the names given to item and add, such as "import" for the JDBC entry. They are not
     * the menu labels.
     */
    private Hashtable<String, Action> actions = new Hashtable<String, Action>();
    private Font displayFont = new Font("Monospaced", Font.PLAIN, 12);
    private Color braceColor = Color.CYAN;
    /**
     * Each is created the first time showFind needs it and reused after that.
     */
    private FindDialog findDialog, replaceDialog;

    public WinRDBI(RDBIServer rs) {
        super("WinRDBI");
        app = this;
        this.rs = rs;
        // Created before the FrameManager, which receives it. It joins the bar after the Database
        // menu, so it sits just before Help.
        JMenu windowMenu = new JMenu("Window");
        frameManager = new FrameManager(windowMenu, this, rs);
        frameManager.setFont(displayFont);
        frameManager.setBraceColor(braceColor);

        JMenuBar mb = new JMenuBar();
        JMenu m = menu(mb, "File", KeyEvent.VK_F);
        item(m, "New Database...", KeyEvent.VK_N, "newDatabase", e -> frameManager.newDatabaseFrame());
        item(m, "New Query...", KeyEvent.VK_Q, "newQuery", e -> frameManager.newQueryFrame());
        item(m, "Open...", KeyEvent.VK_O, "open", e -> frameManager.openFrame());
        // Does nothing when no window is active.
        item(m, "Close", 0, "close", e -> {
            if (frameManager.getPane() != null)
                frameManager.closeFrame();
        });
        item(m, "Close All", 0, "closeAll", e -> frameManager.closeAllFrames());
        m.addSeparator();
        item(m, "Save", KeyEvent.VK_S, "save", e -> frameManager.saveFrame());
        item(m, "Save As...", 0, "saveAs", e -> frameManager.saveAsFrame());
        item(m, "Save All", 0, "saveAll", e -> frameManager.saveAllFrames());
        item(m, "Save Query Results...", 0, "saveQueryResults", e -> frameManager.saveQueryResultsFrame());
        m.addSeparator();
        item(m, "Import CSV...", 0, "importCSV", e -> frameManager.importCSVFrame());
        item(m, "Import JDBC Data Source...", 0, "import", e -> frameManager.importFrame());
        item(m, "Export CSV...", 0, "export", e -> frameManager.exportFrame());
        m.addSeparator();
        item(m, "Print...", KeyEvent.VK_P, "print", e -> frameManager.printFrame());
        m.addSeparator();
        item(m, "Exit", 0, "exit", e -> exit());

        m = menu(mb, "Edit", KeyEvent.VK_E);
        item(m, "Undo", KeyEvent.VK_Z, "undo", e -> undoOrRedo(true));
        item(m, "Redo", KeyEvent.VK_Y, "redo", e -> undoOrRedo(false));
        m.addSeparator();
        // These editor-kit actions act on the text component that has the focus.
        add(m, "cut", new DefaultEditorKit.CutAction(), "Cut", KeyEvent.VK_X);
        add(m, "copy", new DefaultEditorKit.CopyAction(), "Copy", KeyEvent.VK_C);
        add(m, "paste", new DefaultEditorKit.PasteAction(), "Paste", KeyEvent.VK_V);
        m.addSeparator();
        item(m, "Find...", KeyEvent.VK_F, "find", e -> showFind(false));
        item(m, "Replace...", KeyEvent.VK_H, "replace", e -> showFind(true));
        m.addSeparator();
        item(m, "Preferences...", 0, "preferences",
             e -> new PreferencesDialog(this, "Preferences").setVisible(true));

        m = menu(mb, "Query", KeyEvent.VK_Q);
        item(m, "Execute", KeyEvent.VK_E, "execute", e -> execute());
        item(m, "Copy Relation to Database", 0, "copyRelation", e -> copyRelation());

        m = menu(mb, "Database", KeyEvent.VK_D);
        item(m, "Add Relation...", 0, "addRelation", e -> editRelation(false));
        item(m, "Edit Relation...", 0, "editRelation", e -> editRelation(true));
        item(m, "Delete Relation(s)", 0, "deleteRelation", e -> schema().deleteRelations());
        item(m, "Check Keys", 0, "checkKeys", e -> checkKeys());
        m.addSeparator();
        item(m, "Append Tuple(s)", 0, "addTuple", e -> schema().appendTuples());
        item(m, "Insert Tuple(s)", 0, "insertTuple", e -> schema().insertTuples());
        item(m, "Delete Tuple(s)", 0, "deleteTuple", e -> schema().deleteTuples());

        // Arrange and the separator come before any entries the FrameManager adds for its windows.
        mb.add(windowMenu);
        windowMenu.setMnemonic(KeyEvent.VK_W);
        item(windowMenu, "Arrange", 0, "arrange", e -> frameManager.arrangeFrames());
        windowMenu.addSeparator();

        m = menu(mb, "Help", KeyEvent.VK_H);
        item(m, "About WinRDBI...", 0, "about", e -> frameManager.aboutWinRDBI());
        setJMenuBar(mb);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add("Center", frameManager.getDesktopPane());

        // Actions of the windows are off until a window turns them on.
        String[] off = {"execute", "copyRelation", "saveQueryResults", "addRelation", "editRelation",
            "deleteRelation", "checkKeys", "addTuple", "insertTuple", "deleteTuple", "undo", "redo"};
        // This must run after every item is registered, because setActionEnabled finds each action
        // by its name in the table.
        for (int i = 0; i < off.length; i++)
            setActionEnabled(off[i], false);
        enableCutCopyPaste(false);
        enableFindReplace(false);

        // Closing the frame goes through exit, so the program stays open when closeAllFrames
        // returns false.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });
        pack();
        setLocationRelativeTo(null);
    }

    public static void main(String[] args) {
        // Builds the frame on the event thread. If the logic server cannot start, the frame is
        // never built: the error shows with no parent and the program exits with status 1.
        SwingUtilities.invokeLater(() -> {
            try {
                new WinRDBI(new RDBIServer()).setVisible(true);
            } catch (RDBIException e) {
                error(e.getMessage());
                System.exit(1);
            }
        });
    }

    public static WinRDBI getApp() {
        return app;
    }

    public static JFrame getFrame() {
        return app;
    }

    public FrameManager getFrameManager() {
        return frameManager;
    }

    public Action getAction(String name) {
        return actions.get(name);
    }

    /**
     * Unknown names are ignored silently, and so is any call made before a frame exists.
     */
    public static void setActionEnabled(String name, boolean enabled) {
        Action a = app == null ? null : app.getAction(name);
        if (a != null)
            a.setEnabled(enabled);
    }

    public static void enableCutCopyPaste(boolean enabled) {
        setActionEnabled("cut", enabled);
        setActionEnabled("copy", enabled);
        setActionEnabled("paste", enabled);
    }

    public static void enableFindReplace(boolean enabled) {
        setActionEnabled("find", enabled);
        setActionEnabled("replace", enabled);
    }

    public static void error(String msg) {
        JOptionPane.showMessageDialog(app, msg, "Error", JOptionPane.ERROR_MESSAGE);
    }

    public static void message(String msg) {
        JOptionPane.showMessageDialog(app, msg, "WinRDBI", JOptionPane.INFORMATION_MESSAGE);
    }

    public static boolean confirm(String msg) {
        // True only for Yes. No, or closing the dialog, gives false.
        return confirmMessage(msg) == JOptionPane.YES_OPTION;
    }

    public static int confirmMessage(String msg) {
        return RDBIOptionPane.showConfirmDialog(app, msg, "WinRDBI", JOptionPane.YES_NO_OPTION);
    }

    public static String getDir() {
        return dir;
    }

    public static void setDir(String d) {
        dir = d;
    }

    /**
     * The undo and redo actions follow the active query window's undo manager.
     */
    public void updateUndoState() {
        UndoManager um = undoManager();
        setActionEnabled("undo", um != null && um.canUndo());
    }

    public void updateRedoState() {
        UndoManager um = undoManager();
        setActionEnabled("redo", um != null && um.canRedo());
    }

    public Font getDisplayFont() {
        return displayFont;
    }

    public void setFontSize(int size) {
        // deriveFont keeps the family and style and changes only the size. For example, 16 gives
        // Monospaced, plain, 16.
        displayFont = displayFont.deriveFont((float) size);
        frameManager.setFont(displayFont);
    }

    public Color getBraceColor() {
        return braceColor;
    }

    public void setBraceColor(Color c) {
        braceColor = c;
        frameManager.setBraceColor(c);
    }

    /**
     * Runs the active query window's text over the database window's relations as shown now,
     * and shows one result relation a statement.
     */
    void execute() {
        // Needs both an open database window and an active query window. resetSchema runs before
        // the server is called so that the query sees the relations as they are shown now. The
        // query window is the listener that receives each result relation.
        SchemaPane schema = frameManager.findSchemaPane();
        if (schema == null || !(frameManager.getPane() instanceof QueryPane))
            return;
        QueryPane qp = (QueryPane) frameManager.getPane();
        schema.resetSchema();
        qp.getResults().clearAll();
        try {
            rs.execute(qp.getEditor().getText(), frameManager.getType(), qp);
        } catch (RDBIException e) {
            error("Error in the statement at line " + e.getLineNumber() + ": " + e.getMessage());
        }
        // Runs whether or not the execution failed.
        qp.setDividerPosition();
    }

    /**
     * Adds the relation selected in the active query window's results to the open database.
     */
    void copyRelation() {
        SchemaPane db = schema();
        if (db == null || !(frameManager.getPane() instanceof QueryPane))
            return;
        SchemaPane results = ((QueryPane) frameManager.getPane()).getResults();
        // Only the first selected relation is copied.
        String[] names = results.getSelectedRelationNames();
        if (names == null) {
            error("No relation selected");
            return;
        }
        Relation r = results.getRelationDefinition(names[0]);
        JTable table = results.getTable(names[0]);
        // Built the way RDBIServer.getTuples builds it: element 0 holds the "attr/type" headers,
        // followed by one row for each tuple.
        Vector tuples = new Vector();
        Vector<String> headers = new Vector<String>();
        for (int i = 0; i < r.getAttributeList().size(); i++)
            headers.add(r.getAttributeList().elementAt(i).toString());
        tuples.add(headers);
        Vector rows = ((DefaultTableModel) table.getModel()).getDataVector();
        for (int i = 0; i < rows.size(); i++)
            tuples.add(new Vector((Vector) rows.elementAt(i)));
        // The attribute list is rebuilt from its text, so the new relation does not share the list
        // held by the results.
        db.addRelation(new Relation(r.getName(), new AttributeList(r.getAttributes()), r.getKey()), tuples);
    }

    /**
     * Reports the relations of the open database, as its window shows them, in which two tuples
     * share the values of the key attributes.
     */
    void checkKeys() {
        SchemaPane db = schema();
        if (db == null)
            return;
        db.resetSchema();
        StringBuffer msg = new StringBuffer();
        try {
            Vector<String> names = rs.getRelationNames();
            for (int n = 0; n < names.size(); n++) {
                Relation r = rs.getRelationDefinition(names.elementAt(n));
                Vector<Attribute> attrs = r.getAttributeList();
                Vector<Integer> key = new Vector<Integer>();
                // Key names are split on spaces, tabs and commas. A name that matches no attribute
                // adds no column. An empty key gives an empty value text, so any two tuples of
                // that relation match.
                StringTokenizer tok = new StringTokenizer(r.getKey(), " \t,");
                while (tok.hasMoreTokens()) {
                    String k = tok.nextToken();
                    for (int i = 0; i < attrs.size(); i++)
                        if (attrs.elementAt(i).getName().equals(k))
                            key.add(i);
                }
                Vector tuples = rs.getTuples(r.getName());
                Hashtable<String, Integer> seen = new Hashtable<String, Integer>();
                // Starts at 1 because element 0 holds the headers.
                for (int t = 1; t < tuples.size(); t++) {
                    Vector tuple = (Vector) tuples.elementAt(t);
                    String values = "";
                    for (int i = 0; i < key.size(); i++)
                        values += (i > 0 ? "," : "") + tuple.elementAt(key.elementAt(i));
                    Integer count = seen.get(values);
                    seen.put(values, count == null ? 1 : count + 1);
                    // Reports a key value only when it is seen for the second time. For example,
                    // with key "eid" and three tuples whose eid is 7, the counts go from none to 1
                    // to 2, and "7" is listed once.
                    if (count != null && count == 1)
                        msg.append(r.getName() + "(" + r.getKey() + "): " + values + "\n");
                }
            }
        } catch (RDBIException e) {
            // Any failure in the server ends the check, and no partial report is shown.
            error(e.getMessage());
            return;
        }
        if (msg.length() == 0)
            message("Every key holds: no two tuples of a relation share their key values.");
        else
            message("Tuples that share their key values:\n" + msg);
    }

    private SchemaPane schema() {
        return frameManager.findSchemaPane();
    }

    private void editRelation(boolean edit) {
        SchemaPane sp = schema();
        if (sp != null)
            new EditRelationsDialog(this, edit ? "Edit Relation" : "Add Relation", sp, edit).setVisible(true);
    }

    private void showFind(boolean replace) {
        // Find and Replace keep separate dialogs, each created once.
        if (replace && replaceDialog == null)
            replaceDialog = new FindDialog(this, "Replace", true);
        else if (!replace && findDialog == null)
            findDialog = new FindDialog(this, "Find", false);
        (replace ? replaceDialog : findDialog).setVisible(true);
    }

    private UndoManager undoManager() {
        // Null unless the active window is a query window. The null check on frameManager covers
        // calls made before the constructor assigns it.
        BasePane pane = frameManager == null ? null : frameManager.getPane();
        return pane instanceof QueryPane ? ((QueryPane) pane).getUndoManager() : null;
    }

    private void undoOrRedo(boolean undo) {
        UndoManager um = undoManager();
        // Undoes or redoes only when the manager allows it. Both menu states are refreshed
        // afterward in every case.
        if (um != null && (undo ? um.canUndo() : um.canRedo())) {
            if (undo)
                um.undo();
            else
                um.redo();
        }
        updateUndoState();
        updateRedoState();
    }

    private void exit() {
        // Exits only when closeAllFrames returns true.
        if (frameManager.closeAllFrames())
            System.exit(0);
    }

    private JMenu menu(JMenuBar mb, String name, int mnemonic) {
        JMenu m = new JMenu(name);
        m.setMnemonic(mnemonic);
        mb.add(m);
        return m;
    }

    /**
     * Lets a lambda serve as a menu item's handler.
     */
    private interface Command {
        void run(ActionEvent e);
    }

    // A menu item whose action is registered under a name; a key gives it Ctrl+key.
    private void item(JMenu m, String label, int key, String name, Command c) {
        add(m, name, new AbstractAction(label) {
            public void actionPerformed(ActionEvent e) {
                c.run(e);
            }
        }, label, key);
    }

    private void add(JMenu m, String name, Action a, String label, int key) {
        // Sets the label again because editor-kit actions come with their own action names, which
        // would otherwise show in the menu.
        a.putValue(Action.NAME, label);
        if (key != 0)
            a.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(key, KeyEvent.CTRL_DOWN_MASK));
        // A repeated name replaces the action registered earlier under that name.
        actions.put(name, a);
        m.add(new JMenuItem(a));
    }
}
