/*
 * Builds a vertical split pane with a query text editor on top and a SchemaPane of query results
 * below. Listeners on the editor mark the pane modified, feed an undo manager that refreshes the
 * main frame's undo and redo state, show the caret's line and column in the status bar, and
 * highlight the brace matching the one just before the caret. Find, print and replace first ask
 * FrameManager whether the results window is active, which the focus listeners record, and then
 * act on either the editor or the results. To print the editor, the reusable dialog collects the
 * text range, font and page format, builds a QueryPanePrinter that splits the editor text into
 * pages of lines, and printEditor hands it to a PrinterJob through a Book. Setting the file name
 * also derives the results pane's XML file name.
 */
package asu.winrdbi;

import java.awt.Color;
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
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.CharacterIterator;
import java.text.DateFormat;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Stack;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 *  This class defines a pane that allows the user to enter queries as an
 *  interior frame.
 *
 *  @see BasePane
 *
 ****************************************************************************/

class QueryPane extends BasePane implements QueryListener
{
    /**
     *  Constructor. Create the query pane.
     *
     *  @param server     the RDBI server
     *  @param statusBar  the status bar to use for editor info
     */


    QueryPane(RDBIServer server, StatusBar statusBar)
    {
        // Create the parent class
        super(JSplitPane.VERTICAL_SPLIT, true, statusBar);

        // Create the ScrollPane
        JScrollPane sp = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                         JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // Create the editor and add to scroller
        queryEditor = new JTextArea();
        // The editor becomes the scroller's view, so the scroll bars follow the editor's preferred
        // size as text is added.
        sp.getViewport().add(queryEditor);
        // Zero minimum sizes let the split divider move to either end, so the editor or the
        // results can be collapsed completely.
        Dimension d = new Dimension(0,0);
        queryEditor.setMinimumSize(d);
        sp.setMinimumSize(d);
        setTopComponent(sp);

        // Set up the text pane listener
        docListener = new QueryPaneDocumentListener();
        // Each focus listener carries the window type it reports, which find, print and replace
        // later read back from FrameManager.
        queryEditor.addFocusListener
                (new QueryPaneFocusListener (FrameManager.WINDOW_EDITOR));
        // One object serves both as the caret listener and as the document listener; caret moves
        // drive the status bar and the brace highlighting.
        queryEditor.addCaretListener(docListener);
        queryEditor.setRequestFocusEnabled(true);
        Document	doc = queryEditor.getDocument();
        doc.addDocumentListener(docListener);
        // The undo manager must be built after queryEditor is assigned, because its constructor
        // copies that field into its textComponent.
        undoManager = new QueryPaneUndoManager();
        undoManager.setLimit(-1);	// unlimited undo capacity
        doc.addUndoableEditListener(undoManager);

        // Create the query results pane
        queryResults = new SchemaPane(server, false, statusBar, this);
        // Focus on the results pane is tagged WINDOW_RESULTS, which makes find and print act on
        // the results instead of the editor.
        queryResults.addFocusListener
                (new QueryPaneFocusListener (FrameManager.WINDOW_RESULTS));
        setBottomComponent(queryResults);

        // Set this panel to use one-touch expandability
        setOneTouchExpandable(true);
        // A proportional location of 1 asks for the divider at the very bottom, so the editor
        // starts with the full height and the results are hidden.
        setDividerLocation(1.);

        // Add an adapter so we can resize correctly
        addComponentListener(new QueryPaneAdapter(getSize()));

		// The listener both shows the popup menu on the platform's popup trigger and leaves normal
		// clicks to the editor.
		MouseListener popupListener = new PopupListener();
		queryEditor.addMouseListener(popupListener);

		// Every item uses the same handler, which tells the items apart by their action command; a
		// menu item's action command defaults to its label text.
		popup = new JPopupMenu();

		// menuItem is only a working variable here; each new item replaces it after being added to
		// the popup.
		menuItem = new JMenuItem("Cut");
		menuItem.addActionListener(handler);
		popup.add(menuItem);

		menuItem = new JMenuItem("Copy");
		menuItem.addActionListener(handler);
		popup.add(menuItem);

		menuItem = new JMenuItem("Paste");
		menuItem.addActionListener(handler);
		popup.add(menuItem);

		menuItem = new JMenuItem("Undo");
		menuItem.addActionListener(handler);
		popup.add(menuItem);

		menuItem = new JMenuItem("Redo");
		menuItem.addActionListener(handler);
		popup.add(menuItem);

        // Create the brace highlighter
        highlighter = new DefaultHighlighter();
        queryEditor.setHighlighter(highlighter);
        // braceColor is null until setBraceColor is called; a DefaultHighlightPainter with a null
        // color paints with the editor's selection color.
        braceHighlighter = new DefaultHighlighter.DefaultHighlightPainter(braceColor);
        // The dialog is created once and reused for each print; its modal parent is the
        // application's main frame.
        qppd = new QueryPanePrinterDialog(WinRDBI.getFrame());
    }

    /**
     * Find specified text in the query editor or query results window.
    */
    public boolean find(String findText, boolean next)
    {
        // The active window type is set by the focus listeners, so this follows whichever of the
        // editor or the results last gained focus.
        if (WinRDBI.getApp().getFrameManager().isResultsWindowActive()) {
            return findResults(findText, next);
        } else {
            return findEditor(findText, next);
        }
    }

    /**
     * Find specified text in the query editor.
    */
    public boolean findEditor(String findText, boolean next)
    {
        // Searches forward only and case-sensitively from the caret, without wrapping; for "a b a"
        // with the first "a" selected and next true, the search starts at 1, finds index 4 and
        // selects 4..5.
        String  text = queryEditor.getText(); // get the text in the editor
        int caretPos = queryEditor.getCaretPosition();

        // When searching for the next match, start past the selection so the
        // current match is skipped.

        if (next)
            caretPos = queryEditor.getSelectionEnd();

        // An empty findText matches at the start offset itself, so it returns true and leaves an
        // empty selection at the caret.
        int pos = text.indexOf(findText, caretPos);
        if (pos >= 0) {                       // found a match
            // Setting the caret and then moving it selects the match with the caret at its end, so
            // the next call with next=true starts just after this match.
            queryEditor.setCaretPosition(pos);
            queryEditor.moveCaretPosition(pos + findText.length());
        }

        if (pos >= 0)
            return true;
        else
            return false;
    }

