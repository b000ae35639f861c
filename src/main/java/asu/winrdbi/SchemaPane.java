/*
 * Shows a schema as a split pane: relation names with tuple counts on the left, and on the right a
 * CardLayout holding one scrollable tuples table per relation. Each relation's definition, table,
 * model and scroller are kept together in a DisplayCard, stored in displayCards under the relation
 * name; the names model, the card map and the card panel must change together, and tuplesTable
 * follows whichever card showTable last displayed. read, readCSV and importJDBCDataSource ask the
 * RDBIServer to load data, then feed each relation to addRelation; edits go through one shared
 * cell editor, and most public operations call stopEditing first so the model holds the typed
 * text. write saves as .rdb, per-relation .csv or .xml with an internal DTD, resetSchema pushes
 * the shown contents back into the server, and print lays the tables out into pages through
 * SchemaPanePrinter, configured by SchemaPanePrinterDialog.
 */
package asu.winrdbi;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SchemaPane extends BasePane {
  /**
   * Builds only the fixed parts: the names table on the left and an empty card panel on the right;
   * each tuples table is added later by addRelation. editable decides whether focus reports a
   * schema window or a results window, and the print dialog is made once here and reused by every
   * print call.
   */
  public SchemaPane(RDBIServer rs, boolean editable, StatusBar sb,
                    QueryPane qp) {
    super(JSplitPane.HORIZONTAL_SPLIT, true, sb);
    this.rs = rs;
    this.editable = editable;
    displayCards = new Hashtable();

    // Set up the relation names table
    Dimension d = new Dimension(0, 0);
    namesModel = new NamesTableModel();
    namesTable = new RDBITable(namesModel);
    // The names table must stay unsorted because getSelectedRelationName, getSelectedRelationNames
    // and the print code use its selected view rows directly as rows of namesModel.
    namesTable.setAutoCreateRowSorter(false); // relation names are not sorted
    namesTable.getSelectionModel().
      addListSelectionListener(new NameSelectionListener());
    namesTable.addMouseListener(new NameClickListener(this, qp));
    int focusType = editable ?
      FrameManager.WINDOW_SCHEMA : FrameManager.WINDOW_RESULTS;
    namesTable.addFocusListener(new SchemaPaneFocusListener(focusType));
    // A zero minimum size lets the split divider be dragged all the way over either side.
    namesTable.setMinimumSize(d);
    namesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    namesTable.getTableHeader().setReorderingAllowed(false);
    namesScroller = new JScrollPane(namesTable);
    namesScroller.setMinimumSize(d);
    setLeftComponent(namesScroller);

    // Cards are added under the relation name, so tuplesLayout.show can switch tables by name, and
    // a rename has to re-add the card under the new name.
    tuplesLayout = new CardLayout();
    tuplesPanel = new JPanel(tuplesLayout);
    tuplesPanel.setMinimumSize(d);
    setRightComponent(tuplesPanel);

    // The dialog is built once; its setVisible creates a fresh printer and PrinterJob each time it
    // is shown.
    sppd = new SchemaPanePrinterDialog(WinRDBI.getFrame());
  }

  public boolean getEditable() {
    return editable;
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  /**
   * Returns false, after an error message, when the name is already present; read and readCSV stop
   * loading at that point. When tuples is not null, element 0 must be a header row of "name/type"
   * strings and the rest are the tuples, so a vector of 4 elements gives a count of 3. The new
   * relation ends up selected and shown, and the pane is marked modified only when editable.
   */
  public boolean addRelation(Relation r, Vector tuples) {
    // Commits any edit in the table shown so far before tuplesTable is pointed at the new card.
    stopEditing();

    // indexOf compares names with exact, case-sensitive equality, so "Emp" and "emp" count as
    // different relations.
    if (namesModel.indexOf(r.getName()) >= 0) {
      WinRDBI.error(r.getName() + " is a duplicate relation name\n" +
                    "Please choose a unique name and re-execute the queries.");
      return false;
    }

    // The name row is added with a count of 0 first; the count is set from the tuples further
    // down.
    namesModel.addName(r.getName());

    // Set up the tuples table
    Vector columnHeaders = getColumnHeadersFromRelation(r);
    int cols = columnHeaders.size();

    // The editable flag is copied into the model now, so a later setEditable call does not change
    // the tables that already exist.
    TuplesTableModel tuplesModel = new TuplesTableModel(0, cols, this.editable);
    tuplesModel.setColumnIdentifiers(columnHeaders);

    KeyStroke tabKey = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
    KeyStroke shiftTabKey =
      KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK);
    KeyStroke ctrlEnterKey =
      KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_MASK);
    KeyStroke escapeKey =
      KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

    tuplesTable = new TuplesTable(tuplesModel);
    tuplesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    tuplesTable.getTableHeader().setReorderingAllowed(false);

    // enable sorting of tuples
    tuplesTable.setAutoCreateRowSorter(true);
    // Replaces the sorter that setAutoCreateRowSorter just made with one kept in the sorter field,
    // so comparators can be set on it per column below.
    sorter = new TableRowSorter<TableModel>(tuplesTable.getModel());
    tuplesTable.setRowSorter(sorter);

    // disable sorting by column header when the schema window is active
    if(WinRDBI.getApp().getFrameManager().isSchemaWindowActive()){
      // This is checked only when the table is created; a table added while another window is
      // active keeps header sorting.
      tuplesTable.getTableHeader().setEnabled(false);
    }

    // These bindings act while the table itself has focus; the same three, plus Escape, are bound
    // again on the text field below because focus moves into it while a cell is edited.
    tuplesTable.registerKeyboardAction(new NextCellAction(),
                                       "nextCell",
                                       tabKey,
                                       JComponent.WHEN_FOCUSED);
    tuplesTable.registerKeyboardAction(new PrevCellAction(),
                                       "prevCell",
                                       shiftTabKey,
                                       JComponent.WHEN_FOCUSED);
    tuplesTable.registerKeyboardAction(new InsertTupleAction(),
                                       "insertTuple",
                                       ctrlEnterKey,
                                       JComponent.WHEN_FOCUSED);
    tuplesTable.setFont(displayFont);
    // The editor and its text field are made on the first call only and then shared by every
    // tuples table, so the popup menu, the find code and the Escape action all work on this one
    // text field.
    if (cellEditor == null) {
      textField = new TupleTextField();
      textField.registerKeyboardAction(
        new NextCellAction(),
        "nextCell",
        tabKey,
        JComponent.WHEN_FOCUSED);
      textField.registerKeyboardAction(
        new PrevCellAction(),
        "prevCell",
        shiftTabKey,
        JComponent.WHEN_FOCUSED);
      textField.registerKeyboardAction(
        new InsertTupleAction(),
        "insertTuple",
        ctrlEnterKey,
        JComponent.WHEN_FOCUSED);
      textField.registerKeyboardAction(
        new CancelCellEditingAction(),
        "cancelCellEditing",
        escapeKey,
        JComponent.WHEN_FOCUSED);
      // Popup menu for cut, copy and paste in the cell editor
      textField.addMouseListener(new PopupListener());
      // TupleCellEditor remembers the text at the start of each edit so it can tell whether
      // stopping the edit changed anything.
      cellEditor = new TupleCellEditor(textField);
    }
    // JTable picks the editor from getColumnClass, which looks at the row 0 value: String for a
    // char column, Double for a numeric column whose first cell holds a Number.
    tuplesTable.setDefaultEditor(String.class, cellEditor);
    // Both editor registrations point at the same shared editor.
    tuplesTable.setDefaultEditor(Double.class, cellEditor);
    int focusType = editable ?
      FrameManager.WINDOW_SCHEMA : FrameManager.WINDOW_RESULTS;
    // The focus type is worked out again here from the current editable value, which can differ
    // from the one used in the constructor.
    tuplesTable.addFocusListener(new SchemaPaneFocusListener(focusType));

    JScrollPane tuplesScroller = new JScrollPane(tuplesTable);
    tuplesScroller.
      setHorizontalScrollBarPolicy(
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    tuplesScroller.
      setVerticalScrollBarPolicy(
        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    // The card is stored under the same name that is used below as the CardLayout key, so both
    // lookups agree.
    DisplayCard c = new DisplayCard(r, tuplesTable, tuplesModel, tuplesScroller);
    displayCards.put(r.getName(), c);

    // Now put the tuples in the table
    if (tuples != null) {

      int size = tuples.size();
      // Element 0 is the header row, so the tuple count is one less than the vector size.
      namesModel.setTupleCount(r.getName(), size - 1);
      Vector headers = (Vector) tuples.elementAt(0);

      Vector<String> hTypes = new Vector<String>();
      for (int h = 0; h < headers.size(); h++) {
        String header = (String) headers.elementAt(h);
        // Each header must have the form name/type; "age/numeric" splits into "age" and "numeric",
        // and parts[1] is the type.
        String[] parts = header.split("/");
        String columnType = parts[1];
        hTypes.add(columnType);

        // set sorter for every numeric column
        if(columnType.contentEquals("numeric")){
          // Comparators are keyed by model column index, so column h of the header row maps to
          // column h of the table.
          sorter.setComparator(h, new NumberCompare());
        }
      }

      for (int t = 1; t < size; t++) {
        Vector tuple = (Vector) tuples.elementAt(t);
        for (int h = 0; h < headers.size(); h++) {
          if (hTypes.elementAt(h).contentEquals("numeric")) {
            try {
              // The text of a numeric cell is parsed in the default locale and written back into
              // the same tuple vector as a Number ("42" becomes a Long, "3.5" a Double), which
              // makes getColumnClass report Double for that column. Text that does not parse is
              // left as it was and only a console line is printed.
              Number number = NumberFormat.getInstance().parse
                (String.valueOf(tuple.elementAt(h)));
              tuple.set(h, number);
            } catch (Exception e) {

              System.out.println("Error parsing number");

            }
          }
        }

        // fill internal table with the tuple
        tuplesModel.addRow(tuple);
      }
    }

    // Column widths are fitted after all the rows are in, and the divider is moved because a
    // longer name may have widened the names column.
    c.table.optimizeColumnWidths();
    setDividerPosition();

    tuplesPanel.add(tuplesScroller, r.getName());
    // The new relation is always the last names row, so this selects and shows it, which also
    // points tuplesTable at the new table.
    showRelation(namesModel.getRowCount() - 1);
    if (editable)
      setModified(true);

    // The popup menu and its handler are rebuilt on every call and replace the previous ones;
    // PopupListener reads the popup field when it shows the menu, so it always shows the latest
    // one.
    handler = new ItemHandler();

    popup = new JPopupMenu();

    menuItem = new JMenuItem("Cut");
    menuItem.addActionListener(handler);
    popup.add(menuItem);

    menuItem = new JMenuItem("Copy");
    menuItem.addActionListener(handler);
    popup.add(menuItem);

    menuItem = new JMenuItem("Paste");
    menuItem.addActionListener(handler);
    popup.add(menuItem);

    return true;
  }

  // Add a tuple to a relation that's defined in the schema.
  public void addTuple(String name, String tuple) {
    // The tuple text is split by FieldTokenizer and added as plain strings, so numeric fields are
    // not turned into Numbers here as they are in addRelation. A tokenizer error is reported and
    // no row is added.
    stopEditing();

    try {
      FieldTokenizer t = new FieldTokenizer(tuple);
      Vector v = new Vector();
      while (t.hasMoreTokens()) {
        v.addElement(t.nextToken());
      }

      DisplayCard c = (DisplayCard) displayCards.get(name);
      if (c == null) {
        WinRDBI.error("No table found corresponding to relation name");
        return;
      }
      c.model.addRow(v);
      c.table.optimizeColumnWidths();
      // The count is taken from the table's row count, so it includes the new row.
      namesModel.setTupleCount(name, c.table.getRowCount());
      setModified(true);
    } catch (FieldTokenizerException e) {
      WinRDBI.error(e.getMessage());
    }
  }

  // Append one or more tuples to the selected table
  public void appendTuples() {
    stopEditing();

    String relationName = getSelectedRelationName();
    if (relationName == null) {
      WinRDBI.error("No relation selected");
      return;
    }

    DisplayCard c = (DisplayCard) displayCards.get(relationName);
    if (c == null) {
      WinRDBI.error("No table found corresponding to relation " +
                    relationName);
      return;
    }

    // Tuples are added at the end of the list regardless of the state
    // of the current tuple table.  As many tuples are added as are
    // selected, or one tuple is added if no selection is active.
    int nRows = c.table.getSelectedRowCount();
    // With no rows selected, one blank row is still added; with three selected, three are added.
    if (nRows == 0)
      nRows = 1;
    for (int i = 0; i < nRows; i++) {
      c.model.addRow(new Vector());
    }

    // nRows is reused here for the new total row count, which becomes the shown tuple count.
    nRows = c.table.getRowCount();
    namesModel.setTupleCount(relationName, nRows);

    // Clears any selection so the old rows are no longer highlighted; with a single row the
    // selection is left as it is.
    if (nRows > 1)
      c.table.removeRowSelectionInterval(0, nRows - 1);

    JScrollBar vertical = c.scroller.getVerticalScrollBar();
    // Scrolls to the bottom so the blank rows just appended come into view.
    vertical.setValue(vertical.getMaximum());
    validate();
    setModified(true);
  }

  /**
   * Check table for null values.
   *
   * @return a Vector that contains the name of each relation that has
   * null values in it.
   */
  public Vector checkTables() {
    // Commits a pending edit first, so a value typed but not yet confirmed is checked like any
    // other.
    stopEditing();

    Vector v = new Vector();
    int nRelations = namesTable.getRowCount();
    if (nRelations == 0) {
      WinRDBI.error("No relations to search");
      return v;
    }

    // Relations are visited in names order, so the returned names keep that order; a name without
    // a card is reported and skipped, and the search goes on.
    for (int ii = 0; ii < nRelations; ii++) {
      String relationName = String.valueOf(namesModel.getValueAt(ii, 0));
      DisplayCard card = (DisplayCard) displayCards.get(relationName);
      if (card == null) {
        WinRDBI.error("Internal error: can't find relation: " + relationName);
      } else {
        if (checkTable(card.table))
          v.addElement(relationName);
      }
    }

    return v;
  }

  /**
   * Ensure that the currently selected table contains no null values.
   *
   * @return true if a null was found, false otherwise.
   */
  public boolean checkTable() {
    // Looks only at the table shown last; before any relation is added tuplesTable is null.
    return checkTable(tuplesTable);
  }

  // Remove all the relation names and tables from the Schema
  public void clearAll() {
    // The names rows, the cards in the panel and the card map are cleared together because every
    // other method assumes they match. The server's schema and the modified flag are left as they
    // are.
    namesModel.removeAllElements();
    tuplesPanel.removeAll();
    displayCards.clear();
    repaint();
  }

  // Delete the currently selected relation
  public void deleteRelation() {
    // Works on the single selected relation: asks for confirmation, removes the name row, the card
    // and the map entry, then shows the relation that took its place.
    stopEditing();

    // Get the name of the relation to be deleted
    String name = getSelectedRelationName();
    if (name == null) {
      WinRDBI.error("No relation selected");
      return;
    }

    // Confirm the delete operation with the user
    int rc = RDBIOptionPane.showConfirmDialog(WinRDBI.getFrame(),
                                        "Are you sure you want to delete " +
                                        "the selected relation?",
                                        "Confirm Relation Delete",
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.WARNING_MESSAGE);
    // Any answer other than No or closing the dialog goes ahead with the delete.
    if (rc == JOptionPane.NO_OPTION || rc == JOptionPane.CLOSED_OPTION)
      return;

    // Remove the relation from the list of names and the JPanel
    // containing each table of tuples
    int nameIndex = namesModel.indexOf(name);
    // The name row goes first, then the card is taken out of the panel and the map, so all three
    // stay in step.
    namesModel.removeRow(nameIndex);
    DisplayCard c = (DisplayCard) displayCards.get(name);
    tuplesPanel.remove(c.scroller);
    displayCards.remove(name);

    // Make sure the indices are valid
    if (nameIndex >= namesModel.getRowCount())
      nameIndex = namesModel.getRowCount() - 1;

    // After deleting row 2 of 3, index 2 is clamped to 1 and the new last relation is shown;
    // deleting the only relation leaves -1, so only the panel layout is refreshed.
    if (nameIndex >= 0) {
      showRelation(nameIndex);
    } else {
      tuplesPanel.validate(); // notify layout manager of card deletion
    }

    setModified(true);
  }

  // Delete the selected relation(s)
  public void deleteRelations() {
    // Like deleteRelation but for every selected name; getSelectedRelationNames returns null when
    // nothing is selected.
    stopEditing();

    // Get the names of the relations to be deleted
    String[] names = getSelectedRelationNames();
    if (names == null) {
      WinRDBI.error("No relation selected");
      return;
    }

    // Confirm the delete operation with the user
    int rc = RDBIOptionPane.showConfirmDialog(WinRDBI.getFrame(),
                                              "Are you sure you want to " +
                                              "delete the selected " +
                                              "relation(s)?",
                                              "Confirm Relation " +
                                              "Delete",
                                              JOptionPane.YES_NO_OPTION,
                                              JOptionPane.WARNING_MESSAGE);
    if (rc == JOptionPane.NO_OPTION || rc == JOptionPane.CLOSED_OPTION)
      return;

    // Remove the relations from the list of names and the JPanel
    // containing each table of tuples
    for (int i = 0; i < names.length; i++) {
      // Each row index is looked up again by name because every removal moves the rows after it
      // up.
      int nameIndex = namesModel.indexOf(names[i]);
      namesModel.removeRow(nameIndex);
      DisplayCard c = (DisplayCard) displayCards.get(names[i]);
      tuplesPanel.remove(c.scroller);
      displayCards.remove(names[i]);
    }

    // Make sure the indices are valid
    int lastIndex = names.length - 1;
    // The relation shown afterwards is the one at index names.length - 1, clamped to the rows
    // left: deleting 2 of 5 shows row 1, deleting all of them only refreshes the panel.
    if (lastIndex >= namesModel.getRowCount())
      lastIndex = namesModel.getRowCount() - 1;

    if (lastIndex >= 0) {
      showRelation(lastIndex);
    } else {
      tuplesPanel.validate(); // notify layout manager of card deletion
    }

    setModified(true);
  }

  // Delete the selected tuples from the currently selected table
  public void deleteTuples() {
    // Removes the selected rows of the selected relation after confirmation, then updates the
    // tuple count and marks the pane modified.
    stopEditing();

    String relationName = getSelectedRelationName();
    if (relationName == null) {
      WinRDBI.error("No relation selected");
      return;
    }

    DisplayCard c = (DisplayCard) displayCards.get(relationName);
    if (c == null) {
      WinRDBI.error("No table found corresponding to relation " +
                    relationName);
      return;
    }

    // Confirm the delete operation with the user
    int rc = RDBIOptionPane.showConfirmDialog(WinRDBI.getFrame(),
                                        "Are you sure you want to delete " +
                                        "the selected tuple(s)?",
                                        "Confirm Tuple Delete",
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.WARNING_MESSAGE);
    if (rc == JOptionPane.NO_OPTION || rc == JOptionPane.CLOSED_OPTION)
      return;

    // The selection is read only after the confirmation; an empty selection ends the call without
    // changes.
    int[] indices = c.table.getSelectedRows();
    if (indices == null || indices.length <= 0)
      return;

    // Delete the selected rows (start with last so rows don't shift
    // until after row deletion).
    Arrays.sort(indices);
    // Rows are removed from the highest index down, as the existing comment says: for selected
    // rows 2 and 5, row 5 goes first so row 2 still points at the same tuple.
    for (int i = indices.length - 1; i >= 0; i--) {
      c.model.removeRow(indices[i]);
    }
    int nRows = c.table.getRowCount();
    // Clears the selection left on the remaining rows; with a single row left it stays.
    if (nRows > 1)
      c.table.removeRowSelectionInterval(0, nRows - 1);

    namesModel.setTupleCount(relationName, nRows);
    setModified(true);
  }

  /**
   * Searches for findText as a plain substring, starting at the selected relation and its selected
   * cell and going row by row, left to right, through that relation and then the ones after it in
   * names order; it does not wrap to the top. On a hit the relation is shown, the cell scrolled
   * into view, selected and put into edit mode with the match highlighted, and true is returned;
   * otherwise false.
   */
  public boolean find(String findText, boolean next) {
    stopEditing();

    int nRelations = namesTable.getRowCount();
    if (nRelations == 0) {
      WinRDBI.error("No relations to search");
      return false;
    }

    // Without a selected relation the search begins at the first relation.
    int start = namesTable.getSelectedRow();
    if (start == -1)
      start = 0;

    for (int ii = start; ii < nRelations; ii++) {
      String relationName = String.valueOf(namesModel.getValueAt(ii, 0));
      DisplayCard card = (DisplayCard) displayCards.get(relationName);
      if (card == null) {
        WinRDBI.error("Internal error: can't find relation: " + relationName);
        continue;
      }

      int nRows = card.table.getRowCount();
      int nCols = card.table.getColumnCount();

      int rStart = 0;
      int cStart = 0;
      // Only the starting relation begins at the selected cell; every later relation begins at row
      // 0, column 0.
      if (ii == start) {
        rStart = card.table.getSelectedRow();
        if (rStart == -1)
          rStart = 0;
        cStart = card.table.getSelectedColumn();
        if (cStart == -1)
          cStart = 0;

        // If the method is called with next, make sure the current
        // cell is not included in the search
        if (next) {
          // With next, the start steps past the current cell: in a 3-column table with cell (1, 2)
          // selected, cStart becomes 3, which wraps to column 0 of row 2.
          if (++cStart >= nCols) {
            cStart = 0;
            if (++rStart >= nRows) {
              // If that step runs past the last row, the rest of this relation is skipped.
              continue; // the current cell is the last tuple part in
                        // the last tuple of the current relation so
                        // go to the next relation to continue the search
            }
          }
        }
      }
      for (int rr = rStart; rr < nRows; rr++) {
        for (int cc = cStart; cc < nCols; cc++) {
          // A null cell becomes the text "null" here, so searching for "null" finds empty cells.
          String text = "" + card.table.getValueAt(rr, cc);
          int pos = text.indexOf(findText);
          if (pos >= 0) {
            showRelation(ii);
            Rectangle rect = card.table.getCellRect(rr, cc, true);
            card.table.scrollRectToVisible(rect);
            card.table.setRowSelectionInterval(rr, rr);
            card.table.setColumnSelectionInterval(cc, cc);

            // Put the cell in edit mode, get the editor component,
            // and move the caret to the matching text
            card.table.editCellAt(rr, cc);
            // Asking the shared editor for its component loads the text into the one
            // TupleTextField and returns it; findField keeps that field so replace can change the
            // highlighted text.
            findField = (TupleTextField)
              cellEditor.getTableCellEditorComponent(card.table,
                                                     text, true, rr, cc);
            // setCaretPosition and then moveCaretPosition select the matching span, from pos to
            // pos plus the length of findText.
            findField.setCaretPosition(pos);
            findField.moveCaretPosition(pos + findText.length());

            return true;
          }
        }
        // Only the first row searched starts at cStart; every later row starts at column 0.
        cStart = 0;
      }
    }

    return false;
  }

  public Relation getRelationDefinition(String name) {
    // Returns null for a name that has no card, without showing an error.
    DisplayCard c = (DisplayCard) displayCards.get(name);
    return c == null ? null : c.relation;
  }

  // Return the name of the selected relation
  public String getSelectedRelationName() {
    // namesTable has no row sorter, so its selected view row is also the row in namesModel. With
    // none selected the callers get null.
    int row = namesTable.getSelectedRow();
    // A null cell in column 0 would come back as the text "null", since String.valueOf is used.
    return row < 0 ? null : String.valueOf(namesModel.getValueAt(row, 0));
  }

  // Return the name or names of the selected relations
  public String[] getSelectedRelationNames() {
    // Returns null rather than an empty array when no row is selected; the callers test for null.
    int[] indices = namesTable.getSelectedRows();
    int nRows = namesTable.getSelectedRowCount();
    String[] names = null;
    if (nRows > 0) {
      names = new String[nRows];
      for (int i = 0; i < nRows; i++) {
        names[i] = String.valueOf(namesModel.getValueAt(indices[i], 0));
      }
      return names;
    } else {
      return names;
    }
  }

  /**
   * Returns the table of the selected relation, or null after an error message when nothing is
   * selected or no card matches the name.
   */
  public TuplesTable getSelectedTable() {
    String relationName = getSelectedRelationName();
    if (relationName == null) {
      WinRDBI.error("No relation selected");
      return null;
    }

    DisplayCard c = (DisplayCard) displayCards.get(relationName);
    if (c == null) {
      WinRDBI.error("No table found corresponding to relation " +
                    relationName);
      return null;
    }
    return (c.table);
  }

  /**
   * Joins the values of the selected row with commas and no spaces, so a row holding 1 and 'Ann'
   * gives "1,'Ann'"; a null cell gives "null". On errors the result is the empty string.
   */
  public String getSelectedTuple() {
    String relationName = getSelectedRelationName();
    if (relationName == null) {
      WinRDBI.error("No relation selected");
      return "";
    }

    DisplayCard c = (DisplayCard) displayCards.get(relationName);
    if (c == null) {
      WinRDBI.error("No table found corresponding to relation " +
                    relationName);
      return "";
    }

    int row = c.table.getSelectedRow();
    int numCols = c.model.getColumnCount();

    String tuple = "";

    for (int col = 0; col < numCols; col++) {
      if (col > 0)
        tuple += ",";
      // Values are read from the model in its own column order.
      tuple += String.valueOf(c.model.getValueAt(row, col));
    }

    return (tuple);
  }

  /**
   * The table of the card shown last; null until the first relation is added.
   */
  public TuplesTable getTable() {
    return tuplesTable;
  }

  public TuplesTable getTable(String name) {
    DisplayCard c = (DisplayCard) displayCards.get(name);
    if (c == null) {
      WinRDBI.error("No table found corresponding to relation " + name);
      return null;
    } else {
      return c.table;
    }
  }

  /**
   * True when a names row holds exactly this name.
   */
  public boolean inSchema(String name) {
    if (namesModel.indexOf(name) >= 0) {
      return true;
    } else {
      return false;
    }
  }

  // Insert tuples into the currently selected table.  The tuples are
  // inserted at the index of the first selected tuple.
  public void insertTuples() {
    // Adds as many blank rows as there are selected rows, all inserted at the first selected
    // index, so selecting rows 3 and 5 puts two blank rows at 3 and 4 and pushes the old rows
    // down.
    stopEditing();

    String relationName = getSelectedRelationName();
    if (relationName == null) {
      WinRDBI.error("No relation selected");
      return;
    }

    DisplayCard c = (DisplayCard) displayCards.get(relationName);
    if (c == null) {
      WinRDBI.error("No table found corresponding to relation " +
                    relationName);
      return;
    }

    int[] indices = c.table.getSelectedRows();
    if (indices == null || indices.length <= 0) {
      // With no selection this falls through to appendTuples, which adds the blank row at the end.
      appendTuples();
      return;
    }

    Arrays.sort(indices);
    int insertAt = indices[0];
    for (int i = 0; i < indices.length; i++) {
      c.model.insertRow(insertAt, new Vector());
    }

    namesModel.setTupleCount(relationName, c.table.getRowCount());
    setModified(true);
  }

  public void print() {
    // Shows the print dialog with the current file name; only when the user confirms is a Book
    // built with the page count the printer computes for the chosen format, and the job printed.
    // Printer errors are shown as a message.
    stopEditing();

    sppd.setFilename(getFilename());
    if (sppd.showDialog()) {
      SchemaPanePrinter spp = sppd.getPrinter();
      PageFormat pf = sppd.getPageFormat();
      Book book = new Book();
      book.append(spp, pf, spp.calculatePageCount(pf));

      PrinterJob job = sppd.getJob();
      job.setPageable(book);
      try {
        job.print();
      } catch (PrinterException ex) {
        WinRDBI.error("Printer error: " + ex);
      }
    }
  }

  /**
   * Read a JDBC data source and create a Relation and Tuples for each
   * table included in the data source.
   *
   * @param jdbcDriver the driver class name
   * @param jdbcDataSource the data source
   * @param jdbcUserID the user id
   * @param jdbcPassword the password
   */
 public void importJDBCDataSource(String jdbcDriver,
                                  String jdbcDataSource,
                                  String jdbcUserID,
                                  String jdbcPassword) {
    // Loads the schema through the server, names the pane after the data source, then adds each
    // relation; it stops at the first relation addRelation rejects. An RDBIException is shown as a
    // message; any other exception is shown and the frame is closed through the frame manager.
    try {

      stopEditing();
      rs.loadJDBCSchema(this, jdbcDriver, jdbcDataSource,
                        jdbcUserID, jdbcPassword);
      setJDBCFilename(jdbcDataSource);

      Vector tables = rs.getRelationNames();
      for (int i = 0; i < tables.size(); i++) {
        String table = String.valueOf(tables.elementAt(i));
        Relation r = rs.getRelationDefinition(table);
        Vector tuples = rs.getTuples(table);
        if (!addRelation(r, tuples)) {
          System.out.println("Error adding a relation during JDBC import");
          break;
        }
      }
      // Update the edited flag cause this isn't an write() operation, and
      // we are not editing a file.
      setModified(false);

      // Show the first relation
      showRelation(0);
    } catch (RDBIException e) {
        WinRDBI.error(e.getMessage());

    }catch(Exception e) {
              //closes the DB session even if throws an exception.
               WinRDBI.error(e.toString());
               WinRDBI.getApp().getFrameManager().closeFrame();
        }
  }

  // Read a CSV file and create a Relation and Tuples for each schema found
  public void readCSV(String fileName) {
    // Loads a file through the server only when its last three characters, lowercased, are "csv"
    // ("Data.CSV" qualifies); then every relation the server reports is added, and the first is
    // shown if there is any.
    stopEditing();

    try {
      String ext = fileName.toLowerCase().substring(fileName.length() - 3);
      if (ext.equals("csv"))
        rs.loadCSV(fileName, true);

      setFilename(fileName);
      Vector names = rs.getRelationNames();
      for (int i = 0; i < names.size(); i++) {
        String name = String.valueOf(names.elementAt(i));
        Relation r = rs.getRelationDefinition(name);
        Vector tuples = rs.getTuples(name);
        if (!addRelation(r, tuples))
          break;
      }
      // Cleared after the loop because each addRelation call set it.
      setModified(false);

      if (names.size() > 0)
        showRelation(0);
    } catch (RDBIException e) {
      WinRDBI.error(e.getMessage());
    }
  }

  // Read a schema file and create a Relation and Tuples for each schema found
  public void read(String fileName) {
    // Picks the loader by the last three characters of the name, lowercased: "rdb" loads a schema
    // file, "csv" a CSV file, and any other ending a DTD-based file. The relations are then added
    // in the order the server returns them.
    stopEditing();

    try {
      String ext = fileName.toLowerCase().substring(fileName.length() - 3);
      if (ext.equals("rdb"))
        rs.loadSchema(fileName);
      else if (ext.equals("csv"))
        rs.loadCSV(fileName, true);
      else
        rs.loadDTD(fileName);

      setFilename(fileName);
      Vector names = rs.getRelationNames();
      for (int i = 0; i < names.size(); i++) {
        String name = String.valueOf(names.elementAt(i));
        Relation r = rs.getRelationDefinition(name);
        Vector tuples = rs.getTuples(name);
        if (!addRelation(r, tuples))
          break;
      }
      setModified(false);

      // Only shown when at least one relation was loaded, since showRelation needs a valid row.
      if (names.size() > 0)
        showRelation(0);
    } catch (RDBIException e) {
      WinRDBI.error(e.getMessage());
    }
  }

  // Replace the text selected by the last find with replacementText. The cell that find left
  // being edited stays so, and the next find or stopEditing takes in the new text.
  public void replace(String replacementText) {
    // Only the editable pane allows replacing text.
    if (!editable) {
      WinRDBI.message("This table is not editable");
      return;
    }

    int row = tuplesTable.getEditingRow();
    int col = tuplesTable.getEditingColumn();
    if (row == -1 || col == -1)
      WinRDBI.error("Not editing any cell");

    // findField is null until find hits; the replacement goes in only when text is still selected
    // in the field.
    if (findField == null) {
      WinRDBI.error("No search active");
    } else if (findField.getSelectionStart() == findField.getSelectionEnd()) {
      WinRDBI.error("No text in cell is selected");
    } else {
      findField.replaceSelection(replacementText);
    }
    // Cleared in every case, so each find allows at most one replace.
    findField = null;
  }

  // Reset the internal representation of the schema based on the
  // contents of the visual presentation.
  public void resetSchema() {
    // Clears the server's schema, then recreates each relation in names order and adds every row
    // of its model, in model order rather than the sorted view order. Numeric cells go in as the
    // Numbers addRelation or the editor stored. Any RDBIException stops the rebuild and is shown.
    stopEditing();

    try {
      rs.clearSchema();
      int nRows = namesModel.getRowCount();
      for (int i = 0; i < nRows; i++) {
        String relationName = String.valueOf(namesModel.getValueAt(i, 0));
        DisplayCard c = (DisplayCard) displayCards.get(relationName);
        if (c != null) {
          rs.createRelation(c.relation);
          Vector tuples = c.model.getDataVector();
          for (int j = 0; j < tuples.size(); j++) {
            rs.addTuple(c.relation.getName(), (Vector) tuples.elementAt(j));
          }
        } else {
          WinRDBI.error("Internal error: can't find relation: " +
                        relationName);
        }
      }
    } catch (RDBIException e) {
      WinRDBI.error(e.getMessage());
    }
  }

  /**
   * With flag set, the relation and tuple editing actions follow editable while copyRelation
   * follows its opposite, so a schema pane allows editing and a results pane allows copying;
   * saveQueryResults is on only for query results. With flag clear, every listed action is turned
   * off, including editRelation, which the names selection listener turns on again.
   */
  public void setActionsEnabled(boolean flag, boolean isQueryResults) {
    if (flag) {
      if (isQueryResults)
        WinRDBI.setActionEnabled("saveQueryResults", true);
      else
        WinRDBI.setActionEnabled("saveQueryResults", false);
      WinRDBI.setActionEnabled("addRelation", editable);
      WinRDBI.setActionEnabled("copyRelation", !editable);
      WinRDBI.setActionEnabled("deleteRelation", editable);
      WinRDBI.setActionEnabled("checkKeys", editable);
      WinRDBI.setActionEnabled("addTuple", editable);
      WinRDBI.setActionEnabled("deleteTuple", editable);
      WinRDBI.setActionEnabled("insertTuple", editable);
    } else {
      WinRDBI.setActionEnabled("addRelation", false);
      WinRDBI.setActionEnabled("copyRelation", false);
      WinRDBI.setActionEnabled("deleteRelation", false);
      WinRDBI.setActionEnabled("checkKeys", false);
      WinRDBI.setActionEnabled("editRelation", false);
      WinRDBI.setActionEnabled("addTuple", false);
      WinRDBI.setActionEnabled("deleteTuple", false);
      WinRDBI.setActionEnabled("insertTuple", false);
    }
  }

  public void setDividerPosition() {
    namesTable.optimizeColumnWidths();
    // The divider sits just right of the names table: a 150-pixel table with a visible 17-pixel
    // scrollbar and an 8-pixel divider puts it at 150 + 17 + 4 = 171.
    int width = namesTable.getPreferredSize().width;
    JScrollBar sb = namesScroller.getVerticalScrollBar();
    if (sb != null && sb.isVisible())
      width += sb.getWidth();
    setDividerLocation(width + (getDividerSize() / 2));
  }

  public void showRelation(int index) {
    // index must be a valid names row, or the selection call throws. Selecting triggers
    // NameSelectionListener, but re-selecting the row that is already selected fires no event, so
    // showTable is also called directly.
    namesTable.setRowSelectionInterval(index, index);
    showTable(index);
  }

  public void stopEditing() {
    if (tuplesTable != null && tuplesTable.isEditing()) {
      // Commits the edit in the shown table, by whichever editor it uses, so model reads see the
      // typed value. tuplesTable is null until a relation is added.
      tuplesTable.getCellEditor().stopCellEditing();
    }
  }

  // The relation with oldName has been updated.  Update it in the schema.
  public void updateRelationDefinition(String oldName, Relation r) {
    // Update the representation of the relation
    DisplayCard c = (DisplayCard) displayCards.get(oldName);
    // The card is looked up by the old name, while the error message shows the new one.
    if (c == null) {
      WinRDBI.error("Can't find a relation named '" + r.getName() + "'");
    } else {
      Vector columnHeaders = getColumnHeadersFromRelation(r);
      int index = namesModel.indexOf(oldName);

      // The new headers replace the column identifiers; the existing cell values stay in place by
      // column position.
      c.model.setColumnIdentifiers(columnHeaders);
      c.relation = r;

      // Update the name in the table (selector) and the card
      String newName = r.getName();
      // On a rename, the names row, the map key and the CardLayout card all move to the new name;
      // the card has to be removed and added again because CardLayout keys it by the string it was
      // added with.
      if (!oldName.equals(newName)) {
        namesModel.setValueAt(newName, index, 0);
        displayCards.remove(oldName);
        displayCards.put(newName, c);
        tuplesPanel.remove(c.scroller);
        tuplesPanel.add(c.scroller, newName);
      }

      c.table.optimizeColumnWidths();
      showRelation(index);
      setModified(true);
    }
  }

  /**
   * Refuses to save while any cell is null or empty, listing the relations concerned. Otherwise
   * the format follows the file name's ending: ".csv" writes one file per relation, ".xml" writes
   * one document with an internal DTD, and anything else writes the .rdb text format. IO errors
   * are shown as messages, and the modified flag is cleared only after a completed write.
   */
  public void write() {
    stopEditing();

    // Determine if there are any fields with null values.  If so,
    // warn the user and don't proceed with the write
    Vector v = checkTables();
    // checkTables has already called stopEditing, so the check sees the values just typed.
    if (v.size() > 0) {
      StringBuffer msg = new StringBuffer();
      msg.append("There are fields in one or more relations with ");
      msg.append("null values.\n");
      msg.append("The relation(s) containing nulls are:\n\n");
      for (int ii = 0; ii < v.size(); ii++) {
        String name = (String) v.elementAt(ii);
        msg.append(name + "\n");
      }
      msg.append("\nAppropriate values must be entered into these ");
      msg.append("fields before the database can be saved.");
      WinRDBI.error(msg.toString());
      return;
    }

    // Update the schema in the internal representation and write
    // relations to file
    try {
      // endsWith is case-sensitive, so a name ending in ".XML" or ".CSV" is written in the .rdb
      // format.
      if (getFilename().endsWith(".xml") || getFilename().endsWith(".csv")) {

        // Working with a .csv file
        if (getFilename().endsWith(".csv")) {
          int nRows = namesModel.getRowCount();
          for (int i = 0; i < nRows; i++) {
            String relationName = (String) namesModel.getValueAt(i, 0);

            // Rename the csv file
            String fn = getFilename();
            // The relation name goes before the extension: "db.csv" with relation emp becomes
            // "db_emp.csv".
            String newFilename = fn.substring(0, fn.lastIndexOf(".")) +
                                 '_' + relationName +
                                 fn.substring(fn.lastIndexOf("."));

            FileWriter fw = new FileWriter(newFilename);

            DisplayCard c = (DisplayCard) displayCards.get(relationName);
            if (c != null) {

              // Write the attributes to the first line of the csv file
              String line = c.relation.getAttributes() + "\n";
              // The first line holds the relation's attribute text, then each tuple follows as one
              // comma-joined line.
              fw.write(line);

              // Write the text for the attributes to other lines of the csv file
              Vector tuples = c.model.getDataVector();
              for (int j = 0; j < tuples.size(); j++) {
                Vector tuple = (Vector) tuples.elementAt(j);
                line = "";
                for (int k = 0; k < tuple.size(); k++) {
                  if (k > 0)
                    line += ",";

                  line += String.valueOf(tuple.elementAt(k));
                }
                line += "\n";
                fw.write(line);
              }

              // Close the csv file
              fw.close();

            // No csv file to write
            } else {
              WinRDBI.error("Internal error: can't find relation: " +
                                          relationName);
            }
          }
          setModified(false);

        // Working with a .xml file
        } else {
          // The XML is built as a DOM with one element per relation holding one <name>_rec element
          // per tuple, written to the temporary file XMLNoDTD.xml in the working directory, then
          // copied into the target file with the DTD inserted after the first line, and the
          // temporary file is deleted.
          DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

          try{
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom = db.newDocument();

            Element rootEle = dom.createElement("database");
            rootEle.setAttribute("URL", getFilename());
            dom.appendChild(rootEle);

            int nRows = namesModel.getRowCount();
            // Start a fresh DTD for this file
            DTD = "";
            // The DTD field is reset just above and then filled by the GetDB... methods while the
            // DOM is built, so the DTD matches this write only.
            GetDBElement();

            for ( int i = 0; i < nRows; i++ ) {
              String relationName = (String) namesModel.getValueAt(i, 0);
              DisplayCard c = (DisplayCard) displayCards.get(relationName);
              if(c == null){

                // Error
                WinRDBI.error("Internal error: can't find relation: " +
                                              relationName);

              } else if (c.model.getDataVector().size() == 0) {

                // Empty relation
              } else {

                Element table = dom.createElement(c.relation.getName());
                // The table's element and key declarations, and the declaration of its tuple
                // element, go into the DTD once per relation.
                GetDBTableElement(c.relation.getName(), c.relation.getKey());
                GetDBTupleElement(c.relation.getName(), c.relation.getAttributes());

                Vector tuples = c.model.getDataVector();
                for ( int j = 0; j < tuples.size(); j++ ) {
                  Element table_rec = dom.createElement(c.relation.getName() + "_rec");
                  Vector tuple = (Vector)tuples.elementAt(j);
                  for (int k = 0; k < tuple.size(); k++)
                  {
                    // Each field's element is named after its attribute name without the "/type"
                    // part, taken by position k.
                    String attribute = getAttribute(getAttributeList(c.relation.getAttributes()),k);
                    Element tableAttribute = dom.createElement(attribute);
                    if(j == 0 && k == 0){
                      // Attribute declarations are added once per relation, while handling the
                      // first field of the first tuple.
                      GetDBAttributeElement(c.relation.getAttributes());
                    }
                    String attributeValue = String.valueOf(tuple.elementAt(k));
                    // Single quotes become spaces and the result is trimmed, so the char value
                    // 'Ann' is stored as Ann inside a CDATA section.
                    attributeValue = attributeValue.replace('\'', ' ');
                    tableAttribute.appendChild(dom.createCDATASection(attributeValue.trim()));
                    table_rec.appendChild(tableAttribute);
                  }
                  table.appendChild(table_rec);
                }
                rootEle.appendChild(table);
              }
            }

            try {
              Transformer tr = TransformerFactory.newInstance().newTransformer();
              tr.setOutputProperty(OutputKeys.INDENT, "yes");
              tr.setOutputProperty(OutputKeys.METHOD, "xml");
              tr.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
              // This property sets the indent width for the JDK's built-in transformer, on top of
              // INDENT.
              tr.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
              FileOutputStream tempfile = new FileOutputStream("XMLNoDTD.xml");
              tr.transform(new DOMSource(dom), new StreamResult(tempfile));
              tempfile.close();
            } catch(Exception e){
              WinRDBI.error(e.getMessage());
              return;
            }

            // Internal DTD
            FileWriter fwWithDTD = new FileWriter(getFilename());
            LineNumberReader lnr = new LineNumberReader(new
                                                        FileReader("XMLNoDTD.xml"));
            String line = null;
            int lineNumber = 1;
            while (( line = lnr.readLine()) != null){
              if( lineNumber == 1 ){
                // An empty encoding attribute, if present, is cut from the declaration and the
                // declaration closed with "?>".
                int pos = line.indexOf("encoding=\"\"");
                if(pos != -1){
                  line = line.substring(0,pos) + "?>\r\n";
                }
                fwWithDTD.write(line+"\n");
                fwWithDTD.write(GenerateInternalDTD());
              } else{
                // Lines after the first are written with CRLF endings.
                fwWithDTD.write(line);
                fwWithDTD.write("\r\n");
              }
              lineNumber++;
            }
            lnr.close();
            fwWithDTD.close();
            File temp = new File("XMLNoDTD.xml");
            temp.delete();
            setModified(false);

          } catch( Exception e ){
            WinRDBI.error(e.getMessage());
          }
        }
      } else {

        // Working with a .rdb file
        FileWriter fw = new FileWriter(getFilename());

        int nRows = namesModel.getRowCount();
        for (int i = 0; i < nRows; i++) {
          String relationName = (String) namesModel.getValueAt(i, 0);
          DisplayCard c = (DisplayCard) displayCards.get(relationName);
          if (c != null) {
            // Each relation starts with a header line "@name(attributes):key", is followed by one
            // comma-joined line per tuple, and ends with a blank line.
            String line =
              "@" + c.relation.getName() +
              "(" +
              c.relation.getAttributes() +
              "):" +
              c.relation.getKey() +
              "\n";
            fw.write(line);
            Vector attributes = c.relation.getAttributeList();

            Vector tuples = c.model.getDataVector();

            for (int j = 0; j < tuples.size(); j++) {
              Vector tuple = (Vector) tuples.elementAt(j);
              line = "";
              for (int k = 0; k < tuple.size(); k++) {
                if (k > 0)
                  line += ",";

                // If the current attribute is a numeric, take out decimal places if it's an integer value.
                if (String.valueOf(attributes.elementAt(k)).indexOf("/numeric")> 0) {
                    // A whole numeric value is written without its fraction: "3.0" becomes "3",
                    // while "3.5" is written unchanged.
                    String value = String.valueOf(tuple.elementAt(k));
                    try {
                      double d = Double.parseDouble(value);
                      if ((d % 1) == 0){
                          // BigDecimal keeps large whole values exact, where the double would
                          // round them.
                          value = new java.math.BigDecimal(value).toBigInteger().toString();
                      }
                    } catch (NumberFormatException e) {
                      // text that is no number is written as it stands
                    }
                    line += value;
                }
                // Indexed element isn't a numeric value.
                else {
                  line += String.valueOf(tuple.elementAt(k));
                }
              }
              line += "\n";
              fw.write(line);
            }
            fw.write("\n");
          } else {
            WinRDBI.error("Internal error: can't find relation: " +
                                        relationName);
          }
        }

        fw.close();
        setModified(false);
      }
    } catch (IOException e) {
      WinRDBI.error(e.getMessage());
    }
  }

  /**
   * The new font is stored for tables added later, applied to every existing tuples table in names
   * order and to the names table, and each table's row heights and column widths are fitted to it.
   */
  public void setDisplayFont(Font f) {

    displayFont = f;
    for (int i = 0; i < namesTable.getRowCount(); i++) {
      DisplayCard c = (DisplayCard) displayCards.get(namesTable.getValueAt(i, 0));
      c.table.setFont(displayFont);
      resizeTable(c.table);
    }

    if (namesTable != null) {
      namesTable.setFont(displayFont);
    }

    resizeTable(namesTable);
  }

  /**
   * Asks each cell's renderer for its preferred size and sets the column's preferred width to the
   * widest cell plus one pixel. Row heights are set only while walking column 0, each to the
   * tallest cell seen so far in that column, so heights 14, 16, 14 give rows of 14, 16 and 16.
   */
  private void resizeTable(RDBITable table) {
    double maxHeight = 0.0;
    boolean rowSetFlag = false; // row height must only be set once
    for (int c = 0; c < table.getColumnCount(); c++) {
      double maxWidth = 0.0;
      for (int r = 0; r < table.getRowCount(); r++) {
        TableCellRenderer rend = table.getCellRenderer(r, c);
        Object value = table.getValueAt(r, c);
        Component tablecell = rend.
          getTableCellRendererComponent(table,
                                        value,
                                        false,
                                        false,
                                        r,
                                        c);
        maxHeight =
          Math.max(maxHeight, tablecell.getPreferredSize().getHeight());
        maxWidth =
          Math.max(maxWidth, tablecell.getPreferredSize().getWidth());

        // row height is only set while walking the first column
        if (!rowSetFlag) {
          table.setRowHeight(r, (int)maxHeight);
        }
      }

      table.getColumnModel().
        getColumn(c).
        setPreferredWidth((int)maxWidth + 1); // pixel padding

      rowSetFlag = true; // prevent row height from being set again
    }
  }

  String GenerateInternalDTD(){
    // Wraps the declarations gathered in DTD into the DOCTYPE block that write inserts after the
    // XML declaration.
    return "<!DOCTYPE database [\r\n" + DTD + "]>" + "\r\n";
  }

  void GetDBElement(){
    // Lists every names row as a child of database: relations emp and dept give "<!ELEMENT
    // database (emp,dept)>", followed by the URL attribute declaration.
    String DBElement = "<!ELEMENT database (";
    int nRows = namesModel.getRowCount();
    for (int i = 0; i < nRows; i++) {
      DBElement += (String) namesModel.getValueAt(i, 0);
      if ( i+1 < nRows)
        DBElement +=",";
      else
        DBElement += ")>";
    }
    DTD += DBElement + "\r\n";
    GetDBElementAttlist();
  }

  void GetDBElementAttlist(){
    // The URL attribute matches the one write sets on the root element.
    String DBElementAttlist = "\t<!ATTLIST database URL CDATA #REQUIRED>";
    DTD += DBElementAttlist + "\r\n";
  }

  void GetDBTableElement(String tablename, String tablekey){
    // For table emp this declares "<!ELEMENT emp (emp_rec)*>", then fixes its KEY attribute to the
    // relation's key text.
    String DBTableElement = "\t<!ELEMENT " + tablename + " (" + tablename + "_rec)*>";
    DTD += DBTableElement + "\r\n";
    GetDBTableElementAttlist(tablename, tablekey);
  }

  void GetDBTableElementAttlist(String tablename, String tablekey){
    String DBTableElementAttlist = "\t\t<!ATTLIST " + tablename + " KEY CDATA #FIXED \"" + tablekey + "\" >";
    DTD += DBTableElementAttlist + "\r\n";
  }

  void GetDBTupleElement(String tablename, String attributes){
    // Strips the "/type" part from each attribute and joins the names with commas, then swaps the
    // last comma for ")>": "id/numeric,name/char" for emp gives "<!ELEMENT emp_rec (id,name)>".
    // The null test skips the unused tail of the array from getAttributeList.
    String DBTupleElement = "\t\t<!ELEMENT " + tablename + "_rec" + " (";
    String[] attrList = getAttributeList(attributes);
    for ( int i = 0; i < attrList.length; i++){
      if ( attrList[i] != null){
        attrList[i] = attrList[i].substring(0,attrList[i].indexOf("/"));
        DBTupleElement += attrList[i];
        DBTupleElement += ",";
      }
    }
    DBTupleElement = DBTupleElement.substring(0, DBTupleElement.length()-1) + ")>";
    DTD += DBTupleElement + "\r\n";
  }

  void GetDBAttributeElement(String attributes ){
    // Each attribute gets a PCDATA element declaration plus fixed TYPE and NAME attributes.
    String[] attrList = getAttributeList(attributes);
    for ( int i = 0; i < attrList.length; i++){
      if ( attrList[i] != null){
        String DBAttributeElement = "\t\t\t<!ELEMENT " + getAttribute(attrList,i) + " (#PCDATA)>";
        DTD += DBAttributeElement + "\r\n";
        GetDBAttributeElementAttlist(attrList[i]);
      }
    }
  }

  void GetDBAttributeElementAttlist(String attribute){
    // Splits at the first slash: "id/numeric" gives name "id" and type "numeric", both trimmed in
    // the declaration.
    String attrName = attribute.substring(0,attribute.indexOf("/")); //Grab the Name.
    String attrType = attribute.substring(attribute.indexOf("/")+1,attribute.length()); //Grab the Type.

    //Place TYPE and NAME attributes of each field.
    String DBAttributeElementAttlist = "\t\t\t\t<!ATTLIST " + attrName.trim() + " \r\n\t\t\t\tTYPE CDATA #FIXED \"" + attrType.trim() + "\"" + " \r\n\t\t\t\tNAME CDATA #FIXED \"" + attrName.trim() + "\">";
    DTD += DBAttributeElementAttlist + "\r\n";
  }

  private String getAttribute(String[] attrList,int num){
    // Returns the text before the first slash of entry num.
    return attrList[num].substring(0,attrList[num].indexOf("/"));
  }

  private String[] getAttributeList(String attrList){
    // Splits the attribute text on commas after adding one at the end, so the last entry is caught
    // too. The array is as long as the text, so the entries after the real ones are null:
    // "a/char,b/numeric" gives "a/char", "b/numeric", then nulls.
    attrList += ",";
    int bIndex = 0;
    int eIndex = -1;
    int j = 0;
    String[] attributes = new String[attrList.length()];
    for (int i = 0; i < attrList.length(); i++){
      bIndex = eIndex + 1;
      eIndex = attrList.indexOf(",",bIndex);
      if (eIndex ==-1)
        break;
      attributes[j] = attrList.substring(bIndex,eIndex);
      j++;
    }
    return attributes;
  }

  /**
   * Return true if table contains at least one null value.
   */

  private boolean checkTable(TuplesTable table) {
	  int nRows = table.getRowCount();
	  int nCols = table.getColumnCount();
	  
	  for (int rr = 0; rr < nRows; rr++) {
		  for (int cc = 0; cc < nCols; cc++) {
			  // Concatenating with "" turns a null cell into the text "null", so blank rows from
			  // appendTuples or insertTuples count as holding nulls, and so do empty strings.
			  String text = "" + table.getValueAt(rr, cc);
			  if (text == null || text.equals("null") || text.length() == 0)
				  return true;
		  }
	  }
	  return false;
  }

  private String fill(String s, int width) {

    // Pads s with spaces to width characters, so fill("ab", 5) gives "ab   "; a longer s is
    // returned unchanged.
    StringBuffer buf = new StringBuffer(s);
    for (int w = buf.length(); w < width; w++)
      buf.append(' ');
    return (buf.toString());
  }

  // Extract column headers from the relation definition
  private Vector getColumnHeadersFromRelation(Relation r) {

    // The headers are Attribute.toString values, whose "/char" and "/numeric" parts TuplesTable
    // looks for in the column names.
    Vector columnHeaders = new Vector();
    Vector<Attribute> attrList = r.getAttributeList();
    for (int i = 0; i < attrList.size(); i++) {
      Attribute a = attrList.elementAt(i);
      columnHeaders.addElement(a.toString());
    }
    return (columnHeaders);
  }

  private String line(int width) {

    // Gives a row of width equal signs, so line(3) is "===".
    StringBuffer buf = new StringBuffer();
    for (int w = 0; w < width; w++)
      buf.append('=');
    return (buf.toString());
  }

  private void showTable(int index) {
    // Scrolls the name into view, flips the card panel to that relation's card and makes its table
    // the current tuplesTable; a name without a card leaves tuplesTable null, so later calls that
    // use it must allow for that.
    if (index < namesModel.getRowCount()) {
      Rectangle rect = namesTable.getCellRect(index, 0, false);
      namesTable.scrollRectToVisible(rect);
      String name = (String) namesModel.getValueAt(index, 0);
      tuplesLayout.show(tuplesPanel, name);
      tuplesPanel.validate();

      DisplayCard c = (DisplayCard) displayCards.get(name);
      if (c == null)
        tuplesTable = null;
      else
        tuplesTable = c.table;
    }
  }

  /**
   * Holds the sorter of the most recently added table only; each addRelation call replaces it.
   */
  private TableRowSorter<TableModel> sorter;

  private RDBIServer rs = null;
  private boolean editable;
  private NamesTableModel namesModel;
  private RDBITable namesTable;
  private JScrollPane namesScroller;
  private JPanel tuplesPanel;
  private CardLayout tuplesLayout;
  private TuplesTable tuplesTable;
  /**
   * Maps each relation name to its DisplayCard; the keys must match namesModel column 0 and the
   * CardLayout card names.
   */
  private Hashtable displayCards;
  /**
   * Filled by the GetDB... methods during an XML write and read back by GenerateInternalDTD.
   */
  private String DTD = "";
  private TupleCellEditor cellEditor = null;
  private TupleTextField textField = null;
  /**
   * Set by a successful find and cleared by replace.
   */
  private TupleTextField findField = null;
  private JPopupMenu popup;
  private JMenuItem menuItem;
  private ItemHandler handler;
  private SchemaPanePrinterDialog sppd = null;

  /**
   * Default font given to each new tuples table until setDisplayFont changes it.
   */
  private Font displayFont = new Font("Monospaced", Font.PLAIN, 12);

  /**
   * Bundles the parts kept for one relation: its definition, its table and model, and the scroller
   * that serves as its card.
   */
  private class DisplayCard {
    public DisplayCard(Relation relation, TuplesTable table,
                       TuplesTableModel model, JScrollPane scroller) {
      this.relation = relation;
      this.table = table;
      this.model = model;
      this.scroller = scroller;
    }

    @Override
    protected void finalize() {
      relation = null;
      table = null;
      model = null;
      scroller = null;
    }

    public TuplesTable table;
    public TuplesTableModel model;
    public JScrollPane scroller;
    public Relation relation;
  };

  /**
   * The editor component used in every tuples table; its own class lets find cast the editor
   * component back to it.
   */
  private class TupleTextField extends JTextField {
    public TupleTextField() {
    }
  }

  private class TupleCellEditor extends DefaultCellEditor {
    public TupleCellEditor(JTextField x) {
      super(x);
    }

    public TupleCellEditor(JCheckBox x) {
      super(x);
    }

    public TupleCellEditor(JComboBox x) {
      super(x);
    }

    /**
     * Marks the pane modified only when the text differs from the value captured when the edit
     * began, then clears the status bar and turns off cut, copy and paste before letting the base
     * class finish.
     */
    public boolean stopCellEditing() {
      String text = (String) getCellEditorValue();
      if (!(value.equals(text)))
        SchemaPane.this.setModified(true);
      SchemaPane.this.getStatusBar().setMessage("");
      WinRDBI.enableCutCopyPaste(false);
      return super.stopCellEditing();
    }

    public void cancelCellEditing() {
      // Cancelling clears the same state as stopping, without touching the modified flag.
      SchemaPane.this.getStatusBar().setMessage("");
      WinRDBI.enableCutCopyPaste(false);
      super.cancelCellEditing();
    }

    public boolean shouldSelectCell(java.util.EventObject e) {
      // When the editor accepts the selection, the current text is saved as the starting value for
      // the comparison in stopCellEditing.
      boolean b = super.shouldSelectCell(e);
      if (b) {
        value = (String) getCellEditorValue();
        WinRDBI.enableCutCopyPaste(true);
      }
      return b;
    }

    /**
     * Starting text of the current edit.
     */
    String value = "";
  }

  private class TuplesTable extends RDBITable {
    public TuplesTable(TableModel model) {
      super(model);
    }

    /**
     * After a successful start of an edit, char columns show a quoting reminder in the status bar,
     * other columns clear it, and focus moves into the editor component so typing goes there.
     */
    public boolean editCellAt(int row, int col, java.util.EventObject e) {
      boolean b = super.editCellAt(row, col, e);
      if (b) {
        String columnName = getColumnName(col);
        if (columnName.indexOf("/char") > 0) {
          SchemaPane.this.getStatusBar()
            .setMessage("Remember to enclose char fields in single quotes (')");
        } else {
          SchemaPane.this.getStatusBar().setMessage("");
        }
        Object obj = getValueAt(row, col);
        Component c =
          getCellEditor().getTableCellEditorComponent(this, obj, true, row, col);
        if(c!=null && c instanceof JComponent){
          ((JComponent)c).requestFocus();
        }
      }
      return b;
    }

    public void editingStopped(ChangeEvent e) {
      // Take in the new value
      TableCellEditor editor = getCellEditor();
      // Replaces JTable's usual write-back: char values are wrapped in single quotes and numeric
      // ones are stored as numbers, while empty text, text that fails to parse and columns of any
      // other type leave the cell as it was. The editor is removed in every case.
      if (editor != null) {
        Object value = editor.getCellEditorValue();
        String text = String.valueOf(value);
        if(text.length() > 0){
          if (getColumnName(getEditingColumn()).indexOf("/char") > 0) {
             // Make sure there aren't any single quotes within the string.
            if (text.length() > 1) {
               // Only the characters between the first and the last are checked, so the outer
               // quotes of 'Ann' pass while O'Neil shows the error; the check only warns.
               if (text.substring(1,text.length()-1).contains("'")){
                  WinRDBI.error("Invalid use of single quotes (\')");
                }
            }

            // Add the first single-quote if not present.
            if(text.charAt(0) != '\'')
              text = ("'" + text);

            // Add the last single-quote if not present.
            if(text.charAt(text.length()-1) != '\'')
              text = (text + "'");

            // A lone quote already counts as both opening and closing, so it is doubled here into
            // an empty '' value.
            if (text.length() == 1)
              text = text + "'";
            value = text;
            // editingRow and editingColumn are view indices, and JTable.setValueAt maps them to
            // the model.
            setValueAt(value, editingRow , editingColumn);
          }
          // If column is a number, parse as double or integer
          else
          if ( getColumnName(getEditingColumn()).indexOf("/numeric") > 0) {
            // Text with a dot is stored as a Double and anything else as an Integer: "12.5"
            // becomes 12.5, "12" becomes 12, and "abc" shows an error and leaves the cell
            // unchanged.
            try {
              if( text.contains(".")){
                Double dnum = Double.parseDouble(text);
                setValueAt(dnum, editingRow, editingColumn);
              }
              else {
                Integer inum = Integer.parseInt(text);
                setValueAt(inum,editingRow,editingColumn);
              }
            }
            catch(NumberFormatException ex) {
              WinRDBI.error("Invalid number");
              text = "";
            }
          }
        }
        removeEditor();
      }
    }
  }

  private class TuplesTableModel extends DefaultTableModel {
    public TuplesTableModel(int rows, int cols, boolean editable) {
      super(rows, cols);
      this.editable = editable;
    }

    /**
     * Every cell has the same editability, fixed when the model is created.
     */
    public boolean isCellEditable(int row, int col) {
      return editable;
    }

    /**
     * Tells the TableRowSorter which implementation of
     * Comparator to use depending on the data type of the current column.
     */
    @Override
    public Class<?> getColumnClass(int index) {
      // The class is taken from the value in row 0 only, and any Number reports Double. A null
      // first cell, as in a freshly appended blank row, or no rows at all, falls back to Object.
      Class<?> classToReturn = Object.class;

      try {
        // sets Double datatype if element is an instance of Number
        classToReturn =  getValueAt(0, index) instanceof Number ? Double.class :
          getValueAt(0, index).getClass();

      // catches removed column
      } catch (NullPointerException | ArrayIndexOutOfBoundsException e) { }

      return classToReturn;
    }

    private boolean editable = false;
  }

  /**
   * A double click on a relation name, in a pane without a query pane, runs the editRelation
   * action; with a query pane it moves that editor's caret to where the relation is defined and
   * focuses the editor.
   */
  private class NameClickListener extends MouseAdapter {
    public NameClickListener(SchemaPane sp, QueryPane qp) {
      schemaPane = sp;
      queryPane = qp;
    }

    public void mouseClicked(MouseEvent e) {
      stopEditing();
      if (e.getClickCount() == 2) {
        if (queryPane == null) {
          WinRDBI app = WinRDBI.getApp();
          Action a = app.getAction("editRelation");
          if (a == null) {
            WinRDBI.error("internal error: can't find editRelationAction");
          } else {
            a.actionPerformed(null);
          }
        } else {
          String name = getSelectedRelationName();
          // -1 means the query pane has no definition for this name.
          int loc = queryPane.findRelationDefinition(name);
          if (loc == -1) {
            WinRDBI.error("Can't find definition of relation '" + name + "'");
          } else {
            queryPane.getEditor().setCaretPosition(loc);
            queryPane.getEditor().requestFocus();
          }
        }
      }
    }

    private SchemaPane schemaPane;
    private QueryPane queryPane;
  }

  private class NameSelectionListener implements ListSelectionListener {
    public NameSelectionListener() {
    }

    /**
     * Keeps editRelation enabled only while a relation is selected and flips the card panel to it.
     */
    public void valueChanged(ListSelectionEvent e) {
      // Commits the edit in the table being left before another one is shown.
      stopEditing();
      int index = namesTable.getSelectedRow();
      if (index >= 0) {
        WinRDBI.setActionEnabled("editRelation", true);
        showTable(index);
      } else {
        WinRDBI.setActionEnabled("editRelation", false);
      }
    }
  }

  /**
   * Two read-only columns, the relation name and its tuple count; no cell can be edited.
   */
  private class NamesTableModel extends DefaultTableModel {
    public NamesTableModel() {
      super(0, 2);
      setColumnIdentifiers(columnNames);
    }

    public void addName(String name) {
      // New names start with a count of 0, which addRelation and the tuple operations overwrite.
      Vector v = new Vector();
      v.addElement(name);
      v.addElement(new Integer(0));
      addRow(v);
    }

    public boolean getCellSelectionAllowed() {
      return false;
    }

    /**
     * Column 1 reports Integer, so the counts are rendered as numbers; any other index gives null.
     */
    public Class getColumnClass(int index) {
      Class cls = null;
      switch (index) {
      case 0:
        cls = String.class;
        break;
      case 1:
        cls = Integer.class;
        break;
      }
      return cls;
    }

    public int getColumnCount() {
      return columnNames.length;
    }

    public String getColumnName(int columnIndex) {
      return columnNames[columnIndex];
    }

    public boolean getColumnSelectionAllowed() {
      return false;
    }

    public boolean getRowSelectionAllowed() {
      return true;
    }

    /**
     * Return the row that contains name as its first element, or -1
     * if no such row exists.
     */
    public int indexOf(String name) {
      // Linear search by exact name; name must not be null.
      int nRows = getRowCount();
      for (int i = 0; i < nRows; i++) {
        String s = (String) getValueAt(i, 0);
        if (name.equals(s)) {
          return i;
        }
      }
      return -1;
    }

    public boolean isCellEditable(int row, int col) {
      return false;
    }

    public void removeAllElements() {
      // Drops every row at once.
      setNumRows(0);
    }

    public void setTupleCount(String name, int count) {
      int index = indexOf(name);
      // Unknown names are ignored.
      if (index >= 0)
        setValueAt(new Integer(count), index, 1);
    }

    private String[] columnNames = { "Relation Name", "# Tuples" };
  }

  /**
   * Tells the frame manager which kind of window gained focus, a schema or a results window, and
   * updates copyRelation for this pane.
   */
  private class SchemaPaneFocusListener implements FocusListener {
    public SchemaPaneFocusListener(int which) {
      this.which = which;
    }

    public void focusGained(FocusEvent e) {
      // Indicate which window has focus
      FrameManager.setActiveWindowType(which);
      // Copying relations is allowed only from a pane that is not editable.
      WinRDBI.setActionEnabled("copyRelation", !editable);
    }

    public void focusLost(FocusEvent e) {
    }

    private int which;
  }

  private class CancelCellEditingAction extends AbstractAction {
    public void actionPerformed(ActionEvent e) {
      String command = e.getActionCommand();
      if (command.equals("cancelCellEditing")) {
        // Escape works on the shared editor, so whichever table is editing drops the typed text
        // and keeps its old value.
        cellEditor.cancelCellEditing();
      }
    }
  }

  /**
   * Ctrl+Enter inserts a blank row right below the first selected row and starts editing its first
   * column; with no row selected it does nothing.
   */
  private class InsertTupleAction extends AbstractAction {
    public void actionPerformed(ActionEvent e) {

      String command = e.getActionCommand();
      if (command.equals("insertTuple")) {
        String name = getSelectedRelationName();
        DisplayCard c = (DisplayCard)displayCards.get(name);
        if (c == null)
          return;

        int[] indices = c.table.getSelectedRows();
        if (indices != null && indices.length > 0) {
          Arrays.sort(indices);
          Vector v = new Vector();
          c.model.insertRow(indices[0] + 1, v);
          c.table.editCellAt(indices[0] + 1, 0);
          // The count shown for the relation is refreshed from the new row count.
          namesModel.setTupleCount(name, c.table.getRowCount());
        }
      }
    }
  }

  /**
   * Tab commits the current edit, then moves one cell right, wrapping to column 0 of the next row:
   * in a 3-column table, editing (1, 2) goes to (2, 0). If the editor refuses to stop, or the cell
   * is the last one (which beeps), editing restarts in the same cell.
   */
  private class NextCellAction extends AbstractAction {
    public void actionPerformed(ActionEvent e) {
      String command = e.getActionCommand();
      if (command.equals("nextCell")) {
        TuplesTable tbl = SchemaPane.this.getTable();
        int maxRow = tbl.getRowCount() - 1;
        int maxCol = tbl.getColumnCount() - 1;
        TableCellEditor editor = tbl.getCellEditor();

        boolean move = true;
        int curRow = -1;
        int curCol = -1;
        if (tbl.isEditing()) {
          curRow = tbl.getEditingRow();
          curCol = tbl.getEditingColumn();
          // stopCellEditing returns false when the editor rejects its value, and then the cell
          // does not change.
          move = editor.stopCellEditing();
        } else {
          curRow = tbl.getSelectedRow();
          // With no cell selected curCol is -1, so the move below takes it to column 0 of row 0.
          curCol = tbl.getSelectedColumn();
          // With no cell selected, Tab goes to the first cell
          if (curRow < 0)
            curRow = 0;
        }

        if (move) {
          // Keep value and cell in sync each time through here
          if (curCol < maxCol) {
            ++curCol;
          } else if (curRow < maxRow) {
            ++curRow;
            curCol = 0;
          } else {
            tbl.getToolkit().beep();
          }
        }
        tbl.setRowSelectionInterval(curRow, curRow);
        tbl.setColumnSelectionInterval(curCol, curCol);
        tbl.editCellAt(curRow, curCol);
      }
    }
  }

  /**
   * Shift+Tab is the mirror of Tab: one cell left, wrapping to the last column of the previous
   * row, with a beep at cell (0, 0).
   */
  private class PrevCellAction extends AbstractAction {
    public void actionPerformed(ActionEvent e) {
      String command = e.getActionCommand();
      if (command.equals("prevCell")) {
        TuplesTable tbl = SchemaPane.this.getTable();
        int maxRow = tbl.getRowCount() - 1;
        int maxCol = tbl.getColumnCount() - 1;
        TableCellEditor editor = tbl.getCellEditor();

        boolean move = true;
        int curRow = -1;
        int curCol = -1;
        if (tbl.isEditing()) {
          curRow = tbl.getEditingRow();
          curCol = tbl.getEditingColumn();
          move = editor.stopCellEditing();
        } else {
          curRow = tbl.getSelectedRow();
          curCol = tbl.getSelectedColumn();
          // With no cell selected, Shift+Tab goes to the last cell
          if (curRow < 0)
            curRow = maxRow;
          // maxCol + 1 is one past the end, so the step below lands on the last column.
          if (curCol < 0)
            curCol = maxCol + 1;
        }

        if (move) {
          // Keep value and cell in sync each time through here
          if (curCol > 0) {
            --curCol;
          } else if (curRow > 0) {
            --curRow;
            curCol = maxCol;
          } else {
            tbl.getToolkit().beep();
          }
        }
        tbl.setRowSelectionInterval(curRow, curRow);
        tbl.setColumnSelectionInterval(curCol, curCol);
        tbl.editCellAt(curRow, curCol);
      }
    }
  }

  /**
   * Shows the cut, copy and paste menu over the cell editor.
   */
  private class PopupListener extends MouseAdapter {
    public void mouseReleased(MouseEvent e) {
      // The popup shows on the platform's popup trigger: a meta-down release on Windows, a
      // right-button press on Linux, which is not meta-down yet.
      if(e.isMetaDown()){
        CallPopup(e);
      }
    }
    /**
     * The popup trigger is tested on press and, for meta-down buttons, again on release, so the
     * menu appears on platforms that signal either way.
     */
    public void mousePressed(MouseEvent e) { CallPopup(e); }
    private void CallPopup(MouseEvent e){
      if(e.isPopupTrigger()){
        popup.show(e.getComponent(), e.getX(), e.getY() );
      }
    }
  }

  private class ItemHandler implements ActionListener{
    /**
     * The menu commands are matched by their labels and act on the shared editor text field.
     */
    public void actionPerformed(ActionEvent e){
      if(e.getActionCommand().equals("Cut")){
        textField.cut();
      }else if(e.getActionCommand().equals("Paste")){
        textField.paste();
      }else if(e.getActionCommand().equals("Copy")){
        textField.copy();
      }
    }
  }

  /**
   * Lays the chosen relations out into pages, each a list of lines, each line a list of Column
   * pieces with an x offset and a font, and draws them when the print system asks for a page.
   * repaginate must run before print or renderPage has pages to draw.
   */
  private class SchemaPanePrinter implements Printable {
    public SchemaPanePrinter(String fileName) {
      this.fileName = fileName;
      // The date and time are taken once, when the printer is created, and repeated in every page
      // header.
      DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG,
                                                     DateFormat.SHORT);
      df.setTimeZone(TimeZone.getDefault());
      timeStr = df.format(new Date());
    }

    public int calculatePageCount(PageFormat pf) {
      return repaginate(pf);
    }

    public String getPageFontName() {
      return pageFontName;
    }

    public int getPageFontSize() {
      return pageFontSize;
    }

    public boolean isTableTooWide() {
      return tableTooWide;
    }

    public int print(Graphics g, PageFormat pf, int index)
      throws PrinterException {
      // Pages are laid out again only when a different PageFormat object comes in.
      if (currentPageFormat != pf) {
        currentPageFormat = pf;
        repaginate(pf);
      }

      if (index > pages.size())
        return NO_SUCH_PAGE;
      // Sets the body font as the default; renderPage sets each piece's own font as it draws.
      g.setFont(pageFont);
      g.setColor(Color.black);
      renderPage(g, pf, index);
      return PAGE_EXISTS;
    }

    /**
     * Draws the file name at the left, the page number as "- 1 -" for index 0 in the middle, the
     * time at the right, and a rule one header line below the top of the printable area. maxWidth
     * comes from the last repaginate.
     */
    void renderHeader(Graphics g, PageFormat pf, int index) {

      // The header is rendered using headerFont.
      int x0 = (int) pf.getImageableX();
      int y0 = (int) pf.getImageableY();
      int leading = Math.round(headerFont.getSize() * 1.2f);

      // Draw the file name of the relations table at the left of
      // the header
      int headerY = y0 + headerFont.getSize();
      g.setFont(headerFont);
      FontMetrics headerMetrics = g.getFontMetrics(headerFont);
      g.drawString(fileName, x0, headerY);

      // Draw the page number centered in the middle of the header
      String pageStr = "- " + (index + 1) + " -";
      int w = headerMetrics.stringWidth(pageStr);
      g.drawString(pageStr, x0 + ((maxWidth - w) / 2), headerY);

      // Draw the time on the far right of the header
      w = headerMetrics.stringWidth(timeStr);
      g.drawString(timeStr, x0 + maxWidth - w - 2, headerY);

      // Draw a line under the header
      int lineY = y0 + leading;
      g.drawLine(x0, lineY, x0 + maxWidth, lineY + 1);
    }

    /**
     * Lines start two line heights below the top of the printable area to leave room for the
     * header; with a size of 10 the line height is 12, so the first line starts 24 points down.
     * Text sits on a baseline one font size below the line top, and underlines one line height
     * below it.
     */
    void renderPage(Graphics g, PageFormat pf, int index) {
      int size = pageFont.getSize();
      int leading = Math.round(size * 1.2f);
      int x0 = (int) pf.getImageableX();
      int y0 = (int) pf.getImageableY();
      int y = leading * 2;

      renderHeader(g, pf, index);

      ArrayList page = (ArrayList) pages.get(index);
      Iterator lineIt = page.iterator();
      while (lineIt.hasNext()) {
        ArrayList columns = (ArrayList) lineIt.next();
        Iterator columnIt = columns.iterator();
        int yt = y0 + y;
        while (columnIt.hasNext()) {
          Column c = (Column) columnIt.next();
          g.setFont(c.font);
          g.drawString(c.text, x0 + c.x, yt + size);
          if (c.underline)
            g.drawLine(x0 + c.x, yt + leading, x0 + c.x + c.width, yt + leading);
        }
        y += leading;
      }
    }

    /**
     * Starts from empty pages and then, for each relation, adds a bold italic title with its tuple
     * count, the underlined column headings, one line per tuple and a blank line. Columns are
     * placed one after another with half the font size between them, and tableTooWide is set when
     * the headings run past the printable width. The final addPage adds the last partial page, and
     * the page count is returned.
     */
    public int repaginate(PageFormat pf) {
      if (pages != null)
        pages.clear();
      tableTooWide = false;

      // Line height is 1.2 times the font size, rounded: 10 points gives 12.
      int leading = Math.round(pageFont.getSize() * 1.2f);
      maxHeight = (int) pf.getImageableHeight();
      maxWidth = (int) pf.getImageableWidth();
      lineHeight = leading;

      // Begin with the header already printed
      pageHeight = leading * 2;

      // Space between columns
      int space = pageFont.getSize() / 2;

      // With "All" every names row is printed; otherwise only the selected names rows, by index.
      int[] indices = null;
      if (printAllRelations) {
        indices = new int[namesTable.getRowCount()];
        for (int ii = 0; ii < indices.length; ii++)
          indices[ii] = ii;
      } else {
        indices = namesTable.getSelectedRows();
      }

      for (int ii = 0; ii < indices.length; ii++) {
        String relationName = (String) namesModel.getValueAt(indices[ii], 0);
        DisplayCard c = (DisplayCard)displayCards.get(relationName);
        if (c == null) {
          WinRDBI.error("Internal error: can't find relation: " +
                        relationName);
          continue;
        }

        Vector tuples = c.model.getDataVector();
        int nRows = c.table.getRowCount();
        int nCols = c.table.getColumnCount();
        Vector<Attribute> attributeList = c.relation.getAttributeList();

        // Column widths are measured in the page font, so the layout follows the font chosen in
        // the dialog.
        int[] columnWidths = c.table.getColumnWidths(pageFont);

        // Put the relation name at the top
        addColumn(c.relation.getName() + " (" + nRows + " tuples)",
                  0, 0, pageFontBI, false);
        addLine();

        // Put the column headings underlined
        int x = 0;
        for (int cc = 0; cc < nCols; cc++) {
          Attribute a = attributeList.elementAt(cc);
          addColumn(a.toString(), x, columnWidths[cc], pageFont, true);
          x += columnWidths[cc] + space;
          if (x > maxWidth)
            tableTooWide = true;
        }
        addLine();

        // Print the rows in each table
        for (int rr = 0; rr < nRows; rr++) {
          // Every row starts at the left edge and uses the same column positions as the headings.
          x = 0;
          for (int cc = 0; cc < nCols; cc++) {
            String value = String.valueOf(c.table.getValueAt(rr, cc));
            addColumn(value, x, columnWidths[cc]);
            x += columnWidths[cc] + space;
          }
          addLine();
        }

        // Add space between the tables
        addColumn(" ", 0, 0);
        // A single space line separates one relation from the next.
        addLine();
      }

      addPage();
      return pages.size();
    }

    /**
     * Rebuilds all four styles of the page font so the title, heading and body fonts share the
     * family and size.
     */
    public void setPageFont(String name, int size) {
      pageFontName = name;
      pageFontSize = size;
      pageFont = new Font(pageFontName, Font.PLAIN, pageFontSize);
      pageFontB = new Font(pageFontName, Font.BOLD, pageFontSize);
      pageFontI = new Font(pageFontName, Font.ITALIC, pageFontSize);
      pageFontBI = new Font(pageFontName, Font.BOLD | Font.ITALIC, pageFontSize);
    }

    public void setPrintAllRelations(boolean flag) {
      printAllRelations = flag;
    }

    private void addColumn(String text, int x, int width) {
      addColumn(text, x, width, pageFont, false);
    }

    /**
     * Pieces gather in columns until addLine turns them into a line.
     */
    private void addColumn(String text, int x, int width, Font font,
                           boolean underline) {
      if (columns == null)
        columns = new ArrayList();
      columns.add(new Column(text, x, width, font, underline));
    }

    /**
     * When the next line would pass the bottom, the lines so far become a page first. With a
     * printable height of 540 and a line height of 12, a page starting at 24 takes 43 lines, since
     * 24 + 43 × 12 = 540.
     */
    private void addLine() {
      if (pageHeight + lineHeight > maxHeight)
        addPage();

      if (lines == null)
        lines = new ArrayList();

      // Determine if the line contains any underlined text
      Iterator it = columns.iterator();
      boolean underline = true;
      while (it.hasNext()) {
        Column c = (Column)it.next();
        if (c.underline) {
          underline = true;
          break;
        }
      }

      lines.add(columns);
      columns = null;
      // The height used so far grows by one line for each line added.
      pageHeight += lineHeight;
    }

    /**
     * Adds a page only if it has lines, so the final flush in repaginate adds nothing when the
     * last page has already been added, and no relations means zero pages.
     */
    private void addPage() {
      if (pages == null)
        pages = new ArrayList();
      if (lines != null) {
        pages.add(lines);
        // Each new page starts two line heights down, leaving room for the header as on the first
        // page.
        pageHeight = lineHeight * 2; // below the header, as on the first page
        lines = null;
      }
    }

    // Page layout holders
    private ArrayList pages = null;
    /**
     * pages holds the finished pages, lines the lines of the page being filled, and columns the
     * pieces of the line being built.
     */
    private ArrayList lines = null;
    private ArrayList columns = null;

    // Default page font
    private String pageFontName = "Serif";
    private int pageFontSize = 10;
    private Font pageFont = new Font(pageFontName, Font.PLAIN, pageFontSize);
    private Font pageFontB = new Font(pageFontName, Font.BOLD, pageFontSize);
    private Font pageFontI = new Font(pageFontName, Font.ITALIC, pageFontSize);
    private Font pageFontBI =
      new Font(pageFontName, Font.BOLD | Font.ITALIC, pageFontSize);

    // Default header font
    private String headerFontName = "SansSerif";
    private int headerFontSize = 12;
    private Font headerFont =
      new Font(headerFontName, Font.ITALIC, headerFontSize);

    /**
     * Compared by identity in print to tell when pages must be laid out again.
     */
    private PageFormat currentPageFormat = null;
    private int lineHeight = 0;
    private int pageHeight = 0;
    private int maxHeight = 0;
    private int maxWidth = 0;
    private String timeStr = null;
    private String fileName = null;
    private boolean printAllRelations = true;
    private boolean tableTooWide = false;

    /**
     * One piece of text on a line: x is measured from the left edge of the printable area, and
     * width is the length of its underline.
     */
    private class Column {
      public Column(String text, int x, int width) {
        this(text, x, width, pageFont, false);
      }

      public Column(String text, int x, int width, Font font,
                    boolean underline) {
        this.text = text;
        this.x = x;
        this.width = width;
        this.font = font;
        this.underline = underline;
      }
      public String text;
      public int x;
      public int width;
      public Font font;
      public boolean underline;
    }
  }

  /**
   * Modal dialog that collects the print options: all or selected relations, font family and size,
   * page and printer setup. It shows the resulting page count and whether tables are cut off at
   * the right, and remembers whether the user confirmed or cancelled.
   */
  public class SchemaPanePrinterDialog extends JDialog
    implements ActionListener {

    public SchemaPanePrinterDialog(Frame parent) {
      super(parent, true);
      setTitle("Print");

      // Set up the dialog layout
      getContentPane().setLayout(new GridBagLayout());
      setVisible(false);

      // Create a default page format in landscape orientation
      pageFormat = new PageFormat();
      // The default printable area leaves a half-inch margin left and right and three quarters of
      // an inch top and bottom, 36 and 54 points, before the page is turned to landscape.
      Paper paper = new Paper();
      double pHeight = paper.getHeight();
      double pWidth = paper.getWidth();
      paper.setImageableArea(I2P(0.5), I2P(0.75),
                             pWidth - I2P(1), pHeight - I2P(1.5));
      pageFormat.setPaper(paper);
      pageFormat.setOrientation(PageFormat.LANDSCAPE);

      // The print relations selection panel
      relationsGroup = new ButtonGroup();
      JPanel relationsPanel = makeTitledPanel("Relations to Print");
      getContentPane().add(relationsPanel, new GBC(0, 0));
      relationsPanel.add(allButton = new JRadioButton("All"),
                         new GBC(0, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER).inset(5, 0));
      allButton.setActionCommand(allRelationsAction);
      allButton.addActionListener(this);
      relationsPanel.add(selectedButton = new JRadioButton("Selected"),
                         new GBC(1, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER).inset(5, 0));
      selectedButton.setActionCommand(selectedRelationsAction);
      selectedButton.addActionListener(this);
      relationsGroup.add(allButton);
      relationsGroup.add(selectedButton);
      selectedButton.setSelected(true);

      // The font definition panel
      JPanel pageFontPanel = makeTitledPanel("Font");
      getContentPane().add(pageFontPanel, new GBC(0, 1));
      String[] fontNames = GraphicsEnvironment.
        getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
      pageFontPanel.add(new JLabel("Family:"), new GBC(0, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER).
                        inset(5, 0));
      pageFontPanel.add(fontNameCombo = new JComboBox(fontNames),
                        new GBC(1, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER).inset(5, 0));
      fontNameCombo.setActionCommand(fontNameAction);
      // Preselects that family; the body font is taken from whatever the combo box reports when
      // the page info is computed.
      fontNameCombo.setSelectedItem("Arial Narrow");
      fontNameCombo.setEditable(false);
      fontNameCombo.addActionListener(this);
      String[] fontSizes = new String[] { "6", "7", "8", "9", "10",
                                          "11", "12", "13", "14", "15",
                                          "16", "17", "18" };
      pageFontPanel.add(new JLabel("Size: "), new GBC(2, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER).
                        inset(5, 0));
      pageFontPanel.add(fontSizeCombo = new JComboBox(fontSizes),
                        new GBC(3, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER).inset(5, 0));
      fontSizeCombo.setActionCommand(fontSizeAction);
      fontSizeCombo.setSelectedItem("10");
      fontSizeCombo.setEditable(false);
      fontSizeCombo.addActionListener(this);

      // The page and table information panel
      JPanel pageInfoPanel = makeTitledPanel("Page Info");
      getContentPane().add(pageInfoPanel, new GBC(0, 2));
      pageInfoPanel.add(new JLabel("Number of pages: "), new GBC(0, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER).
                        inset(5, 0));
      pageInfoPanel.add(pageCountField = new JTextField(5), new GBC(1, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER).
                        inset(5, 0));
      pageCountField.setEditable(false);
      pageInfoPanel.add(new JLabel("Tables truncated? "), new GBC(2, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER).
                        inset(5, 0));
      pageInfoPanel.add(tableTruncField = new JTextField(5), new GBC(3, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER).
                        inset(5, 0));
      tableTruncField.setEditable(false);

      // The printer options panel
      JPanel printerSetupPanel = makeTitledPanel("Printer Options");
      getContentPane().add(printerSetupPanel, new GBC(0, 3));
      printerSetupPanel.add(pageSetupButton = new JButton("Page Setup..."), new GBC(0, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER).
                        inset(5, 0));
      pageSetupButton.setActionCommand(pageSetupAction);
      pageSetupButton.addActionListener(this);
      printerSetupPanel.add(printerSetupButton = new JButton("Printer Setup..."), new GBC(1, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER).
                        inset(5, 0));
      printerSetupButton.setActionCommand(printerSetupAction);
      printerSetupButton.addActionListener(this);

      // Command button panel
      JPanel commandPanel = new JPanel(new GridBagLayout());
      getContentPane().add(commandPanel, new GBC(0, 4));
      commandPanel.add(okButton = new JButton("OK"), new GBC(0, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER).inset(5, 5));
      okButton.setActionCommand(okAction);
      okButton.addActionListener(this);
      commandPanel.add(cancelButton = new JButton("Cancel"), new GBC(1, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER).inset(5, 5));
      cancelButton.setActionCommand(cancelAction);
      cancelButton.addActionListener(this);

      // Don't dispose the dialog when it is closed.
      addWindowListener(new WindowAdapter() {
          // Closing the window counts as a cancel and only hides the dialog, so it can be shown
          // again.
          public void windowClosing(WindowEvent event) {
            canceled = true;
            setVisible(false);
          }
        });

      pack();
    }

    public void actionPerformed(ActionEvent event) {
      String cmd = event.getActionCommand();

      // OK warns first if tables are too wide, and only closes the dialog when the user agrees;
      // otherwise the dialog stays open.
      if (cmd.equals(okAction)) {
        boolean doPrint = true;
        if (spp.isTableTooWide()) {
          String msg = "One or more tables are too wide for the page.\n" +
            "If you continue, you will not see all your data.\n" +
            "Do you want to continue?";
          doPrint = WinRDBI.confirm(msg);
        }

        if (doPrint) {
          canceled = false;
          setVisible(false);
        }
      } else if (cmd.equals(cancelAction)) {
        canceled = true;
        setVisible(false);
      } else if (cmd.equals(fontNameAction) ||
                 cmd.equals(fontSizeAction)) {
        // Each option change lays the pages out again so the page count and truncation fields stay
        // current.
        updatePageInfo();
      } else if (cmd.equals(allRelationsAction)) {
        updatePageInfo();
      } else if (cmd.equals(selectedRelationsAction)) {
        updatePageInfo();
      } else if (cmd.equals(pageSetupAction)) {
        // The page dialog returns the format to use; a cancelled dialog gives back the one passed
        // in.
        pageFormat = job.pageDialog(pageFormat);
        updatePageInfo();
      } else if (cmd.equals(printerSetupAction)) {
        job.printDialog();
        updatePageInfo();
      }
    }

    public String getFontName() {
      return (String)fontNameCombo.getSelectedItem();
    }

    public int getFontSize() {
      try {
        // The sizes come from the fixed list of numbers, so parsing normally succeeds; 10 is used
        // otherwise.
        return Integer.parseInt((String)fontSizeCombo.getSelectedItem());
      } catch (NumberFormatException ex) {
        // The combo box should be restricted to only contain
        // integers so this shouldn't fail.
      }

      return 10; // a reasonable default
    }

    public PrinterJob getJob() {
      return job;
    }

    public PageFormat getPageFormat() {
      return pageFormat;
    }

    public SchemaPanePrinter getPrinter() {
      return spp;
    }

    // Convert inches to points
    public double I2P(double inches) {
      // 72 points per inch, so 0.5 inch is 36 points.
      return inches * 72;
    }

    /**
     * Return true if all the tuples in all the relations should be printed.
     */
    public boolean printAllRelations() {
      // True when the "All" button is the selected one in the group.
      return relationsGroup.isSelected(allButton.getModel());
    }

    /**
     *  This method provides the name of the current file so it can be
     * printed in the page header.
     */
    public void setFilename(String name) {
      // Must be set before the dialog is shown, because setVisible builds the printer from it.
      fileName = name;
    }

    public void setFontName(String name) {
      fontNameCombo.setSelectedItem(name);
    }

    public void setFontSize(int size) {
      fontSizeCombo.setSelectedItem(Integer.toString(size));
    }

    public void setSelectedRelationsEnabled(boolean flag) {
      // Selects "Selected" when flag is set and "All" otherwise; both buttons stay enabled in
      // either case.
      if (flag) {
        relationsGroup.setSelected(selectedButton.getModel(), true);
        allButton.setEnabled(true);
        selectedButton.setEnabled(true);
      } else {
        relationsGroup.setSelected(allButton.getModel(), true);
        allButton.setEnabled(true);
        selectedButton.setEnabled(true);
      }
    }

    public void setVisible(boolean t) {
      // On showing, the dialog is centred on its parent and starts uncancelled with a new printer,
      // titled by the file name without its folder, and a new PrinterJob. "Selected" is
      // preselected when names are selected, and the page info is computed before the dialog
      // appears.
      if (t) {
        Rectangle bounds = getParent().getBounds();
        Rectangle abounds = getBounds();
        setLocation(bounds.x + (bounds.width - abounds.width) / 2,
                    bounds.y + (bounds.height - abounds.height)/ 2);
        canceled = false;
        spp = new SchemaPanePrinter(new File(fileName).getName());
        job = PrinterJob.getPrinterJob();
        setSelectedRelationsEnabled(namesTable.getSelectedRowCount() > 0);
        updatePageInfo();
      }
      // The dialog is modal, so showing it blocks until OK, Cancel or closing hides it again.
      super.setVisible(t);
    }

    /**
     * Display the dialog.  Return true if the user selected OK, return
     * false if the user canceled the print operation.
     */
    public boolean showDialog() {
      setVisible(true);
      // Read after the modal dialog closes, so it reflects the button the user used.
      return !canceled;
    }

    public void updatePageInfo() {
      // Passes the relation choice and font to the printer, lays the pages out for the current
      // format, and shows the count and the truncation flag.
      spp.setPrintAllRelations(allButton.isSelected());
      spp.setPageFont(getFontName(), getFontSize());
      int pageCount = spp.repaginate(pageFormat);
      pageCountField.setText(Integer.toString(pageCount));
      tableTruncField.setText(spp.isTableTooWide() ? "Yes" : "No");
    }

    public boolean wasCanceled() {
      return canceled;
    }

    private JPanel makeTitledPanel(String title) {
      // Each option group sits in its own grid-bag panel with an etched, titled border.
      JPanel panel = new JPanel(new GridBagLayout());
      EtchedBorder etchedBorder = new EtchedBorder(EtchedBorder.LOWERED);
      TitledBorder titledBorder = new TitledBorder(etchedBorder, title);
      panel.setBorder(titledBorder);
      return panel;
    }

    private ButtonGroup relationsGroup;
    private JRadioButton allButton;
    private JRadioButton selectedButton;
    private JComboBox fontNameCombo;
    private JComboBox fontSizeCombo;
    private JTextField pageCountField;
    private JTextField tableTruncField;
    private JButton pageSetupButton;
    private JButton printerSetupButton;
    private JButton okButton;
    private JButton cancelButton;
    private PageFormat pageFormat;
    private boolean canceled;
    private PrinterJob job;
    private SchemaPanePrinter spp;
    private String fileName;

    /**
     * Action command strings that actionPerformed matches to tell the buttons and combo boxes
     * apart.
     */
    private static final String okAction             = "ok";
    private static final String cancelAction         = "cancel";
    private static final String pageSetupAction      = "pageSetup";
    private static final String printerSetupAction   = "printerSetup";
    private static final String allRelationsAction   = "allRelations";
    private static final String selectedRelationsAction = "selectedRelations";
    private static final String fontNameAction       = "fontName";
    private static final String fontSizeAction       = "fontSize";
  }

}
