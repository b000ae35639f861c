/*
 * The abstract split-pane base for document views. It holds the current file name, a modified flag
 * and the frame's status bar. Subclasses supply reading, writing, printing, find and replace, and
 * the two-argument write sets the name before delegating. setModified mirrors the flag onto the
 * status bar so the display stays in step.
 */
package asu.winrdbi;

import java.awt.Font;

import javax.swing.JSplitPane;

public abstract class BasePane extends JSplitPane {
    /**
     * "Untitled" marks a pane with no file yet, and isNamed tests for it.
     */
    private String fileName = "Untitled"; // file name or Untitled
    private StatusBar statusBar;
    private boolean modified;

    public BasePane( int orientation, boolean continuousLayout,
                     StatusBar sb ) {
        super( orientation, continuousLayout );
        statusBar = sb;
        modified = false;
    }

    public abstract boolean find( String text, boolean wholeWordOnly );
    public String getFilename() {
        return fileName;
    }
    public boolean getModified() {
        return modified;
    }
    public StatusBar getStatusBar() {
        return statusBar;
    }
    public boolean isNamed() {
        // Any name containing "Untitled", such as "Untitled2.rdb", counts as unnamed.
        if ( fileName.indexOf( "Untitled" ) == -1 ) {
            return true;
        } else {
            return false;
        }
    }
    public abstract void print();
    public abstract void read( String fileName );
    public void importJDBCDataSource( String jdbcDriver,
    	String jdbcDataSource, String jdbcUserID, String jdbcPassword ) {}
    public abstract void replace( String sourceText );
    public abstract void setActionsEnabled( boolean cutActionEnabled,
                                   boolean pasteActionEnabled );
    public abstract void setDividerPosition();
    public abstract void write();
    public void write( String fileName ) {
        // The name must be set first so that write() saves to the new file.
        setFilename( fileName );
        write();
    }
    public void setFilename( String fileName ) {
        this.fileName = fileName;
    }

    public void setJDBCFilename( String name ) {
        if ( !name.equals( "Untitled.rdb" ) ) {
            // For example, "jdbc:odbc:Sales" becomes "Sales.rdb". With no colon the index is -1,
            // so the whole name is kept and gets ".rdb" added.
            int index = name.lastIndexOf( ":" );
            fileName = name.substring( index + 1 ) + ".rdb";
        }
    }

    public void setModified( boolean flag ) {
        modified = flag;
        // Keeps the status bar indicator in step with the flag.
        statusBar.setModified( flag );
    }
    public abstract void setDisplayFont( Font font );
}