    /**
     * Find specified text in the query results window.
     */
    public boolean findResults(String findText, boolean next)
    {
        // The results pane does its own searching.
        return queryResults.find(findText, next);
    }

    /**
     * Find the position where the named relation is defined, i.e. where the
     * name (with an optional parenthesized attribute list) is followed by ":=".
     *
     * @return the offset of the definition, or -1 if none is found
     */
    public int findRelationDefinition (String name)
    {
        // Finds the first occurrence of name that is followed, after spaces and an optional
        // parenthesized list, by ":="; for "r(a,b) := x" and "r", end goes from 1 past ")" to 6,
        // spaces take it to 7, ":=" matches there and 0 is returned.
        String text = queryEditor.getText(); // get the text in the editor
        int		loc = text.indexOf(name);
        while (loc >= 0)
        {
            int len = text.length();
            int end = loc + name.length();
            // Character.isSpaceChar accepts only Unicode space separators, so a tab or a line
            // break between the name and ":=" stops the match.
            while ((end < len) && Character.isSpaceChar(text.charAt(end)))
                ++end;
            if ((end < len) && (text.charAt(end) == '('))
            {
                // With no closing parenthesis, end runs to len and then to len+1; regionMatches
                // then fails and the next indexOf from past the end returns -1, ending the loop.
                while ((end < len) && (text.charAt(end) != ')'))
                    ++end;
                ++end;
            }
            while ((end < len) && Character.isSpaceChar(text.charAt(end)))
                ++end;
            // the name must start a word: "names" is not defined by "allnames :="
            if (text.regionMatches(end, ":=", 0, 2) && (loc == 0
                || !Character.isLetterOrDigit(text.charAt(loc - 1)) && text.charAt(loc - 1) != '_'))
                break;
            // The next search starts at end rather than loc+1; text already scanned as part of a
            // name and attribute list is not searched again.
            loc = text.indexOf(name, end);
        }
        return(loc);
    }

	/**
	* Get the query editor of this pane.
	*
	*  @return the query editor
	*/

    public JTextArea getEditor()
    {
        return(queryEditor);
    }

    /**
    * Get the query result pane.
    */

    public SchemaPane getResults()
    {
        return queryResults;
    }

    /**
     * Shows a query's result relation, keyed on all its attributes, in the result pane.
     */
    public boolean actionPerformed(String queryName, Vector theResultData)
    {
        // The first element of the result data is the vector of attribute names; the new relation
        // uses all of them as its key, and addRelation's result is returned.
        AttributeList attrs = new AttributeList((Vector<String>) theResultData.elementAt(0));
        return queryResults.addRelation(new Relation(queryName, attrs, RDBIServer.allNames(attrs)),
                                        theResultData);
    }

    /**
     * Print either the editor window or the results window contents.
     */

    public void print() {
        // As with find, the last focused window decides whether the results or the editor text is
        // printed.
        if (WinRDBI.getApp().getFrameManager().isResultsWindowActive()) {
            printResults();
        } else {
            printEditor();
        }
    }

    /**
    * Print the contents of this editor pane.
    */

    public void printEditor()
    {
		// The name must be set before showDialog, because showing the dialog builds a new printer
		// that puts the file's base name in each page header.
		qppd.setFilename(getFilename());

        // The dialog is modal, so showDialog blocks until OK, Cancel or the close box hides it,
        // and it returns false when the user cancelled.
        if (qppd.showDialog()) { // if not canceled
            QueryPanePrinter qpp = qppd.getPrinter();
            PageFormat pf = qppd.getPageFormat();

            Book book = new Book();

            // One Printable covers every page; calculatePageCount paginates again with the format
            // chosen in the dialog, so the Book's page count matches what print renders.
            book.append(qpp, pf, qpp.calculatePageCount(pf));

            PrinterJob job = qppd.getJob();
            // The job comes from the dialog, so a printer picked under Printer Setup is the one
            // used.
            job.setPageable(book);

			// Printer failures are reported to the user and not passed on to the caller.
			try
                { job.print(); }
            catch (PrinterException ex)
                { WinRDBI.error("Printer error: " + ex); }
        }
    }

    /**
    * Print the results in the result pane.
    */

    public void printResults()
    {
        queryResults.print();
    }

    /**
     *  Read the contents of the text pane from a file.
     *
     *  @param fileName  the name of the file
     */


    public void	read(String fileName)
    {
        // try-with-resources closes the reader, and with it the FileReader, whether reading
        // succeeds or fails.
        try (TextFilterReader reader = new TextFilterReader (new FileReader(fileName)))
        {
            // JTextArea.read installs a new Document, so the document listener and the undo manager
            // from the constructor are added again to that document. The caret listener is attached
            // to the component and stays in place.
            queryEditor.read(reader, "");
            // setFilename also renames the results file that goes with this query file.
            setFilename(fileName);
            Document doc = queryEditor.getDocument();
            doc.addDocumentListener(docListener);
            doc.addUndoableEditListener(undoManager);
            // Clearing the flag comes last, after the document is loaded and the listeners are
            // attached, so the pane starts out unmodified.
            setModified(false);
        }
        catch (IOException e)
            { WinRDBI.error("I/O Exception: " + e.getMessage()); }
    }

	/**
	 *  Replace the selected portion of the text in the editor window or the
     *  results window.
     *
     *  @param replacementText   the string to replace the selected text
	*/

	public void	replace(String replacementText)
    {
        if (WinRDBI.getApp().getFrameManager().isResultsWindowActive()) {
            // Results can be searched and printed, but only the editor text can be changed.
            WinRDBI.error("Can't replace text in query results");
        } else {
            replaceEditor(replacementText);
        }
	}

	/**
	 *  Replace the selected portion of the text in this edit pane.
     *
     *  @param replacementText   the string to replace the selected text
	*/

	public void	replaceEditor(String replacementText)
    {
        // Equal selection start and end mean nothing is selected, which is reported instead of
        // inserting text at the caret.
        if (queryEditor.getSelectionStart() == queryEditor.getSelectionEnd()) {
			WinRDBI.error("Nothing selected");
        } else {
			queryEditor.replaceSelection(replacementText);
        }
	}

	/**
	 *  Set the enabled state of the actions associated with the query
     *  results.
     *
     *  @param flag    true to enable, false to disable
     *  @param isQueryResults ignored
	*/

