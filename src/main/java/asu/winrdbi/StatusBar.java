/*
 * Keeps the text of four labels in step with the calls made on it: a message on the left, and the
 * line, column and modified marker on the right.
 */
package asu.winrdbi;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * The bar at the bottom of a frame: a message, the caret's line and column, and whether the
 * window's contents are modified.
 */
public class StatusBar extends JPanel {
	/**
	 * A single space, not empty text, so the bar keeps a label's height while there is no message.
	 */
	private JLabel messageLabel = new JLabel( " " );
	private JLabel lineLabel = new JLabel( "Line: 1" );
	private JLabel columnLabel = new JLabel( "Col: 1" );
	/**
	 * Eight blanks hold the marker's place while the contents are unmodified, so the labels beside
	 * it do not shift when "Modified" appears.
	 */
	private JLabel modifiedLabel = new JLabel( "        " );

	public StatusBar() {
		super( new BorderLayout() );
		setBorder( new BevelBorder( BevelBorder.LOWERED ) );
		add( "Center", messageLabel );
		JPanel right = new JPanel( new FlowLayout( FlowLayout.RIGHT, 10, 0 ) );
		right.add( lineLabel );
		right.add( columnLabel );
		right.add( modifiedLabel );
		add( "East", right );
	}

	public void setMessage( String msg ) {
		// An empty message turns back into the space. The message must not be null.
		messageLabel.setText( msg.length() == 0 ? " " : msg );
	}

	public void setLine( int line ) {
		lineLabel.setText( "Line: " + line );
	}

	public void setColumn( int column ) {
		columnLabel.setText( "Col: " + column );
	}

	public void setModified( boolean flag ) {
		modifiedLabel.setText( flag ? "Modified" : "        " );
	}
}
