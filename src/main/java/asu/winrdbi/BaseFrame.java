/*
 * A resizable, closable, maximizable and iconifiable internal frame with a status bar docked
 * south. Its numeric type code picks the frame icon, and getPane finds the BasePane among the
 * content components.
 */
package asu.winrdbi;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;

public class BaseFrame extends JInternalFrame {
    private StatusBar sb;
    private int frameType;

    public BaseFrame( String title, int type ) {
        super( title, true, true, true, true );
        setType(type);   
        getContentPane().setLayout( new BorderLayout() );
        // The status bar is created here and kept in a field so getStatusBar can return it.
        getContentPane().add( "South", sb = new StatusBar() );
    }

    public BasePane getPane() {
        Component[] compList = getContentPane().getComponents();
        for ( int i = 0; i < compList.length; i++ ) {
            if ( compList[i] instanceof BasePane )
                return (BasePane)compList[i];
        }
        // Returns null until a BasePane has been added to the content pane.
        return null;
    }

    public StatusBar getStatusBar() {
        return sb;
    }

    public int getType() {
    	return frameType;
    }

    public void setType( int type ) {
    	frameType = type;

        String frameName = "";
        // Codes 1 to 8 choose the icon name. Any other code leaves the name empty, so the lookup
        // becomes "/icons/.png".
        switch ( frameType ) {
            case 1: frameName = "ALG"; break;
            case 2: frameName = "DRC"; break;
            case 3: frameName = "TRC"; break;
    		case 4: frameName = "SQL"; break;
            case 5: frameName = "RDB"; break;
            case 6: frameName = "DBN"; break;
            case 7: frameName = "XML"; break;
            case 8: frameName = "CSV"; break;
        }
        String iconName = "/icons/"+frameName+".png";
        setFrameIcon( new ImageIcon(
        	this.getClass().getResource( iconName ) ) );
    }
}