	public void	setActionsEnabled(boolean flag, boolean isQueryResults)
    {
		// The second argument is always passed on as true, whatever the caller gives.
		queryResults.setActionsEnabled(flag, true);
	}

	/**
	 *  Set the divider position of this pane to the middle and reset the
	 *  divider position of the result pane.
	*/

	public void	setDividerPosition()
    {
        // The editor and results each get half the height, and the results pane resets its own
        // inner divider.
        setDividerLocation(0.5);
		queryResults.setDividerPosition();
	}

	/**
	 *  Set the filename of this query pane.
     *
     *  @param fileName  the new filename
	*/

	public void	setFilename(String fileName)
    {
        super.setFilename(fileName);
        String queryResultFilename = "";
        // The search for a dot starts after the last separator, so dots in folder names don't
        // split the name: "dir.v2/q1" has no dot in "q1" and gives "dir.v2/q1QueryResults".
        int dot = fileName.indexOf(".", fileName.lastIndexOf(File.separator) + 1);
		if (dot != -1) {
            // Only the first "." of the file's own name splits it. "q1.txt" gives
            // "q1QueryResults_txt.xml", "a.b.c" gives "aQueryResults_b.c.xml", and "q1" with no dot
            // gives "q1QueryResults.xml".
            queryResultFilename = fileName.substring(0,dot) +
                                  "QueryResults_" +
                                  fileName.substring(dot + 1,
                                                     fileName.length());
        } else {
            // substring(0, length) is the whole name, so a name without a dot just has
            // "QueryResults" appended.
            queryResultFilename = fileName.substring(0,fileName.length()) +
                                  "QueryResults";
        }

		// Both branches get ".xml" appended before the name is handed to the results pane.
		queryResults.setFilename(queryResultFilename + ".xml");
	}

    /**
     *  Copy the text to a file.
    */

    public void	write()
    {
        // Writes to the current file name, which read or setFilename set; try-with-resources
        // closes the writer even after an I/O error.
        try (TextFilterWriter writer = new TextFilterWriter (new FileWriter(getFilename())))
        {
            queryEditor.write(writer);
            // The modified flag is cleared only after the whole text was written; after an
            // IOException it stays set.
            setModified(false);
        }
        catch (IOException e)
            { WinRDBI.error("I/O Exception: " + e.getMessage()); }
    }

    /**
     *  Get the Undo Manager so we can enable/disable the undo/redo menu
     *  options as needed.
     *
     *  @return the undo manager for this document
     */

    public UndoManager getUndoManager()
    {
        // The main frame uses this to decide whether its undo and redo menu items are enabled.
        return undoManager;
    }

    /**
     * Applies one font to the pane, the editor, the results pane and the popup menu, so they all
     * change together.
     */
    public void setDisplayFont(Font f)
    {
        super.setFont(f);
        queryEditor.setFont(f);
        queryResults.setDisplayFont(f);
		popup.setFont(f);
    }

    public void setBraceColor(Color c)
    {
	    braceColor = c;
        // Highlights that exist were drawn with the old painter, which is fixed for each highlight
        // once added, so they are removed before the painter is replaced.
        if (openBraceTag != null) {
            highlighter.removeHighlight(openBraceTag);
        }
        if (closingBraceTag != null) {
            highlighter.removeHighlight(closingBraceTag);
        }
	    braceHighlighter = new DefaultHighlighter.DefaultHighlightPainter(braceColor);
        // Force a reposition to set the highlight in the correct color
        int dot = queryEditor.getCaretPosition();
        // Putting the caret back at its own position makes the brace highlights be computed again,
        // now with the new painter.
        queryEditor.setCaretPosition(dot);
        repaint();
    }

    /**
     * startPos is the caret offset and the brace is the character just before it; an opening brace
     * is matched by scanning forward and a closing brace by scanning backward, with a stack that
     * starts holding that brace and empties exactly when its partner is reached.
     */
    private void matchBraces(int startPos) throws BadLocationException
    {
        String startBrace = queryEditor.getText(startPos - 1, 1);
        boolean open = (OPEN_BRACES.contains(startBrace));

        Stack<String> braceMatcher = new Stack<>();
        // Because the stack starts non-empty and the method returns as soon as it empties, pop is
        // never called on an empty stack.
        braceMatcher.push(startBrace);

        if (open) {
            int end = queryEditor.getText().length();

            // For "(a(b))" with the caret at 1: index 2 pushes "(", index 4 pops it as a pair,
            // index 5 pops the first "(", the stack empties, and 0..1 and 5..6 are highlighted.
            for (int i = startPos; i < end; ++i) {
                String nextChar = queryEditor.getText(i, 1);
                if(OPEN_BRACES.contains(nextChar)) {
                    // It is an open brace. Push it.
                    braceMatcher.push(nextChar);
                } else if (CLOSED_BRACES.contains(nextChar)) {
                    // It is a closing brace. Find its popped opponent
                    String nextStackChar = braceMatcher.pop();
                    // A closing brace of the other kind, as in "(}", does not pair, so both are
                    // kept on the stack and this brace gets no partner.
                    if (!compareBraces(nextChar, nextStackChar)) {
                        // The just popped brace does not match it's closing partner
                        // push the brace pieces back onto the stack.
                        braceMatcher.push(nextStackChar);
                        braceMatcher.push(nextChar);
                    }
                }
                // If the scan reaches the end of the text without emptying the stack, no highlight
                // is added.
                if (braceMatcher.isEmpty()) {
                    openBraceTag = highlighter.addHighlight(startPos - 1,
                                                            startPos,
                                                            braceHighlighter);
                    closingBraceTag = highlighter.addHighlight(i,
                                                               i+1,
                                                               braceHighlighter);
                    return;
                }
            }
        } else {
            // i counts positions just after characters, reading the character at i-1; for "(a)"
            // with the caret at 3, i=2 reads "a" and i=1 reads "(", which pairs, so 0..1 and 2..3
            // are highlighted.
            for (int i = startPos - 1; i > 0; --i) {
                String nextChar = queryEditor.getText(i - 1, 1);
                if(CLOSED_BRACES.contains(nextChar)) {
                    // It is a closing brace. Push it.
                    braceMatcher.push(nextChar);
                } else if (OPEN_BRACES.contains(nextChar)) {
                    // It is an open brace. Find its popped opponent.
                    String nextStackChar = braceMatcher.pop();
                    if (!compareBraces(nextChar, nextStackChar)) {
                        // The just popped brace does not match it's opening
                        // partner. Push the brace pieces back onto the stack.
                        braceMatcher.push(nextStackChar);
                        braceMatcher.push(nextChar);
                    }
                }


                if (braceMatcher.isEmpty()) {
                    // Here i-1 is the offset of the matching opening brace and startPos-1 that of
                    // the closing brace where the caret sits.
                    openBraceTag = highlighter.addHighlight(i - 1,
                                                            i,
                                                            braceHighlighter);
                    closingBraceTag = highlighter.addHighlight(startPos - 1,
                                                               startPos,
                                                               braceHighlighter);
                    return;
                }
            }
        }
    }

