/*
 * Builds a non-modal dialog that collects a search string and, when asked, a replacement string.
 * It runs find or replace on whichever pane the application's frame manager returns at the time of
 * the click. The constructor wires the buttons, and Enter and Escape in the text fields, to four
 * inner actions. Each action does nothing unless the event's command string matches its own. Find
 * and Find Next differ only in the flag they pass to the pane's find, and Replace calls the pane's
 * replace and then searches again like Find Next. Each time the dialog is shown, setVisible
 * centres it over its parent.
 */
package asu.winrdbi;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * The dialog box used to find/replace text in a document.
 */

public class FindDialog extends JDialog
{
    /** The button box panel. */
    private JPanel buttonBox;
    /** The Find button. */
    private JButton findButton;
    /** The Find Next button. */
    private JButton findNextButton;
    /** The Replace button. */
    private JButton replaceButton;
    /** The Close button. */
    private JButton closeButton;

    /** The main panel. */
    private JPanel mainPanel;

    /** The Find field's label. */
    private JLabel findStringLabel;
    /** The Find field. */
    private JTextField findStringField;
    /** The Replace field's label. */
    private JLabel replaceStringLabel;
    /** The Replace field. */
    private JTextField replaceStringField;

    /** The frame manager. */
    private FrameManager frameManager;

    /** The action command string for the find action. */
    private static final String findAction = "find";
    /** The action command string for the find next action. */
    private static final String findNextAction = "findNext";
    /** The action command string for the replace action. */
    private static final String replaceAction = "replace";
    /** The action command string for the close action. */
    private static final String closeAction = "close";

    public FindDialog(Frame parent, String title, boolean replace)
    {
	// Passing false makes the dialog non-modal, so the parent window stays usable while the dialog
	// is open.
	super(parent, false);
	setTitle(title);
	getContentPane().setLayout(new BorderLayout(0, 0));
	// This goes through the override below with false, which skips the focus request; that request
	// would fail here because the find field does not exist yet.
	setVisible(false);

	// Let's create our actions
	Action findCommand = new FindAction();
	Action findNextCommand = new FindNextAction();
	Action replaceCommand = new ReplaceAction();
	Action closeCommand = new CloseAction();

	KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
	KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);

	// Our Buttons
	buttonBox = new JPanel();
	getContentPane().add("South", buttonBox);

	findButton = new JButton("Find");
	findButton.addActionListener(findCommand);
	findButton.setActionCommand(findAction);
	buttonBox.add(findButton);

	findNextButton = new JButton("Find Next");
	findNextButton.addActionListener(findNextCommand);
	findNextButton.setActionCommand(findNextAction);
	buttonBox.add(findNextButton);

	// The Replace button, label and field are created only when replace is true; otherwise those
	// fields stay null and nothing can trigger ReplaceAction.
	if (replace)
	  {
	      replaceButton = new JButton("Replace");
	      replaceButton.addActionListener(replaceCommand);
	      replaceButton.setActionCommand(replaceAction);
	      buttonBox.add(replaceButton);
	  }

	closeButton = new JButton("Close");
	closeButton.addActionListener(closeCommand);
	closeButton.setActionCommand(closeAction);
	buttonBox.add(closeButton);

	// Main panel
	GridBagLayout gbl = new GridBagLayout();
	mainPanel = new JPanel(gbl);
	getContentPane().add("Center", mainPanel);

	// Our Fields
	findStringLabel = new JLabel("Find:", SwingConstants.RIGHT);
	gbl.setConstraints(findStringLabel, new GBC(0, 0).inset(5, 5));
	mainPanel.add(findStringLabel);

	// Enter and Escape are bound only while this field has focus, and its action command is set to
	// findAction so FindAction's command check passes.
	findStringField = new JTextField();
	findStringField.registerKeyboardAction(findCommand, findAction, 
					       enterKey,
					       JComponent.WHEN_FOCUSED);
	findStringField.registerKeyboardAction(closeCommand, closeAction,
					       escapeKey, JComponent.WHEN_FOCUSED);
	findStringField.setActionCommand(findAction);
	findStringField.addActionListener(findCommand);
	gbl.setConstraints(findStringField, 
			   new GBC(1, 0).inset(5, 5).weight(1.0, 1.0));
	mainPanel.add(findStringField);

