/*
 * Modal chooser between two database kinds that reports the choice as an integer code, read
 * through getItemType once the dialog closes. Selecting a radio button stores its code at once (5
 * for the relational button, 7 for the XML one), Ok only closes, and Cancel or closing the window
 * stores 0. Because the dialog is modal, the caller's setVisible(true) blocks until one of these
 * paths hides it.
 */
package asu.winrdbi;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class NewDatabaseTypeDialog extends JDialog
    implements ActionListener
{

    public NewDatabaseTypeDialog(Frame parent)
    {
        super(parent, true);
        getContentPane().setLayout(new BorderLayout(0, 0));
        setTitle("New Database Type");
        setResizable(false);
        // Starts at 7 to match the XML button, which is created selected; if the user presses Ok
        // without clicking a button, 7 is returned.
        itemType = 7;
        EmptyBorder margin = new EmptyBorder(5, 5, 5, 5);
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.setBorder(margin);
        getContentPane().add("Center", panel);
        JLabel msg = new JLabel("Select the type of database you would like to create.");
        msg.setBorder(margin);
        panel.add("North", msg);
        itemButtons = new JPanel(new GridLayout(4, 1));
        itemButtons.setBorder(new TitledBorder(new EtchedBorder(), "Database Types"));
        panel.add("Center", itemButtons);
        itemBG = new ButtonGroup();
        rdbButton = new JRadioButton("Relational Database (RDB)", false);
        rdbButton.addActionListener(this);
        itemButtons.add(rdbButton);
        itemBG.add(rdbButton);
        xmlButton = new JRadioButton("exTensible Mark-up Language Database (XML)", true);
        xmlButton.addActionListener(this);
        itemButtons.add(xmlButton);
        itemBG.add(xmlButton);
        controlButtons = new JPanel();
        panel.add("South", controlButtons);
        okButton = new JButton("Ok");
        okButton.addActionListener(this);
        controlButtons.add(okButton);
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);
        controlButtons.add(cancelButton);
        addWindowListener(new WindowAdapter() {

            // Gives the same result as Cancel, so a caller sees 0 whether the dialog was dismissed
            // by button or by the window frame.
            public void windowClosing(WindowEvent event)
            {
                itemType = 0;
                setVisible(false);
                dispose();
            }

        }
);
        pack();
    }

    /**
     * Radio clicks only record a code and leave the dialog open; the last one clicked before Ok
     * decides the result.
     */
    public void actionPerformed(ActionEvent event)
    {
        Object object = event.getSource();
        if(object == rdbButton)
            itemType = 5;
        else
        if(object == xmlButton)
            itemType = 7;
        else
        if(object == okButton)
        {
            setVisible(false);
            dispose();
        } else
        if(object == cancelButton)
        {
            itemType = 0;
            setVisible(false);
            dispose();
        }
    }

    public int getItemType()
    {
        return itemType;
    }

    /**
     * Centres the dialog over its parent before showing it: with a parent at x=100, width 800 and
     * a dialog 300 wide, x becomes 100 + (800 - 300) / 2 = 350, and y is worked out the same way.
     * Hiding skips the centring.
     */
    public void setVisible(boolean flag)
    {
        if(flag)
        {
            Rectangle bounds = getParent().getBounds();
            Rectangle abounds = getBounds();
            setLocation(bounds.x + (bounds.width - abounds.width) / 2, bounds.y + (bounds.height - abounds.height) / 2);
        }
        super.setVisible(flag);
    }

    int itemType; // XXX should we try to use polymorphism here
    ButtonGroup itemBG;
    JPanel itemButtons;
    JRadioButton xmlButton;
    JRadioButton rdbButton;
    JPanel controlButtons;
    JButton okButton;
    JButton cancelButton;
}