    /**
     * True only for one brace and one parenthesis family member of opposite direction, in either
     * order: "(" with ")" is true, "(" with "}" and "(" with "(" are false.
     */
    private boolean compareBraces(String b1, String b2)
    {
        if( (BRACES.contains(b1) && BRACES.contains(b2) ||
                PARENS.contains(b1) && PARENS.contains(b2)) &&
            (OPEN_BRACES.contains(b1) && CLOSED_BRACES.contains(b2) ||
                CLOSED_BRACES.contains(b1) && OPEN_BRACES.contains(b2))) {
            return true;
        }
        return false;
    }

    /**
     * These strings act as character sets, tested with contains on one-character strings.
     */
    private final String OPEN_BRACES = "{(";
    private final String CLOSED_BRACES = "})";
    private final String BRACES = "{}";
    private final String PARENS = "()";

    private Highlighter highlighter;
    private Highlighter.HighlightPainter braceHighlighter;
    /**
     * Null until setBraceColor is called.
     */
    private Color braceColor;
    /**
     * Tags returned by addHighlight for the current pair; caretUpdate removes them and sets them
     * to null before looking for a new pair.
     */
    private Object openBraceTag;
    private Object closingBraceTag;
    private JTextArea queryEditor;
    private SchemaPane queryResults;
    /**
     * Kept so read can attach the same listener to the new document that JTextArea.read installs.
     */
    private QueryPaneDocumentListener	docListener;
    private QueryPanePrinterDialog		qppd;

	private JPopupMenu	popup;
	private JMenuItem	menuItem;
	/**
	 * Field initializers run before the constructor body, so the handler exists when the popup
	 * items are created.
	 */
	private ItemHandler handler = new ItemHandler();
    private UndoManager undoManager;

	/**
	 *  This class defines an ActionListener that handles the popup menu
	 *  actions of the query editor.
	 *
	 ***********************************************************************/

	private class ItemHandler implements ActionListener
	{
		/**
		 * The commands are the item labels; undo and redo run only when the manager allows them,
		 * so no CannotUndoException or CannotRedoException comes from here.
		 */
		public void actionPerformed(ActionEvent e)
		{
			if (e.getActionCommand().equals("Cut"))
				queryEditor.cut();
			else if (e.getActionCommand().equals("Paste"))
				queryEditor.paste();
			else if (e.getActionCommand().equals("Copy"))
				queryEditor.copy();
			else if (e.getActionCommand().equals("Undo") && undoManager.canUndo())
				undoManager.undo();
			else if (e.getActionCommand().equals("Redo") && undoManager.canRedo())
				undoManager.redo();
		}
	}

	/**
	 *  This class defines a MouseListener for a popup menu
	 *
	 ***********************************************************************/


	private class PopupListener extends MouseAdapter
	{
		public void mouseReleased(MouseEvent	e)
		{
			// The menu opens on the platform's popup trigger: a meta (right-button) release on
			// Windows, a right-button press on Linux, which is not meta-down yet.
			if (e.isMetaDown())
				CallPopup(e);
		}
		/**
		 * Each press is passed on; CallPopup shows the menu only when the event is the popup
		 * trigger.
		 */
		public void mousePressed(MouseEvent	e) { CallPopup(e); }
		private void CallPopup(MouseEvent	e)
		{
			// The menu opens at the mouse position, in the coordinates of the component that got
			// the event.
			if (e.isPopupTrigger())
			popup.show(e.getComponent(), e.getX(), e.getY());
		}
	}

    /**
     *  This class defines a Component listener that allows us to resize
     *  this window correctly.
     *
     ***********************************************************************/

    private class QueryPaneAdapter extends ComponentAdapter
    {
        /**
         * Stores the starting size so the first resize has something to compare against.
         */
        QueryPaneAdapter(Dimension d)
            { lastHeight = d.height; lastWidth = d.width; }


        /**
         * Keeps the divider at roughly the same fraction of the height when the pane is resized;
         * growing from 400 to 600 with the divider at 200 gives a fraction of 0.5 and a new
         * position of 300.
         */
        public void componentResized(ComponentEvent e)
            {
            // The listener is only added to this pane, so the cast relies on this pane being a
            // JSplitPane.
            JSplitPane		sp = (JSplitPane)e.getSource();
            Dimension		d = sp.getSize();
			int				divLoc = 0;
			int				divSize = sp.getDividerSize();

            // A last height of 0 means no earlier size is known; skipping the rescale also avoids
            // dividing by zero below.
            if (lastHeight != 0)
                {
				if (d.height >= lastHeight) // whoa... we're getting bigger!
					{
					divLoc = sp.getDividerLocation(); // where are we now
					// When the divider touches the old bottom edge it is treated as being at the
					// bottom, so it stays there: 395 plus a divider of 10 reaches 400, the
					// fraction becomes 1 and the new position is 600.
					if ((divLoc + divSize) >= lastHeight) // don't jump way down past white space
						divLoc = lastHeight;		  // stick near the relative position
					}
                else
                if (d.height < lastHeight)	// ok, we're getting smaller
						{
						// When shrinking, the last divider location is used; if that location plus
						// the divider still fits in the new height, the current location is used
						// instead. Shrinking from 400 to 200 with a last location of 300 gives
						// 0.75 and 150.
						divLoc = sp.getLastDividerLocation();
						if ((divLoc + divSize) <= d.height)	// are we still visible
							divLoc = sp.getDividerLocation(); 	// nope, leave it alone
						}

                double	pct = (double)divLoc/(double)lastHeight;
                int 	newPos = (int)(pct * d.height);

                sp.setDividerLocation(newPos);
                }

            // The new size is stored on every event, including the first one that only records it.
            lastHeight = d.height;
            lastWidth = d.width;
            }

		private int lastHeight = 0;
		private int lastWidth = 0;
        }

