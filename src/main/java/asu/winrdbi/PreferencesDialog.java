/*
 * Non-modal dialog that edits two display settings of the owning WinRDBI window, the font size and
 * the brace highlighting colour, through two combo boxes. It reads the current values from the
 * parent when built and writes the chosen ones back through the parent's setters on Apply or OK.
 * OK then closes, while Cancel and the window close box close without writing. The action command
 * set on each button routes clicks in actionPerformed to okAction, applyAction or cancelAction.
 */
package asu.winrdbi;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PreferencesDialog extends JDialog
implements ActionListener {
    
    public PreferencesDialog(JFrame parent, String title) {
        super(parent, title);
        
        Integer[] fontSizes = {8, 10, 12, 14, 16, 18, 20, 22};
        // Entries are NamedColor, so the combo box shows the name from toString while each entry
        // is still a Color that applyAction can pass on.
        NamedColor[] braceColors = {
                new NamedColor("Blue", Color.CYAN),
                new NamedColor("Yellow", Color.YELLOW),
                new NamedColor("Red", Color.RED),
                new NamedColor("Green", Color.GREEN)
        };
        
        setLayout(new BorderLayout());
        
        fontLabel = new JLabel("Font size: ");
        // The parent must be a WinRDBI, as the cast on the next line requires; if its font size is
        // not one of the listed sizes, the non-editable box rejects it and 8 stays selected.
        fontSize = new JComboBox<>(fontSizes);
        // XXX where do we get the default font? also, are we using default?
        fontSize.setSelectedItem(((WinRDBI)super.getParent()).getDisplayFont().getSize());
        
        braceLabel = new JLabel("Brace highlighting color: ");
        braceColor = new JComboBox<Color>(braceColors);
        // A plain Color from the parent still selects the matching entry, because Color equality
        // compares RGB values and NamedColor keeps the RGB of the colour it wraps.
        braceColor.setSelectedItem(((WinRDBI)super.getParent()).getBraceColor());
        
        
        
        ok = new JButton("OK");
        ok.setActionCommand(OK_ACTION);
        ok.addActionListener(this);
        apply = new JButton("Apply");
        apply.setActionCommand(APPLY_ACTION);
        apply.addActionListener(this);
        cancel = new JButton("Cancel");
        cancel.setActionCommand(CANCEL_ACTION);
        cancel.addActionListener(this);
        
        
        
        JPanel prefs = new JPanel();
        prefs.setLayout(new GridLayout(2, 2));
        
        
        
        prefs.add(fontLabel);
        prefs.add(fontSize);
        prefs.add(braceLabel);
        prefs.add(braceColor);
        
        add(prefs, BorderLayout.CENTER);
        
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(apply);
        buttons.add(cancel);
        
        add(buttons,BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent event)
            {
                cancelAction();
            }
 
       }
);
        pack();

    }
    
    /**
     * This re-centres on every call, hiding included, so cancelAction also moves the window just
     * before it disappears.
     */
    public void setVisible(boolean flag) {
        Rectangle bounds = getParent().getBounds();
        Rectangle abounds = getBounds();
        setLocation(bounds.x + (bounds.width - abounds.width) / 2, bounds.y + (bounds.height - abounds.height) / 2);
        super.setVisible(flag);
    }
    
    /**
     * Applies before closing, so OK writes the same values Apply would and then disposes the
     * dialog.
     */
    public void okAction() {
        applyAction();
        cancelAction();
    }
    
    /**
     * The combo boxes hold only Integer and NamedColor entries, so these casts hold for whatever
     * is selected.
     */
    public void applyAction() {
        ((WinRDBI)super.getParent()).setFontSize((Integer)fontSize.getSelectedItem());
        ((WinRDBI)super.getParent()).setBraceColor((Color)braceColor.getSelectedItem());
    }
    
    public void cancelAction() {
        setVisible(false);
        dispose();
    }
    
    
    public void actionPerformed(ActionEvent e) {
        String action = e.getActionCommand();
        
        if(action.equals(OK_ACTION)) {
            okAction();
        } else if(action.equals(APPLY_ACTION)) {
            applyAction();
        } else if(action.equals(CANCEL_ACTION)) {
            cancelAction();
        }
    }
    
    private JLabel fontLabel;
    private JLabel braceLabel;
    private JComboBox<Integer> fontSize;
    private JComboBox<Color> braceColor;
    private JButton ok;
    private JButton apply;
    private JButton cancel;
    
    private String OK_ACTION = "ok";
    private String APPLY_ACTION = "apply";
    private String CANCEL_ACTION = "cancel";
    
    class NamedColor extends Color {
        private String colName; 
        
        public NamedColor(String name, Color col) {
            super(col.getRGB());
            colName = name;
        }
        
        public String toString() {
            return colName;
        }
    }
}