	if (replace)
	  {
	      replaceStringLabel = new JLabel("Replace with:", 
					      SwingConstants.RIGHT);
	      gbl.setConstraints(replaceStringLabel, 
				 new GBC(0, 1).inset(5, 5));
	      mainPanel.add(replaceStringLabel);

	      // In this field Enter runs Replace rather than Find, and Escape closes the dialog as it
	      // does in the find field.
	      replaceStringField = new JTextField();
	      replaceStringField.registerKeyboardAction(replaceCommand,
						replaceAction, enterKey,
						JComponent.WHEN_FOCUSED);
	      replaceStringField.registerKeyboardAction(closeCommand,
						closeAction, escapeKey,
						JComponent.WHEN_FOCUSED);
	      replaceStringField.setActionCommand(replaceAction);
	      replaceStringField.addActionListener(replaceCommand);
	      gbl.setConstraints(replaceStringField, 
				 new GBC(1, 1).inset(5, 5).weight(1.0, 1.0));
	      mainPanel.add(replaceStringField);
	  }

	// Closing from the window frame hides and disposes the dialog, the same as the Close button.
	addWindowListener(new WindowAdapter()
	    {
		public void windowClosing(WindowEvent e)
		  {
		      setVisible(false);
		      dispose();
		  }
	    });

	// The manager is fetched once here, but the pane is looked up on every action, so a search
	// always targets the pane that is current at the time.
	frameManager = WinRDBI.getApp().getFrameManager();
	// pack sets the dialog's size, which setVisible needs in order to centre it.
	pack();
    }

    public void setVisible(boolean b)
      {
	  if (b)
	    {
	      Rectangle bounds = getParent().getBounds();
	      Rectangle abounds = getBounds();
 
	      // For a parent at x=100 with width 800 and a dialog 300 wide, x = 100 + (800 - 300) / 2
	      // = 350; a dialog wider than its parent gets a smaller x and overhangs both sides.
	      setLocation(bounds.x + (bounds.width - abounds.width)/ 2,
			  bounds.y + (bounds.height - abounds.height)/2);
	      findStringField.requestFocus();
	    }
	  
	  super.setVisible(b);
      }

    private class FindAction extends AbstractAction implements ActionListener
    {
	public FindAction()
	{
	    super(findAction);
	}

	public void actionPerformed(ActionEvent e)
	{
	    if (e.getActionCommand().equals(findAction))
	      {
		  String text = findStringField.getText();

		  // An empty search string is reported as an error and no search runs.
		  if (text.length() == 0)
		      WinRDBI.error("No search string specified");
		  else
		    {
			BasePane bp = frameManager.getPane();

			// A null pane makes the action do nothing. Here find gets false, while Find Next
			// passes true; a false return shows "Not found".
			if (bp != null)
			    if (!bp.find(text, false))
				WinRDBI.message("Not found");
		    }
	      }
	}
    }

    private class FindNextAction extends AbstractAction 
      implements ActionListener
      {
	  public FindNextAction()
	  {
	      super(findNextAction);
	  }
	  
	  public void actionPerformed(ActionEvent e)
	  {
	      // Same flow as FindAction, but it calls the pane's find with true.
	      if (e.getActionCommand().equals(findNextAction))	    {
		  String text = findStringField.getText();
		  
		  if (text.length() == 0)
		      WinRDBI.error("No search string specified");
		  else
		    {
			BasePane bp = frameManager.getPane();
			
			if (bp != null)
			    if (!bp.find(text, true))
				WinRDBI.message("Not found");
		    }
	      }
	  }
      }

    private class CloseAction extends AbstractAction
    {
	public CloseAction()
	  {
	      super(closeAction);
	  }

	public void actionPerformed(ActionEvent e)
	  {
	      // The dialog is disposed as well as hidden, so the same CloseAction also serves the
	      // Escape bindings in both fields.
	      if (e.getActionCommand().equals(closeAction)) 
		{
		    setVisible(false);
		    dispose();
		}
	  }
    }

    private class ReplaceAction extends AbstractAction implements ActionListener
    {
	public ReplaceAction()
	  {
	      super(replaceAction);
	  }
	
	public void actionPerformed(ActionEvent e)
	{
	    // Unlike Find, this action does not check for an empty search string before it runs.
	    if (e.getActionCommand().equals(replaceAction))	    {
		String findText = findStringField.getText();
		String replacementText = replaceStringField.getText();
		
		BasePane bp = frameManager.getPane();
		
		if (bp != null)
		  {
		      // Only the replacement text is passed, so the pane decides what gets replaced; the
		      // search that follows uses true, as Find Next does.
		      bp.replace(replacementText);
		      
		      if (!bp.find(findText, true))
			  WinRDBI.message("Not found");
		  }
	    }
	}
    }
}