    private class QueryPaneFocusListener implements FocusListener
    {
		private int which;

        public QueryPaneFocusListener(int which) {
            this.which = which;
        }

        public void focusGained(FocusEvent e) {
            // Only the editor's caret is made visible; the results pane has no caret of its own
            // here.
            if (which == FrameManager.WINDOW_EDITOR) {
                queryEditor.getCaret().setVisible(true);
            }

            // The active window type is kept in FrameManager, which find, print and replace read.
            FrameManager.setActiveWindowType(which);
            // Either window gaining focus disables the copyRelation action.
            WinRDBI.setActionEnabled("copyRelation", false);
        }

        public void focusLost(FocusEvent e) {
            // Do nothing
        }
    }

    /**
     *  This class defines a document listener that will set the modification
     *  flag whenever the Java text component is changed.
     *
     ***********************************************************************/

	private class QueryPaneDocumentListener implements DocumentListener, CaretListener
	{
		/**
		 * Attribute-only changes don't alter the text, so they don't mark the pane modified.
		 */
		public void changedUpdate(DocumentEvent de) { }
		/**
		 * Every insert or removal marks the pane modified, including changes made by undo, redo,
		 * cut and paste.
		 */
		public void insertUpdate(DocumentEvent de)  { setModified(true); }
		public void removeUpdate(DocumentEvent de)  { setModified(true); }
        /**
         * Old highlights are removed first, so a brace pair never stays highlighted after the
         * caret leaves it.
         */
        public void caretUpdate(CaretEvent event)  {
            // First we need to remove any highlights that may already be there.
            if (openBraceTag != null) {
                highlighter.removeHighlight(openBraceTag);
                openBraceTag = null;
            }
            if (closingBraceTag != null) {
                highlighter.removeHighlight(closingBraceTag);
                closingBraceTag = null;
            }
            // Calculate  the dot position, so we can see where we are and take action. :-)
            int dot = event.getDot();
            queryEditor.getCaret().setVisible(true);

            try {
                // Line and column are zero-based and shown one-based: a dot of 10 on a line that
                // starts at 7 gives column 3, shown as 4.
                int line = queryEditor.getLineOfOffset(dot);
                int col = dot - queryEditor.getLineStartOffset(line);

                // Update our caret line and dot positions
                getStatusBar().setLine(line + 1);
                getStatusBar().setColumn(col + 1);

                // At offset 0 there is no character before the caret, so isAfterBrace throws;
                // since the status bar is updated first, only brace matching is skipped.
                if (isAfterBrace(dot)) {
                    matchBraces(dot);
                }
            
            } catch (BadLocationException exception) {
                return;
            }
        }
        private boolean isAfterBrace(int caretPos) throws BadLocationException
        {
            String prevChar = queryEditor.getText(caretPos - 1, 1);
            if (BRACE_CHARS.contains(prevChar)) {
                return true;
            }
            return false;
        }
        /**
         * The four characters whose position after the caret starts brace matching.
         */
        private final String BRACE_CHARS = "{}()";



    }//QueryPaneDocumentListener

    /**
     * Every recorded edit makes the main frame refresh its undo and redo state, so the menu items
     * follow what can be undone or redone.
     */
    private class QueryPaneUndoManager extends UndoManager {
        int lastOffset;
        int lastLength;

        JTextComponent textComponent;

        WinRDBI winRDBI;


        public QueryPaneUndoManager() {
            textComponent = queryEditor;
            // The cast assumes the application frame is a WinRDBI and already exists when this
            // pane is built.
            winRDBI = (WinRDBI) WinRDBI.getFrame();
        }

        public void undoableEditHappened(UndoableEditEvent e) {
            // The superclass records the edit first, so the main frame sees the new canUndo and
            // canRedo values when it refreshes.
            super.undoableEditHappened(e);
            winRDBI.updateUndoState();
            winRDBI.updateRedoState();
        }

        /**
         * Wraps an edit in a new MyCompoundEdit, adds that as one undo step, records the caret
         * offset and document length, and refreshes the main frame's undo and redo state.
         */
        private CompoundEdit startCompoundEdit(UndoableEdit anEdit) {
            lastOffset = textComponent.getCaretPosition();
            lastLength = textComponent.getDocument().getLength();
            compoundEdit = new MyCompoundEdit();
            compoundEdit.addEdit(anEdit);
            addEdit(compoundEdit);
            winRDBI.updateUndoState();
            winRDBI.updateRedoState();
            return compoundEdit;
        }

        CompoundEdit compoundEdit = null;

        private class MyCompoundEdit extends CompoundEdit {
            public boolean isInProgress() {
                return false;
            }
            
            /**
             * Ends the compound edit held in compoundEdit before undoing, then clears that field
             * so later edits are not added to it.
             */
            public void undo() throws CannotUndoException {
                if (compoundEdit != null) {
                    compoundEdit.end();
                }
                super.undo();
                compoundEdit = null;
            }
        }
    }

    private class QueryPanePrinter implements Printable
    {
        /**
         * The time is formatted once here, so every page of one print job shows the same time; the
         * dialog builds a new printer each time it is shown.
         */
        public QueryPanePrinter(String fileName)
        {
            this.fileName = fileName;

            DateFormat  df = DateFormat.getDateTimeInstance(DateFormat.LONG,
                                                            DateFormat.SHORT);

            df.setTimeZone(TimeZone.getDefault());
            timeStr = df.format(new Date());
        }

        /**
         * Counting pages means running the full pagination again with the current font and text
         * choice.
         */
        public int calculatePageCount(PageFormat pf)
        {
            return(repaginate(pf));
        }

        public String   getPageFontName()
        {
            return(pageFontName);
        }

        public int   getPageFontSize()
        {
            return(pageFontSize);
        }

        public boolean  isLineTooWide()
        {
            return(lineTooWide);
        }

        // Implementation of Printable interface

        @Override
        public int print(Graphics g, PageFormat pf, int index)
                         throws PrinterException
        {
            // The pages are rebuilt only when the job passes a different PageFormat object; the
            // comparison is by identity, not by content.
            if (currentPageFormat != pf)
            {
                currentPageFormat = pf;
                repaginate(pf);
            }

            if (index > pages.size())
                return(NO_SUCH_PAGE);

            g.setFont(pageFont);
            g.setColor(Color.black);
            renderPage(g, pf, index);

            return (PAGE_EXISTS);
        }

