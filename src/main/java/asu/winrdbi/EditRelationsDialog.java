package asu.winrdbi;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.EventObject;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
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
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/// A dialog window for defining or editing relations.
public class EditRelationsDialog extends JDialog {

    /// Creates a new EditRelationsDialog with the given parent,
    /// title string and edit mode flag. If edit is true, then it
    /// will be in edit mode.
    public EditRelationsDialog(Frame parent, String title,
                               SchemaPane sp, boolean edit) {
	// Modal dialog: once shown, super.setVisible(true) blocks the caller until the dialog is
	// hidden or disposed.
	super(parent, true);

	schemaPane = sp;
	editMode = edit;
	attrIndex = 0;
	oldName = null;
	
	setTitle(title);
	getContentPane().setLayout(new BorderLayout(0,0));
	// Runs the override below with false, which skips its sizing block; that block reads
	// attrTable, which does not exist yet at this point.
	setVisible(false);

	// Actions

	Action anOkAction = new OkAction(); 
	Action aCancelAction = new CancelAction();

	KeyStroke tabKey = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
	KeyStroke shiftTabKey = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 
				     InputEvent.SHIFT_DOWN_MASK);
	KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
	KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);

	// Button box 

	buttonBox = new JPanel();
	getContentPane().add("South", buttonBox);
	okButton = new JButton("Ok");
	okButton.addActionListener(anOkAction);
	okButton.setActionCommand(okAction);
	buttonBox.add(okButton);
	cancelButton = new JButton("Cancel");
	cancelButton.addActionListener(aCancelAction);
	cancelButton.setActionCommand(cancelAction);
	buttonBox.add(cancelButton);

	// Main panel 

	mainPanel = new JPanel(new GridBagLayout());
	getContentPane().add("Center", mainPanel);

	// Relation name 

	relNameLabel = new JLabel("Name:");
	// The parent frame must be a WinRDBI, because the display font is read from it; any other
	// Frame fails this cast.
	relNameLabel.setFont(((WinRDBI)getParent()).getDisplayFont());
	mainPanel.add(relNameLabel, new GBC(0, 0, GridBagConstraints.HORIZONTAL).inset(5, 5).size(GridBagConstraints.RELATIVE, 1));
	
	relNameField = new JTextField();
	relNameField.registerKeyboardAction(anOkAction, okAction, 
					    enterKey, JComponent.WHEN_FOCUSED);
	relNameField.registerKeyboardAction(aCancelAction, cancelAction, 
					    escapeKey, JComponent.WHEN_FOCUSED);
	relNameField.addActionListener(anOkAction);
	relNameField.setFont(((WinRDBI)getParent()).getDisplayFont());
	mainPanel.add(relNameField, new GBC(GridBagConstraints.RELATIVE, 0, GridBagConstraints.HORIZONTAL).inset(5, 5).size(GridBagConstraints.REMAINDER, 1));
	
	// Attribute table (a BorderLayout so the table will take up
        // all available space). Also ad an instruction label
	
	JPanel attrPanel = new JPanel(new BorderLayout());
	attrPanel.setBorder(new TitledBorder("Attributes"));
	mainPanel.add(attrPanel, new GBC(0, GridBagConstraints.RELATIVE, GridBagConstraints.BOTH).inset(5,5).size(GridBagConstraints.REMAINDER, GridBagConstraints.RELATIVE));

	// Starts with 50 blank rows to type into; in edit mode populateFormFromRelation trims the
	// model to the relation's attribute count.
	attrModel = new AttrTableModel(50);
	attrTable = new AttrTable(attrModel);
	// Columns are set up with auto-resize off; setVisible sums their widths and only then switches
	// to AUTO_RESIZE_ALL_COLUMNS.
	attrTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	attrTable.getTableHeader().setReorderingAllowed(false);
	// The same Tab, Shift-Tab, Enter and Escape bindings go on the table and on every cell editor
	// component, since WHEN_FOCUSED bindings fire only on whichever of them holds focus while
	// editing.
	attrTable.registerKeyboardAction(new NextCellAction(), nextCellAction, 
					 tabKey, JComponent.WHEN_FOCUSED);
	attrTable.registerKeyboardAction(new PrevCellAction(), prevCellAction,
					 shiftTabKey, JComponent.WHEN_FOCUSED);
	attrTable.registerKeyboardAction(anOkAction, okAction, 
					 enterKey, JComponent.WHEN_FOCUSED);
	attrTable.registerKeyboardAction(aCancelAction, cancelAction, 
					 escapeKey, JComponent.WHEN_FOCUSED);	
	attrTable.setFont(((WinRDBI)getParent()).getDisplayFont());

	attrScroller = new JScrollPane(attrTable);
	attrPanel.add("Center", attrScroller);

	// Table columns and cell editors 
	
	// Name column
	
	JTextField nameField = new JTextField();
	nameField.registerKeyboardAction(new NextCellAction(), nextCellAction, 
					 tabKey, JComponent.WHEN_FOCUSED);
	nameField.registerKeyboardAction(new PrevCellAction(), prevCellAction,
					 shiftTabKey, JComponent.WHEN_FOCUSED);
	nameField.registerKeyboardAction(anOkAction, okAction, 
					 enterKey, JComponent.WHEN_FOCUSED);
	nameField.registerKeyboardAction(aCancelAction, cancelAction, 
					 escapeKey, JComponent.WHEN_FOCUSED);
	// Looks columns up by header text, so these strings must match AttrTableModel.names or
	// getColumn throws.
	TableColumn nameColumn = attrTable.getColumn("Name");
	nameCellEditor = new DefaultCellEditor(nameField);
	nameColumn.setCellEditor(nameCellEditor);
	nameColumn.setWidth(200);

	// Type column
	
	JComboBox<String> typeField = new JComboBox<String>();
	// The placeholder is stored in the model as a real value; populateRelationFromForm rejects a
	// row whose type is still ATT_SELECT.
	typeField.addItem(ATT_SELECT);
	typeField.addItem(ATT_CHAR);
	typeField.addItem(ATT_NUMERIC);
	typeField.registerKeyboardAction(new NextCellAction(), nextCellAction, 
					 tabKey, JComponent.WHEN_FOCUSED);
	typeField.registerKeyboardAction(new PrevCellAction(), prevCellAction,
					 shiftTabKey, JComponent.WHEN_FOCUSED);
	typeField.registerKeyboardAction(anOkAction, okAction, 
					 enterKey, JComponent.WHEN_FOCUSED);
	typeField.registerKeyboardAction(aCancelAction, cancelAction, 
					 escapeKey, JComponent.WHEN_FOCUSED);
	TableColumn typeColumn = attrTable.getColumn("Type");
	typeColumn.setCellEditor(new DefaultCellEditor(typeField));

	// Key column
	
	JCheckBox keyField = new JCheckBox();
	keyField.registerKeyboardAction(new NextCellAction(), nextCellAction, 
					tabKey, JComponent.WHEN_FOCUSED);
	keyField.registerKeyboardAction(new PrevCellAction(), prevCellAction,
					shiftTabKey, JComponent.WHEN_FOCUSED);
	keyField.registerKeyboardAction(anOkAction, okAction, 
					enterKey, JComponent.WHEN_FOCUSED);
	keyField.registerKeyboardAction(aCancelAction, cancelAction, 
					escapeKey, JComponent.WHEN_FOCUSED);
	keyField.setHorizontalAlignment(SwingConstants.CENTER);
	keyField.setEnabled(true);
	TableColumn keyColumn = attrTable.getColumn("Key");
	keyColumn.setCellEditor(new DefaultCellEditor(keyField));

	// Column widths
	
	keyColumn.sizeWidthToFit();

	// Stuff to do when closing window
	
	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent event) {
                    setVisible(false);
			dispose();
                    }
	});

	// Add a mouse listener that shows the row popup menu in the
        // attribute table
	
	attrTable.addMouseListener(new PopupListener());
	
	// Handler for the popup menu items

	handler = new ItemHandler();
	
	// Instruction label
	
	JLabel instructions = new JLabel();
	instructions.setText("Right-click to delete or clear the selected row");
	instructions.setFont(((WinRDBI)getParent()).getDisplayFont());
	mainPanel.add(instructions, new GBC(0, GridBagConstraints.RELATIVE, GridBagConstraints.HORIZONTAL).inset(5,5).size(GridBagConstraints.REMAINDER, GridBagConstraints.REMAINDER));		
	
	popup = new JPopupMenu();
	// The item label is also its action command, which ItemHandler compares with "Clear" and
	// "Delete"; renaming an item needs the same change there.
	JMenuItem menuItem = new JMenuItem("Clear");
		menuItem.addActionListener(handler);
	popup.add(menuItem);	
	menuItem = new JMenuItem("Delete");
		menuItem.addActionListener(handler);
	popup.setFont(((WinRDBI)getParent()).getDisplayFont());
	popup.add(menuItem);
	
	// Don't let the type in edit mode be modified
	
	if (editMode) 
	    typeField.setEnabled(false);
		
	// Size the dialog appropriately

	pack();
    }

    /// Displays or hides the dialog box. If displaying, set the
    /// dialog location to be centered over the application window.
    public void setVisible(boolean flag) {
	if (flag) {
	    Rectangle bounds = getParent().getBounds();
	    Rectangle abounds = getBounds();
	    // Centering example: parent at x=100 and 800 wide, dialog 400 wide, gives x = 100 +
	    // (800-400)/2 = 300.
	    setLocation(bounds.x + (bounds.width - abounds.width)/2, 
			bounds.y + (bounds.height - abounds.height)/2);	
	    
	    // Compute the size of the table

	    int width = 0;
	    for (int c=0; c<attrTable.getColumnCount(); c++) {
		String name = attrTable.getColumnName(c);
		width += attrTable.getColumn(name).getWidth();
	    }
	    int height = 0;

	    // In edit mode, populate the relation table.

	    if (editMode) 
		populateFormFromRelation();

	    // Set the vertical size to at most 12 rows

	    int rowDisplayCount = Math.min(attrTable.getRowCount(), 12);
	    height = rowDisplayCount * attrTable.getRowHeight();
	    attrTable.setPreferredScrollableViewportSize(new Dimension(width, 
								       height));
	    attrTable.setFillsViewportHeight(true);
	    attrTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	    pack();
	    // Requested before super.setVisible, because for a modal dialog that call does not return
	    // until the dialog closes.
	    relNameField.requestFocusInWindow();
	}
	super.setVisible(flag);
    }

    /// Populates this dialog's components from the selected relation
    /// in the SchemaPane. 
    private void populateFormFromRelation() {
	// Set up the relation name field
	
	String name = schemaPane.getSelectedRelationName();
	relNameField.setText(name);

	// Get the relation definition object associated with the
        // selected relation in the schema pane

	Relation r = schemaPane.getRelationDefinition(name);

	// Populate the attribute table from the relation definition

	if (r != null) {
	    Vector keys = new Vector();
	    // The key is one string of names separated by spaces, tabs or commas; the comma-joined
	    // form built by populateRelationFromForm splits the same way.
	    StringTokenizer tok = new StringTokenizer(r.getKey(), " \t,");
	    while (tok.hasMoreTokens())
		keys.addElement(tok.nextToken());
	    Vector<Attribute> attrs = r.getAttributeList();
	    for (int i=0; i<attrs.size(); i++) {
		Attribute a = attrs.elementAt(i);
		Boolean isKey = new Boolean(keys.indexOf(a.getName())>=0);
		// Expects at most 50 attributes: setValueAt writes into existing rows and never adds new
		// ones.
		attrModel.setValueAt(a.getName(), i, 0);
		attrModel.setValueAt(a.getType(), i, 1);
		attrModel.setValueAt(isKey, i, 2);
	    }
	    // Remembered so an edited relation can be renamed and still be updated under its previous
	    // name.
	    oldName = r.getName();
	    // Drops the remaining blank rows, so the table holds exactly the existing attributes.
	    attrModel.setSize(attrs.size());
	}
    }
	
    /// Constructs a Relation and AttributeList object from the
    /// information in the dialog's components.
    private Relation populateRelationFromForm() {
	int numRows = attrModel.getRowCount();
	AttributeList attrs = new AttributeList();
	StringBuffer key = new StringBuffer("");
	try {
	    // Relation name
	    
	    if (relNameField.getText().isEmpty()) {
		throw new RDBIException("Relation name not specified");
	    }
	    // Attribute list
	    
  
row_search: for (int i=0; i<numRows; i++) {
                String name = (String) attrModel.getValueAt(i, 0);
		String type = (String) attrModel.getValueAt(i, 1);
		Boolean isKey = (Boolean) attrModel.getValueAt(i, 2);
 
		if (name.isEmpty() && (type.isEmpty() || type.equals(ATT_SELECT)) && !isKey) {
		    
		    int j;
		    // Scans from the empty row onward for any filled row; if none is found, j ends equal
		    // to numRows.
		    for(j=i;j<numRows;j++) {
			name = (String) attrModel.getValueAt(j,0);
			type = (String) attrModel.getValueAt(j,1);
			isKey = (Boolean) attrModel.getValueAt(j,2);

			/* Found an entry after the empty row */
			if(!name.isEmpty() || !(type.isEmpty() || type.equals(ATT_SELECT)) || isKey) {
			    break;
     			}
		    }

		    /* Only empty rows remain */
		    if (j >= numRows)
			break row_search;
		    
		    // Yes keeps only the rows above the gap; No reports an error, the method returns null
		    // and the dialog stays open.
		    if(WinRDBI.confirmMessage
		       ("Entries after an empty row will be ignored. OK?") 
		       == JOptionPane.YES_OPTION) {
			WinRDBI.message("Rows ignored");
			break row_search;
		    }
		    else throw new RDBIException("Entries after empty rows not ignored");
		}
		
		// A row with a name but the untouched type placeholder counts as filled, so it fails here
		// instead of being skipped.
		if (name.isEmpty()) { 
		    throw new RDBIException("Attribute name not specified");
		} else if (!Character.isLowerCase(name.charAt(0))) {
		    throw new RDBIException("Attribute name must begin with a lowercase letter");
		} else if (type.equals(ATT_SELECT)) {
		    throw new RDBIException("Attribute type not specified");
		} 
		
		attrs.add(new Attribute(name, type));
		// Key names are joined with commas, e.g. keyed rows id and dept give "id,dept".
		if (isKey) {
		    if (key.length() > 0) 
			key.append(",");
		    key.append(name);
		}
	    }
	    
	    // Construct the relation from pieces
	    
	    return new Relation(relNameField.getText(), attrs, key.toString());
	} catch (RDBIException e) {
	    // Every validation failure is shown here and reported to the caller as null.
	    WinRDBI.error(e.getMessage());
	}
	return null;
    }


    // Private data
    
    // Small strings
    
    private final String ATT_SELECT = "Select type..";
    private final String ATT_CHAR = "char";
    private final String ATT_NUMERIC = "numeric";

    private JPanel buttonBox, mainPanel;
    private JButton okButton, cancelButton;
    private JLabel relNameLabel;
    private JTextField relNameField;
    private SchemaPane schemaPane;
    private boolean editMode;
    private int attrIndex;
    private String oldName;
    private AttrTable attrTable;
    private AttrTableModel attrModel;
    private JScrollPane attrScroller;
    private DefaultCellEditor nameCellEditor;

    private JPopupMenu popup;
    private ItemHandler handler;
    // Statics
    
    private static final String okAction = "editRelationsOk", 
                                cancelAction = "editRelationsCancel";
    private static final String nextCellAction = "nextCell",
                                prevCellAction = "prevCell";

    /// The table model for the attributes table. 
    private class AttrTableModel extends AbstractTableModel {
	/// Creates a new AttrTableModel with the given number of rows.
	/// Each row is a 3 element Vector containing an
        /// attribute name, type and key flag.
	public AttrTableModel(int numRows) {
	    data = new Vector<Vector>(numRows);
	    for (int i=0; i<numRows; i++) {
		Vector attr = new Vector(3);
		attr.addElement("");
		attr.addElement("");
		attr.addElement(new Boolean(false));
		data.addElement(attr);
	    }
	}

	public int getColumnCount() { return names.length;}
	public int getRowCount() { return data.size();}
	public Object getValueAt(int row, int col) { 
	    if (row >= 0 && row < data.size() && col >= 0 && col < names.length)
		return data.elementAt(row).elementAt(col);
	    return null;
	}
        public String getColumnName(int col) { return names[col]; }
	public Class getColumnClass(int col) {
	    switch (col) {
	    case 0: return String.class;
	    case 1: return String.class;
	    // Boolean.class makes JTable render and edit the key column as a checkbox.
	    case 2: return Boolean.class;
	    }
	    return null;
	}
	/**
	 * In edit mode only the name and key columns are editable.
	 */
	public boolean isCellEditable(int row, int col) { 
	    if (!editMode)
		return true;
	    if (col == 0 || col == 2)
		return true;
	    return false;
	}
        /**
         * Fires no change event; callers that change shown rows repaint the table themselves, as
         * clear and delete do.
         */
        public void setValueAt(Object value, int row, int col) {
	    data.elementAt(row).setElementAt(value, col);
	}
	public void setSize(int size) {
	    data.setSize(size);
	}
	public void removeRow(int row) {
	    data.removeElementAt(row);
	    fireTableRowsDeleted(row,row);
	}
	// Private data
	
	private Vector<Vector> data;
	private String[] names = { "Name", "Type", "Key" };
    }

    /// Extended JTable that presets the type when a name is edited
    /// and can clear or delete the selected rows.
    private class AttrTable extends JTable {
	public AttrTable(TableModel model) {
	    super(model);
	}
	
	/// Tries to edit the cell at row, col. If this succeeds then
        /// we also check to see if we have just entered the name
        /// column and if so we set the default value of type to
        /// "Select type..".
	public boolean editCellAt(int row, int col, EventObject e) {
	    boolean b = super.editCellAt(row, col, e);
	    if (b && col == 0) {
		// Only fills an empty type, so a chosen type is kept. A row holding no more than this
		// placeholder still counts as empty.
		if (((String) getValueAt(row, 1)).equals(""))
		    setValueAt(ATT_SELECT, row, 1);
	    }
	    return b;
	}
	
	/// Returns true
	public boolean isManagingFocus() {
	    return true;
	}
	
	/// Clear all selected cells
	public void clear() {
	    int[] rows = getSelectedRows();

	    // Editing stops first so the open editor cannot later write its old value back into a
	    // cleared cell.
	    if (getCellEditor() != null)
                getCellEditor().stopCellEditing();
	    for (int i = 0; i < rows.length; i++) {
		setValueAt("", rows[i], 0);
		setValueAt("", rows[i], 1);
		setValueAt(new Boolean(false), rows[i], 2);
            }
	    resizeAndRepaint();
	}

	//Delete all selected rows
	public void delete() { 
	    
	    int[] rows = getSelectedRows();
	    
	    // Editing stops before removal so the editor's value is not written into an index that now
	    // holds another row.
	    if (getCellEditor() != null)
                getCellEditor().stopCellEditing();
	    
	    //This is to sort in case rows are selected in an
	    //order other than bottom to top.
	   
	    Arrays.sort(rows);
	    //Start from bottom
            for (int i = rows.length-1; i >= 0; i--) {
		
		attrModel.removeRow(rows[i]);
		
            }
	    resizeAndRepaint();
	    
	}
    }
    
    /// OkAction class. Handles the "OK" button by attempting to
    /// create a relation with the dialog's specifications. If
    /// successful, then the dialog is closed and the relation added
    /// to the dialog's SchemaPane object.
    private class OkAction extends AbstractAction implements ActionListener {
	public OkAction() {
	    super(okAction);
	}
	public void actionPerformed(ActionEvent event) {
	    if (event.getActionCommand().equals(okAction)) {
		boolean doClose = false;
		// Commits any pending name edit so the model holds the typed text; if the editor refuses
		// the value, nothing further happens.
		if (nameCellEditor.stopCellEditing()) {
		    Relation r = populateRelationFromForm();
		    if (r != null) {
			// Checks run in this order, so an empty table reports a missing key before missing
			// attributes.
			if (r.getKey().length() == 0) {
			    WinRDBI.error("No key specified");
                        }
		        else if (r.getAttributeList().size() == 0) {
			    WinRDBI.error("No attributes specified");
			}
			else if (r.checkForDuplicateAttributeNames()) {
			    WinRDBI.error("There are duplicate attribute names");
                        }
			else if (editMode) {
			    // Replaces the definition stored under oldName; the already-exists check applies
			    // only to new relations.
			    schemaPane.updateRelationDefinition(oldName, r);
			    doClose = true;
			}
			else if (schemaPane.inSchema(r.getName())) { 
			    WinRDBI.error("Relation '" + r.getName() + 
					  "' already exists");
			} else {
			    schemaPane.addRelation(r, null);
			    doClose = true;
			}
		    } else {
			// The dialog stays open after a form error, with focus back on the name field.
			relNameField.requestFocus();
		    }
		}
		if (doClose) {
		    setVisible(false);
		    dispose();
		}
	    }
	}
    }

    /// CancelAction class. Handles the "Cancel" button by destroying
    /// the dialog.
    private class CancelAction extends AbstractAction {
	public CancelAction() {
	    super(cancelAction);
	}
	public void actionPerformed(ActionEvent event) {
	    if (event.getActionCommand().equals(cancelAction)) {
		setVisible(false);
		dispose();
	    }
	}
    }
    /// NextCellAction. Moves to and edits the cell to the
    /// right.
    private class NextCellAction extends AbstractAction {
	public void actionPerformed(ActionEvent e) {
	    if (e.getActionCommand().equals(nextCellAction)) {
		int maxRow = attrTable.getRowCount() - 1;
		int maxCol = attrTable.getColumnCount() - 1;
		TableCellEditor editor = attrTable.getCellEditor();
		int curRow, curCol;
		boolean move;
		// Stops the editor first; if it refuses the value, the position stays and the same cell is
		// edited again.
		if (attrTable.isEditing()) {
		    curRow = attrTable.getEditingRow();
		    curCol = attrTable.getEditingColumn();
		    move = editor.stopCellEditing();
		} else {
		    curRow = attrTable.getSelectedRow();
		    curCol = attrTable.getSelectedColumn();
		    move = true;
		    // With no cell selected, Tab goes to the first cell
		    if (curRow < 0)
			curRow = 0;
		}
		if (move) {
		    // At the end of a row it wraps to the first column of the next; at the last cell it
		    // beeps and stays.
		    if (curCol < maxCol) {
			curCol++;
		    } else if (curRow < maxRow) {
			curRow++; 
			curCol = 0;
		    } else {
			attrTable.getToolkit().beep();
		    }
		}
		attrTable.setRowSelectionInterval(curRow, curRow);
		attrTable.setColumnSelectionInterval(curCol, curCol);
		attrTable.editCellAt(curRow, curCol);
	    }
	}
    }

    /// PrevCellAction. Moves to and edits the cell to the left.
    private class PrevCellAction extends AbstractAction {
	public void actionPerformed(ActionEvent e) {
	    if (e.getActionCommand().equals(prevCellAction)) {
		int maxRow = attrTable.getRowCount() - 1;
		int maxCol = attrTable.getColumnCount() - 1;
		TableCellEditor editor = attrTable.getCellEditor();
		int curRow, curCol;
		boolean move;
		if (attrTable.isEditing()) {
		    curRow = attrTable.getEditingRow();
		    curCol = attrTable.getEditingColumn();
		    move = editor.stopCellEditing();
		} else {
		    curRow = attrTable.getSelectedRow();
		    curCol = attrTable.getSelectedColumn();
		    move = true;
		    // With no cell selected, Shift+Tab goes to the last cell
		    if (curRow < 0)
			curRow = maxRow;
		    if (curCol < 0)
			curCol = maxCol + 1;
		}
		if (move) {
		    // Mirror of NextCellAction: wraps from the first column to the last column of the
		    // previous row and beeps at the first cell.
		    if (curCol > 0) {
			curCol--;
		    } else if (curRow > 0) {
			curRow--; 
			curCol = maxCol;
		    } else {
			attrTable.getToolkit().beep();
		    }
		}
		attrTable.setRowSelectionInterval(curRow, curRow);
		attrTable.setColumnSelectionInterval(curCol, curCol);
		attrTable.editCellAt(curRow, curCol);
	    }
	}
    }

    private class ItemHandler implements ActionListener {
	public void actionPerformed(ActionEvent e) { 
	    
	    if (e.getActionCommand().equals("Clear")) {
		attrTable.clear();
	    }
	    else if (e.getActionCommand().equals("Delete")) {
		attrTable.delete();
	    }
	    
	}
    }
    
    private class PopupListener extends MouseAdapter {
	public void mouseReleased(MouseEvent e){

	    // isMetaDown is true for the right mouse button; the menu is never offered in edit mode.
	    if ( (e.isMetaDown() ) && (!editMode ))
		CallPopup(e);
	    
	}
	// The platform's popup trigger is a release on Windows and a press, not yet meta-down, on Linux.
	public void mousePressed(MouseEvent e) { if (!editMode) CallPopup(e); }
	
	private void CallPopup(MouseEvent e) {
	    if ( e.isPopupTrigger() ) {
		// A right-click does not itself select a row, so the menu acts on rows already selected
		// and appears only if one is.
		if ( attrTable.getSelectedRow() != -1){
		    popup.show(e.getComponent(), e.getX(), e.getY() );
		}
	    }
	    
	}
} //end PopupListener
    
    
}
