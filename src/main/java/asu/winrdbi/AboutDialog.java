/*
 * A modal about box that stacks a logo, an HTML message and an OK button in one centered column of
 * a grid-bag panel. Clicking OK or closing the window hides and disposes the dialog. The
 * overridden setVisible recenters the dialog on the screen each time it is shown. It uses the size
 * that pack gives at the end of the constructor.
 */
package asu.winrdbi;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class AboutDialog extends JDialog
	implements ActionListener {

	private JButton okButton;


	public AboutDialog(Frame parent) {
		// Passing true makes the dialog modal, so showing it blocks input to the parent frame
		// until it is hidden.
		super( parent, true );
		getContentPane().setLayout( new BorderLayout( 0,0 ) );
		setTitle( "About WinRDBI" );
		setResizable(false);

		EmptyBorder margin = new EmptyBorder( 5,5,5,5 );

		JPanel panel = new JPanel( new GridBagLayout() );
		panel.setBorder( margin );
		// The grid-bag panel fills the center of the content pane, and the 5-pixel empty border
		// keeps its contents off the dialog edges.
		getContentPane().add( "Center", panel );

		// Logo
		JLabel logo = new JLabel( new ImageIcon(
			this.getClass().getResource( "/icons/asulogo200.png" ) ),
			SwingConstants.CENTER );
		panel.add( logo, 
 			new GBC( 0,0,GridBagConstraints.NONE,GridBagConstraints.CENTER ).inset( 5,0,5,0 ) );

		// Message
		String msgText = "<html><font face=Arial><center>"
         + "<p>Relational Database Interpreter</p>"
         + "<p></p>"
         + "<p>You agree to use this software in compliance with</p>"
         + "<p>the terms of the WinRDBI licensing agreement.</p>"
         + "<p></p>"
			+ "WinRDBI Version - August 2021"
         + "<p></p>"
         + "<p>All Rights Reserved.</p>"
         + "<p>Copyright &copy 1999, 2013 Sample Trustees Council</p>"
         + "<p> for and on behalf of Sample Institute.</p>"
         + "<p>All rights reserved.</p>"
         + "<p>http://winrdbi.example</p>"
         + "</center></html>";
		// JLabel renders this text as HTML because it begins with the html tag.
		JLabel msg = new JLabel( msgText );
		panel.add( msg, new GBC( 0,1,GridBagConstraints.NONE,GridBagConstraints.CENTER ) );

		okButton = new JButton( "OK" );
		okButton.addActionListener( this );
		panel.add( okButton,
			new GBC( 0,2,GridBagConstraints.NONE,GridBagConstraints.CENTER ).inset( 10,0,5,0 ) );

		// Closing from the title bar takes the same hide-and-dispose path as the OK button.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				setVisible(false);
				dispose();
			}
		});

		// Pack sets the size from the preferred sizes, and setVisible needs that size to center
		// the dialog.
		pack();
	}

	public void setVisible( boolean flag ) {
		if ( flag ) {
			// Center frame
			Dimension bounds =
				this.getToolkit().getScreenSize();
			Rectangle abounds = getBounds();
			// Integer division centers the dialog; a 1920x1080 screen and a 400x500 dialog give
			// the location (760, 290).
			setLocation( ( bounds.width - abounds.width )/2,
				( bounds.height - abounds.height )/2 );
		}
		super.setVisible( flag );
	}

	public void actionPerformed( ActionEvent event ) {
		Object object = event.getSource();
		// The source check is needed because this listener handles any registered component,
		// though only the OK button is added here.
		if ( object == okButton ) {
			setVisible( false );
			dispose();
		}
	}
}