		/**
		 * The header puts the file name on the left, "- n -" for page index n-1 in the middle and
		 * the time on the right, with a rule below; index 0 prints "- 1 -".
		 */
		void	renderHeader(Graphics g, PageFormat pf, int index)
		{
            int x0    = (int)pf.getImageableX();
            int y0    = (int)pf.getImageableY();
            // Leading is 1.2 times the font size, rounded: 12 points gives 14 (from 14.4).
            int leading = Math.round(headerFont.getSize() * 1.2f);
            int headerY = y0 + headerFont.getSize();

            g.setFont(headerFont);

            FontMetrics headerMetrics = g.getFontMetrics(headerFont);
            int w;

            g.drawString(fileName, x0, headerY);
            
            String pageStr = "- " + (index + 1) + " -";
            w = headerMetrics.stringWidth(pageStr);
            // maxWidth is the imageable width stored by the last repaginate, so the page number is
            // centered within the printable area.
            g.drawString(pageStr, x0 + (maxWidth - w) / 2, headerY);
            w = headerMetrics.stringWidth(timeStr);
            g.drawString(timeStr, x0 + maxWidth - w - 2, headerY);

            int lineY = y0 + leading;
            g.drawLine(x0, lineY, x0 + maxWidth, lineY + 1);
		}

        void    renderPage(Graphics g, PageFormat pf, int index)
        {
            int     size = pageFont.getSize();
            int     leading = Math.round(size * 1.2f);
            int     x0 = (int)pf.getImageableX();
            int     y0 = (int)pf.getImageableY();
            // The body starts two page-font leadings below the imageable top, the same height
            // repaginate reserves for the header; at 10 points the first baseline is 2*12+10 = 34
            // points down.
            int     y = 2 * leading;
            
            renderHeader(g, pf, index);

            g.setFont(pageFont);
            
            // Each page is a list of line strings built by repaginate.
            ArrayList   page = (ArrayList)pages.get(index);
            Iterator    lineIt = page.iterator();

            while (lineIt.hasNext())
            {
                String  text = (String)lineIt.next();

                g.drawString(text, x0, y0 + y + size);
                y += leading;
            }
        }
        
        /**
         * Rebuilds all pages from the editor text with the current font and page format: "\n" ends
         * a line, "\r" is dropped, tabs become spaces, and the number of pages is returned.
         */
        public int repaginate(PageFormat pf)
        {
            if (pages != null)
                pages.clear();

            currentLine = null;
            lineTooWide = false;
            
            int leading = Math.round(pageFont.getSize() * 1.2f);

            maxHeight = (int)pf.getImageableHeight();
            maxWidth = (int)pf.getImageableWidth();
            lineHeight = leading;
            // Each page starts with two leadings already used, the room the header takes.
            pageHeight = 2 * leading;

            int     space = pageFont.getSize() / 2;
            String  text = null;

            // The dialog enables the "Selected" option only when the editor has a selection.
            if (printAllText)
                text = queryEditor.getText();
            else
                text = queryEditor.getSelectedText();

            StringCharacterIterator it = new StringCharacterIterator(text);

            for (char cc = it.first(); cc != CharacterIterator.DONE; cc = it.next())
            {
                if (cc == '\t')
                {
                    int column = 0;

                    if (currentLine != null)
                        column = currentLine.length();
                    while((column % 8) != 7)
                    {
                        addChar(' ');
                        ++column;
                    }
                }
                else if (cc == '\r') // ignore
                    ;
                else if (cc == '\n')
                    addLine();
                else
                    addChar(cc);
            }

            // The final addLine keeps a last line that has no newline, and addPage stores the last
            // partial page; empty text still gives one page with one blank line.
            addLine();
            addPage();

            return(pages.size());
        }

        /**
         * Records the name and size for the getters and rebuilds the fonts; repaginate and
         * renderPage use the plain one.
         */
        public void setPageFont(String name, int size)
            {
            pageFontName = name;
            pageFontSize = size;
            pageFont = new Font(name, Font.PLAIN, size);
            pageFontB = new Font(name, Font.BOLD, size);
            pageFontI = new Font(name, Font.ITALIC, size);
            pageFontBI = new Font(name, Font.BOLD | Font.ITALIC, size);
            }

        public void setPrintAllText(boolean flag)
            {
            printAllText = flag;
            }

        // Private methods for building up pages

        private void addChar(char cc)
        {
            // The buffer is created lazily and set back to null by addLine, so null means the
            // current line is empty.
            if (currentLine == null)
                currentLine = new StringBuffer();
            currentLine.append(cc);
        }

        private void addLine()
        {
            // The page break happens before the line is added: with a height of 720 and a 10-point
            // font, a page starts at 24 and adds 12 per line, so 58 lines fit and the 59th starts
            // a new page.
            if ((pageHeight + lineHeight) > maxHeight)
                addPage();
            if (lines == null)
                lines = new ArrayList();

            if ((currentLine == null) || (currentLine.length() == 0))
                lines.add("");
            else
            {
                String  text = currentLine.toString();
                // The width is measured with the page font, not the editor's font; lines are
                // neither wrapped nor cut, and a too-wide line only sets lineTooWide.
                FontMetrics fm = queryEditor.getFontMetrics(pageFont);

                if (fm.stringWidth(text) > maxWidth)
                    lineTooWide = true;
                lines.add(text);
                currentLine = null;
            }
            pageHeight += lineHeight;
        }

        /**
         * A page is stored only if it has lines, so calling this again without new lines adds
         * nothing.
         */
        private void addPage()
        {
            if (pages == null)
                pages = new ArrayList();
            if (lines != null)
            {
                pages.add(lines);
                pageHeight = 2 * lineHeight; // below the header, as on the first page
                lines = null;
            }
        }
        
