/*
 * Modal chooser for the kind of query to create, reporting the choice as an integer code through
 * getItemType after the dialog closes. Each of the five radio buttons writes its own code into
 * itemType as soon as it is clicked, Ok just closes, and Cancel or the window close box writes 0.
 * The caller calls setVisible(true), which blocks because the dialog is modal, then reads the
 * code.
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

public class NewWindowTypeDialog extends JDialog
    implements ActionListener
{

    public NewWindowTypeDialog(Frame parent)
    {
        super(parent, true);
        getContentPane().setLayout(new BorderLayout(0, 0));
        setTitle("New Query Type");
        setResizable(false);
        // The default 1 matches the relational algebra button, which is created selected, so Ok
        // without any click returns 1.
        itemType = 1;
        EmptyBorder margin = new EmptyBorder(5, 5, 5, 5);
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.setBorder(margin);
        getContentPane().add("Center", panel);
        JLabel msg = new JLabel("Select the type of query you would like to create.");
        msg.setBorder(margin);
        panel.add("North", msg);
        itemButtons = new JPanel(new GridLayout(4, 1));
        itemButtons.setBorder(new TitledBorder(new EtchedBorder(), "Query Types"));
        panel.add("Center", itemButtons);
        itemBG = new ButtonGroup();
        algButton = new JRadioButton("Relational Algebra", true);
        algButton.addActionListener(this);
        itemButtons.add(algButton);
        itemBG.add(algButton);
        trcButton = new JRadioButton("Tuple Relational Calculus", false);
        trcButton.addActionListener(this);
        itemButtons.add(trcButton);
        itemBG.add(trcButton);
        drcButton = new JRadioButton("Domain Relational Calculus", false);
        drcButton.addActionListener(this);
        itemButtons.add(drcButton);
        itemBG.add(drcButton);
        dbnButton = new JRadioButton("DRC By-Name", false);
        dbnButton.addActionListener(this);
        itemButtons.add(dbnButton);
        itemBG.add(dbnButton);
        sqlButton = new JRadioButton("Structured Query Language", false);
        sqlButton.addActionListener(this);
        itemButtons.add(sqlButton);
        itemBG.add(sqlButton);
        controlButtons = new JPanel();
        panel.add("South", controlButtons);
        okButton = new JButton("Ok");
        okButton.addActionListener(this);
        controlButtons.add(okButton);
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);
        controlButtons.add(cancelButton);
        addWindowListener(new WindowAdapter() {

            // Closing from the window frame counts as a cancel and leaves 0 for the caller.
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
     * Codes per button: algebra 1, domain calculus 2, tuple calculus 3, SQL 4, DRC by-name 6. They
     * do not follow the button order, so a caller mapping codes to query kinds must use these
     * values, not positions in the list.
     */
    public void actionPerformed(ActionEvent event)
    {
        Object object = event.getSource();
        if(object == algButton)
            itemType = 1;
        else
        if(object == drcButton)
            itemType = 2;
        else
        if(object == dbnButton)
            itemType = 6;
        else
        if(object == sqlButton)
            itemType = 4;
        else
        if(object == trcButton)
            itemType = 3;
        else
        if(object == okButton)
        {
            setVisible(false);
            dispose();
        } else
        if(object == cancelButton)
        {
            // Cancel overwrites any code picked earlier, so 0 is the only result once Cancel is
            // pressed.
            itemType = 0;
            setVisible(false);
            dispose();
        }
    }

    /**
     * Meaningful only after the modal setVisible(true) has returned; before that it holds the
     * default or the latest radio click.
     */
    public int getItemType()
    {
        return itemType;
    }

    /**
     * Centring happens only when showing, so that the dialog's centre lines up with the parent's;
     * for example, parent y=50, height 600 and dialog height 200 give y = 50 + 200 = 250.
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

    int itemType; //XXX Be consistent, use polymorphism to avoid this magic fixum
    ButtonGroup itemBG;
    JPanel itemButtons;
    JRadioButton algButton;
    JRadioButton drcButton;
    JRadioButton dbnButton;
    JRadioButton sqlButton;
    JRadioButton trcButton;
    JPanel controlButtons;
    JButton okButton;
    JButton cancelButton;
}