        /**
         * List of pages, each a list of the line strings printed on it.
         */
        private ArrayList        pages = null;
        private ArrayList        lines = null;
        private StringBuffer    currentLine = null;
        /**
         * Defaults until the dialog calls setPageFont from its font choices.
         */
        private String          pageFontName = "Monospaced";
        private int             pageFontSize = 10;
        private Font            pageFont = new Font(pageFontName, Font.PLAIN, pageFontSize);
        private Font            pageFontB = new Font(pageFontName, Font.BOLD, pageFontSize);
        private Font            pageFontI = new Font(pageFontName, Font.ITALIC, pageFontSize);
        private Font            pageFontBI = new Font(pageFontName, Font.BOLD|Font.ITALIC, pageFontSize);
        private String          headerFontName = "SansSerif";
        private int             headerFontSize = 12;
        private Font            headerFont = new Font(headerFontName, Font.ITALIC, headerFontSize);
        /**
         * Remembers the format the pages were built for, so print knows when to paginate again.
         */
        private PageFormat      currentPageFormat = null;
        private int             lineHeight = 0;
        private int             pageHeight = 0;
        private int             maxHeight = 0;
        private int             maxWidth = 0;
        private String          timeStr = null;
        private String          fileName = null;
        private boolean         printAllText = true;
        private boolean         lineTooWide = false;
	}

	/**
	 * Modal print dialog that chooses all or selected text, the font, the page format and the
	 * printer, and shows the page count and whether lines will be too wide before printing.
	 */
	public class QueryPanePrinterDialog extends JDialog implements
        ActionListener
    {


		public QueryPanePrinterDialog(Frame parent)
        {
			// Being modal makes showDialog block until the dialog is hidden.
			super(parent, true);
            setTitle("Print");
            getContentPane().setLayout(new GridBagLayout());
            // The overridden setVisible does its setup only when showing, so hiding here just
            // reaches the superclass.
            setVisible(false);

			pageFormat = new PageFormat();
			Paper paper = new Paper();
			double pHeight = paper.getHeight();
			double pWidth = paper.getWidth();
			// Margins of half an inch, 36 points, on each side; the default Paper is US Letter, so
			// the imageable area is 540 by 720 points starting at 36,36.
			paper.setImageableArea(	I2P(0.5),I2P(0.5),
									pWidth - I2P(1),
									pHeight - I2P(1) );
			pageFormat.setPaper( paper );
			pageFormat.setOrientation( PageFormat.PORTRAIT );

            JPanel      panel;

            textGroup = new ButtonGroup();

            panel = makeTitledPanel("Text to Print");
            getContentPane().add(panel, new GBC(0, 0));
            // Both buttons join one ButtonGroup, so exactly one of All and Selected stays chosen.
            panel.add(allButton = new JRadioButton("All"),
                      new GBC(0, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER).inset(5, 0));
            allButton.setActionCommand(allTextAction);
            allButton.addActionListener(this);
            panel.add(selectedButton = new JRadioButton("Selected"),
                      new GBC(1, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER).inset(5, 0));
            selectedButton.setActionCommand(selectedTextAction);
            selectedButton.addActionListener(this);
            textGroup.add(allButton);
            textGroup.add(selectedButton);

            panel = makeTitledPanel("Font");
            getContentPane().add(panel, new GBC(0, 1));

            String[]    fontNames =
                        GraphicsEnvironment.getLocalGraphicsEnvironment().
                            getAvailableFontFamilyNames();

            panel.add(new JLabel("Family:"),
                      new GBC(0, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER).inset(5, 0));
            panel.add(fontNameCombo = new JComboBox(fontNames),
                      new GBC(1, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER).inset(5, 0));
            fontNameCombo.setActionCommand(fontNameAction);
            // On a non-editable combo box, selecting a name that isn't in the list leaves the
            // selection as it was.
            fontNameCombo.setSelectedItem("Arial Narrow");
            fontNameCombo.setEditable(false);
            // The listener is added after the initial selection, so no page update runs while no
            // printer object exists yet.
            fontNameCombo.addActionListener(this);

            // The sizes are strings that getFontSize parses back to integers.
            String[]    fontSizes = { "6", "7", "8", "9", "10", "11", "12",
                                      "13", "14", "15", "16", "17", "18"
                                    };

            panel.add(new JLabel("Size: "),
                      new GBC(2, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER).inset(5, 0));
            panel.add(fontSizeCombo = new JComboBox(fontSizes),
                      new GBC(3, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER).inset(5, 0));
            fontSizeCombo.setActionCommand(fontSizeAction);
            fontSizeCombo.setSelectedItem("10");
            fontSizeCombo.setEditable(false);
            fontSizeCombo.addActionListener(this);

            panel = makeTitledPanel("Page Info");
            getContentPane().add(panel, new GBC(0, 2));
            panel.add(new JLabel("Number of pages: "),
                      new GBC(0, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER).inset(5, 0));
            panel.add(pageCountField = new JTextField(5),
                      new GBC(1, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER).inset(5, 0));
            // Read-only fields that updatePageInfo fills with the page count and with whether any
            // line is too wide.
            pageCountField.setEditable(false);
            panel.add(new JLabel("Lines truncated? "),
                      new GBC(2, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER).inset(5, 0));
            panel.add(lineTruncField = new JTextField(5),
                      new GBC(3, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER).inset(5, 0));
            lineTruncField.setEditable(false);

            panel = makeTitledPanel("Printer Options");
            getContentPane().add(panel, new GBC(0, 3));
            panel.add(pageSetupButton = new JButton("Page Setup..."),
                      new GBC(0, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER).inset(5, 0));
            pageSetupButton.setActionCommand(pageSetupAction);
            pageSetupButton.addActionListener(this);
            panel.add(printerSetupButton = new JButton("Printer Setup..."),
                      new GBC(1, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER).inset(5, 0));
            printerSetupButton.setActionCommand(printerSetupAction);
            printerSetupButton.addActionListener(this);

            panel = new JPanel(new GridBagLayout());
            getContentPane().add(panel, new GBC(0, 4));
            panel.add(okButton = new JButton("OK"),
                      new GBC(0, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER).inset(5, 5));
            okButton.setActionCommand(okAction);
            okButton.addActionListener(this);
            panel.add(cancelButton = new JButton("Cancel"),
                      new GBC(1, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER).inset(5, 5));
            cancelButton.setActionCommand(cancelAction);
            cancelButton.addActionListener(this);

            // Create a window listener to handle 'x' of window

            addWindowListener(new WindowAdapter()
                {
                @Override
                public void windowClosing(WindowEvent event)
                    {
                    canceled = true;
                    setVisible(false);
                    }
                }
            );

            // Packing sets the dialog's size, which setVisible needs to center the dialog over its
            // parent.
            pack();

		}


        public void actionPerformed(ActionEvent event)
            {
            String  cmd = event.getActionCommand();

            if (cmd.equals(okAction))
                {
                boolean doPrint = true;

                // When lines are too wide, the user must confirm; declining leaves the dialog open
                // for other settings.
                if (qpp.isLineTooWide())
                    {
                    String  msg = "One or more lines are too wide for the page.\n" +
                                  "If you continue, you will not see all your data.\n" +
                                  "Do you want to continue?";

                    doPrint = WinRDBI.confirm(msg);
                    }
                if (doPrint)
                    {
                    // canceled is false before hiding, so showDialog returns true and printing
                    // goes ahead.
                    canceled = false;
                    setVisible(false);
                    }
                }

            else
            if (cmd.equals(cancelAction))
                {
                canceled = true;
                setVisible(false);
                }
            else
            if (cmd.equals(fontNameAction) || cmd.equals(fontSizeAction))
                updatePageInfo();
            else
            if (cmd.equals(allTextAction))
                updatePageInfo();
            else
            if (cmd.equals(selectedTextAction))
                updatePageInfo();
            else
            if (cmd.equals(pageSetupAction))
			{
				// If the page dialog is cancelled, the job returns the same format that was passed
				// in, so the current format is kept; either way the page info is computed again.
				pageFormat = job.pageDialog(pageFormat);
                updatePageInfo();
            }
            else
            if (cmd.equals(printerSetupAction))
            {
                // The printer chosen here stays with the job that printEditor later uses; the
                // dialog's return value is not checked.
                job.printDialog();
                updatePageInfo();
            }
        }

        public String getFontName()
            {
            return((String)fontNameCombo.getSelectedItem());
            }

        /**
         * A size that can't be parsed falls back to 10 points.
         */
        public int getFontSize()
            {
            try
                {
                return(Integer.parseInt((String)fontSizeCombo.getSelectedItem()));
                }
            catch (NumberFormatException ex)
                {
                return(10);
                }
            }

		public PrinterJob getJob()
			{
			return(job);
			}

		public PageFormat getPageFormat()
            {
            return(pageFormat);
            }

        public QueryPanePrinter getPrinter()
            {
            return(qpp);
            }

		public double I2P(double inches)
			{
			// 0.5 inch gives 36 points and 1 inch 72.
			return( inches * 72.0d );	// 72 points per inch
			}

		public boolean printAllText()
			{
            return(textGroup.isSelected(allButton.getModel()));
			}

        public void setFilename(String name)
            {
            fileName = name;
            }

        public void setFontName(String name)
            {
            fontNameCombo.setSelectedItem(name);
            }

        public void setFontSize(int size)
            {
            fontSizeCombo.setSelectedItem(Integer.toString(size));
            }

        /**
         * Both branches reset the choice to All; with no selection, both buttons are disabled so
         * All can't be changed.
         */
        public void setSelectedTextEnabled(boolean flag)
            {
            if (flag)
                {
                textGroup.setSelected(allButton.getModel(), true);
                allButton.setEnabled(true);
                selectedButton.setEnabled(true);
                }
            else
                {
                textGroup.setSelected(allButton.getModel(), true);
                allButton.setEnabled(false);
                selectedButton.setEnabled(false);
                }
            }

        @Override
        public void setVisible(boolean flag)
            {
            if (flag)
                {
                // On show, the dialog is centered over its parent using the size set by pack.
                Rectangle   bounds = getParent().getBounds();
                Rectangle   abounds = getBounds();

                setLocation(bounds.x + (bounds.width - abounds.width) / 2,
                            bounds.y + (bounds.height - abounds.height) / 2);

                canceled = false;
                // A new printer is built on each show with only the file's base name, so
                // "dir/q1.txt" prints as "q1.txt"; it must exist before updatePageInfo runs below.
                qpp = new QueryPanePrinter(new File(fileName).getName());
                job = PrinterJob.getPrinterJob();
                textGroup.setSelected(allButton.getModel(), true);
                // getSelectedText returns null when nothing is selected, and then the text choice
                // is locked to All.
                setSelectedTextEnabled(queryEditor.getSelectedText() != null);

                updatePageInfo();
                }

            // For this modal dialog, showing it blocks here until an action or the close box hides
            // it.
            super.setVisible(flag);
            }

        public boolean showDialog()
            {
            setVisible(true);
            // Returns false after Cancel or the close box, and true after OK.
            return(!canceled);
            }

        /**
         * Pushes the current text choice and font into the printer and paginates with the current
         * format, so the page count and the too-wide flag match what OK would print.
         */
        public void updatePageInfo()
            {
            qpp.setPrintAllText(allButton.isSelected());
            qpp.setPageFont(getFontName(), getFontSize());

            int pageCount = qpp.repaginate(pageFormat);

            pageCountField.setText(Integer.toString(pageCount));
            lineTruncField.setText(qpp.isLineTooWide() ? "Yes" : "No");
            }

        public boolean wasCanceled()
            {
            return(canceled);
            }

        /**
         * Each section is a grid-bag panel inside a lowered etched border that carries the title.
         */
        private JPanel makeTitledPanel(String title)
            {
            JPanel      panel = new JPanel(new GridBagLayout());
            EtchedBorder	etchedBorder = new EtchedBorder(EtchedBorder.LOWERED);
            TitledBorder    titledBorder = new TitledBorder(etchedBorder,
                                                            title);

            panel.setBorder(titledBorder);
            return(panel);
            }


        private ButtonGroup     textGroup;
        private JRadioButton    allButton;
        private JRadioButton    selectedButton;
        private JComboBox       fontNameCombo;
        private JComboBox       fontSizeCombo;
        private JTextField      pageCountField;
        private JTextField      lineTruncField;
        private JButton         pageSetupButton;
        private JButton         printerSetupButton;
        private JButton         okButton;
        private JButton         cancelButton;
		private PageFormat		pageFormat;
        /**
         * Reset to false on each show; set to true by Cancel or by closing the window.
         */
        private boolean         canceled;
        private PrinterJob		job;
        private QueryPanePrinter   qpp;
        private String          fileName;
        
        /**
         * Action commands that actionPerformed uses to tell the dialog's buttons and combo boxes
         * apart.
         */
        private static final String okAction = "ok";
        private static final String cancelAction = "cancel";
        private static final String pageSetupAction = "pageSetup";
        private static final String printerSetupAction = "printerSetup";
        private static final String allTextAction = "allText";
        private static final String selectedTextAction = "selectedText";
        private static final String fontNameAction = "fontName";
        private static final String fontSizeAction = "fontSize";


	}

}//QueryPane
