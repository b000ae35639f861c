package asu.winrdbi;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;

import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 *  This class manages the internal frames for the application. This class
 *  also manages:
 *  
 *  1) (a) Opening schema windows - these are subwindows that contain database schemas
 *     (b) Opening query windows - these are subwindows that contain query strings
 *  2) Saving
 *  3) Closing
 *  4) Maintaining the list of subwindows
 *  5) Arranging the subwindows
 *  6) Bringing a subwindow to the front
 *  7) Setting the focus on a subwindow for keyboard entry
 */

public class FrameManager implements PropertyChangeListener
{
    public static int WINDOW_NONE = 0;
    public static int WINDOW_EDITOR = 1;
    public static int WINDOW_RESULTS = 2;
    public static int WINDOW_SCHEMA = 3;
    
    private static int activeWindowType = WINDOW_NONE;
    private static String fileExtension;
    private static String defaultName;
    
    private JFileChooser chooser;
    private BaseFrame activeFrame;         // frame that has the focus.
    private BaseFrame schemaFrame;         // frame with the RDB.
    
    private JDesktopPane deskPane = new JDesktopPane();

    private WindowMenuManager wMgr;

    private int titleBarHeight;            // value based on current look-and-feel.

    private int framePos;                  // used to compute position of new frame
    private JFrame appFrame;               // reference to the application frame
    private int frameNumber;               // used to give new frames unique numbers

    private Font font;                     // editor (and results) font
    private Color braceColor;     
    
    /*
     * Server handed to every pane that is created.
     */
    private RDBIServer rs;

    /**
     *  Constructor creates a JDesktopPane with a medium gray background
     *  and a preferred size of 3/4 of the screen.
     *
     *  @param wm JMenu that contains an item for each subwindow.
     *            This is needed by the frame manager.
     */

    public FrameManager(JMenu wm, JFrame frame, RDBIServer rs)
    {
        deskPane.setOpaque(true);
        deskPane.setBackground(Color.GRAY);

        // A 1920x1080 screen gives a preferred size of 1440x810.
        Dimension screenSize = deskPane.getToolkit().getScreenSize();
        deskPane.setPreferredSize
            (new Dimension(3 * screenSize.width / 4, 3 * screenSize.height / 4));

        wMgr = new WindowMenuManager(wm);
        appFrame = frame;

        activeFrame = null;
        schemaFrame = null;
        titleBarHeight = 0;
        framePos = 0;
        frameNumber = 1;
        
        this.rs = rs;
    }

    /**
     *  Arranges contents frames
     */

    public void arrangeFrames()
    {
        computeTitleBarHeight();
        Dimension deskSize = deskPane.getSize();

        Component[] compList = deskPane.getComponents();
        
        // Counts every desktop component, including icons of iconified frames, then leaves out the
        // schema frame, which gets its own area.
        int numberOfQueryWindows = compList.length;
        if(schemaFrame!=null)
            numberOfQueryWindows--;
        
        // Query frames cascade by one title bar each, and the size shrinks by the whole cascade so
        // the last frame ends exactly at the top of the schema area. With an 800x600 desk, a
        // 24-pixel title bar and three query frames: width 800-2*24=752, height 450-48=402, at
        // (0,0), (24,24) and (48,48); the last bottom edge is 48+402=450.
        int queryWidth = deskSize.width - (numberOfQueryWindows - 1)*titleBarHeight;
        int queryHeight = 3*deskSize.height/4 - (numberOfQueryWindows - 1)*titleBarHeight;
        int k=0;
        BaseFrame f = null;
        for(int i=0; i<compList.length; i++)
        {
            if(compList[i] instanceof BaseFrame)
            {
                f = (BaseFrame) compList[i];
                if(f==schemaFrame)
                {
                    // The schema frame always takes the full-width bottom quarter; an 800x600 desk
                    // gives 800x150 at y=450.
                    f.setSize(deskSize.width, deskSize.height/4);
                    f.setLocation(0, 3*deskSize.height/4);
                    ((SchemaPane)f.getPane()).setDividerPosition();
                }
                else
                {
                    f.setSize(queryWidth, queryHeight);
                    f.setLocation(k*titleBarHeight, k*titleBarHeight);
                    // Each query frame is raised and activated in component order, so the stacking
                    // ends in that order.
                    f.moveToFront();
                    deskPane.getDesktopManager().activateFrame(f);
                    
                    k++;
                }
            }
        }
        
        // The last BaseFrame visited becomes the active frame, whether or not it is the schema
        // frame.
        if(f!=null)
            activateFrame(f);


    }
    
    

    /**
     *  Displays the about dialog box.
     */

    public void aboutWinRDBI()
    {
        AboutDialog about = new AboutDialog(appFrame);
        about.setVisible(true);
    }

    /**
     *  Closes the current active frame.
     *  The method sets activeFrame to null.
     *  @return true if frame was closed, false if frame close was cancelled.
     */

    public boolean closeFrame()
    {
        // Check if the file has been modified.
        // If so, ask user whether to save changes.
        // Note: this will ask regardless of whether file has a name.
        BasePane pane = activeFrame.getPane();

        // Precondition: activeFrame is non-null; callers activate a frame first.
        if (pane.getModified())
        {
            String msg = pane.getFilename() + " has been modified.\n"
                + "Do you want to save your changes?";

            int option = RDBIOptionPane.showConfirmDialog(appFrame,msg, "Save Changes?", 
                JOptionPane.YES_NO_CANCEL_OPTION);

            // NO_OPTION falls through and closes without saving; YES closes only if the save, or
            // the Save As dialog it may open, succeeds.
            switch (option) 
            {
            // if  cancel or ESC, abort close
            case JOptionPane.CANCEL_OPTION:
            case JOptionPane.CLOSED_OPTION:
                return false;

            case JOptionPane.YES_OPTION:
                if (saveFrame() == false)
                    return false;
            }
        }

        // get rid of menu item linking to frame.
        wMgr.remove(activeFrame.getTitle());

        // remove frame from desktop pane (and thus stop displaying it).
        deskPane.remove(activeFrame);

        // disable actions (cut, copy, paste)
        activeFrame.getPane().setActionsEnabled
        (false, activeFrame.getPane() instanceof QueryPane);

        // destroy the frame.
        activeFrame.setVisible(false);
        activeFrame.dispose();

        // set state variables.
        if (activeFrame == schemaFrame)
            schemaFrame = null;

        // After a close no frame is active, so methods that use activeFrame directly, such as
        // moveToFront and setFocus, need a new activation first.
        activeFrame = null;

        // repaint the desktop pane to remove the image of the frame we just closed.
        deskPane.repaint(deskPane.getVisibleRect());

        // These stay off until another frame is activated.
        WinRDBI.enableCutCopyPaste(false);
        WinRDBI.enableFindReplace(false);

        return true;
    }

    /**
        Tries to close all open frames (after prompting the user)
        @return true if all frames were closed, false if user cancelled at some point
    */
    public boolean closeAllFrames()
    {
        BaseFrame f;
        // Works on a snapshot taken before any frame is removed. Stops at the first cancelled
        // close; frames already closed stay closed and the rest stay open.
        Component[] compList = deskPane.getComponents();
        for(int i=0; i<compList.length; i++)
        {
            // An iconified frame sits on the desk as its icon, so the frame is taken from the
            // icon.
            if(compList[i] instanceof JInternalFrame.JDesktopIcon)
                f = (BaseFrame)((JInternalFrame.JDesktopIcon)compList[i]).getInternalFrame();
            else
                f = (BaseFrame) compList[i];

            activateFrame(f);

            if(!closeFrame())
                return false;
        }
        return true;
    }

    /**
     *  Finds schema frame (if any).
     *  @return reference to the pane associated with the schema
     *          (null if there is no schema frame).
     */
    
    public SchemaPane findSchemaPane()
    {
        if(schemaFrame==null) return null;

        return (SchemaPane)schemaFrame.getPane();
    }

    /**
     *  Gets the desktop pane used to hold the frames.
     *  @return desktop pane.
     */

    public JDesktopPane getDesktopPane()
    {
        return deskPane;
    }

    /**
     *  Gets pane for currently selected frame,
     *  or null if there is no current selection.
     *  @return pane for currently selected frame (null if none selected).
     */

    public BasePane getPane()
    {
        return activeFrame == null ? null : activeFrame.getPane();
    }
    
    /**
     * Getter for the type of the current active window.
     * @return item type of the active window (0 if none)
     */
    public int getType()
    {
        // Returns the frame's own type code, or 0 when no frame is active.
        return activeFrame == null ? 0 : activeFrame.getType();
    }

    /**
     *  Returns true if the schema window is active.
     *  @return true if the schema window is active.
     */

    public boolean isSchemaWindowActive()
    {
        // Reads the static window type, which a close leaves unchanged; the activeFrame check
        // makes this false once no frame is active.
        if (activeFrame == null)
            return false;

        if (activeWindowType == WINDOW_SCHEMA)
            return true;

        return false;
    }

    /**
     *  Returns true if the editor window is active.
     *  @return true if the editor window is active.
     */

    public boolean isEditorWindowActive()
    {
        if (activeFrame == null)
            return false;

        if (activeWindowType == WINDOW_EDITOR)
            return true;

        return false;
    }
    

    /**
     *  Returns true if the results window is active.
     *  @return true if the results window is active.
     */
    public boolean isResultsWindowActive()
    {
        if (activeFrame == null)
            return false;

        if (activeWindowType == WINDOW_RESULTS)
            return true;

        return false;
    }

    /**
     *  Move the active window to the front of the desktop pane.
     */

    public void moveToFront()
    {
        // Precondition: a frame is active.
        activeFrame.toFront();
    }

    /**
     *  Creates new database frame with the specified type.
     */
    
    public void newDatabaseFrame()
    {
        // Only one database frame may exist; the check comes before the type dialog is shown.
        if(schemaFrame != null) {
            WinRDBI.error("You may only have one database open at a time!");
            return;
        }
        
        NewDatabaseTypeDialog itd = new NewDatabaseTypeDialog(appFrame);
        itd.setVisible(true);
        
        int type = itd.getItemType();
        // A type of 0 creates nothing.
        if (type == 0)
            return;
        
        // frameNumber is shared by database and query frames and only grows: the first new frame
        // is "Untitled1" plus its extension, the next "Untitled2", whatever their kinds.
        BaseFrame bf = createFrame("Untitled" + frameNumber++ + "." + RDBIServer.mapTypeToExt(type), type, false);
        bf.getPane().setDividerPosition();
    }

    /**
     *  Creates new query frame with the specified type.
     */

    public void newQueryFrame()
    {

        NewWindowTypeDialog itd = new NewWindowTypeDialog(appFrame);
        itd.setVisible(true);

        int type = itd.getItemType();
        if (type == 0)
            return;

        BaseFrame bf = createFrame("Untitled" + frameNumber++ + "." + RDBIServer.mapTypeToExt(type), type, false);
        bf.getPane().setDividerPosition();
    }

    /**
     *  Imports data from CSV file.
     */
    public void importCSVFrame()
    {
        JFileChooser fileChooser = getFileChooser("Import CSV");
        int rc = fileChooser.showOpenDialog(appFrame);

        // Only an explicit cancel returns here; any other result is caught by the null check on
        // the selected file.
        if (rc == JFileChooser.CANCEL_OPTION)
            return;

        File f = fileChooser.getSelectedFile();
        if (f == null)
            return;

        WinRDBI.setDir(fileChooser.getCurrentDirectory().getAbsolutePath());
        int type = RDBIServer.mapExtToType( f.getName() );

        // Only files mapped to type 8 are imported; others are ignored. Without an open database a
        // new type 5 frame titled "Untitled1" receives the data; otherwise it is read into the
        // existing schema frame.
        if(type==8)
        {
            BaseFrame bf;
            if(findSchemaPane() == null)
                bf = createFrame("Untitled1", 5, false);
            else
                bf = schemaFrame;

            bf.getPane().read(f.getPath());
            bf.getPane().setDividerPosition();

            // set focus and title.
            activateFrame(bf);
        }

    }
    
    
    /**
     * Imports JDBC Source.
     */
    public void importFrame()
    {
        JDBCConnectionDialog jdbcDlg = new JDBCConnectionDialog(appFrame);
        if(jdbcDlg.showDialog()){
            int type = 5;
            BaseFrame bf;
            // create frame and copy contents of file.
            if(schemaFrame != null) {
                WinRDBI.error("You may only have one database open at a time!");
                return;
            }
            // The title uses the text after the last colon: "jdbc:odbc:Sales" gives "JDBC SOURCE:
            // Sales.rdb"; a name without a colon is used whole.
            String title = "JDBC SOURCE: " + jdbcDlg.jdbcDataSourceName.substring(jdbcDlg.jdbcDataSourceName.lastIndexOf(":")+1) + ".rdb";
            bf = createFrame(title, type, true);
            bf.getPane().importJDBCDataSource(jdbcDlg.jdbcDriver, jdbcDlg.jdbcDataSourceName, jdbcDlg.jdbcUserID, jdbcDlg.jdbcPassword);
            // set focus and title.
            activateFrame(bf);
        }
        
    }
 
    /**
     *  Pops up a file chooser dialog. After file is selected,
     *  opens frame and copies contents of file into frame.
     */

    public void openFrame()
    {
        JFileChooser fileChooser = getFileChooser("Open File");
        int rc = fileChooser.showOpenDialog(appFrame);

        if (rc == JFileChooser.CANCEL_OPTION)
            return;

        File f = fileChooser.getSelectedFile();
        if (f == null)
            return;

        // remember current directory so that we can restore it.
        WinRDBI.setDir(fileChooser.getCurrentDirectory().getAbsolutePath());

        int type = RDBIServer.mapExtToType( f.getName() );
        // verify that there is not already a database open
        if(type == 5 || type == 7 || type == 8) {
            // Database files (types 5, 7 and 8) are refused while a schema frame exists.
            if(schemaFrame != null) {
                WinRDBI.error("You may only have one database open at a time!");
                return;
            }
        }

        BaseFrame bf;

        // create frame and copy contents of file.
        bf = createFrame(f.getName(), type, false);
        bf.getPane().read(f.getPath());
        bf.getPane().setDividerPosition();
        
        // set focus and title.
        activateFrame(bf);

    }

    /**
     *  Prints the pane of the active frame.
     */

    public void printFrame()
    {
        if (activeFrame == null)
            return;

        BasePane pane = activeFrame.getPane();
        pane.print();
    }

    /**
     *  Save current frame. If frame does not have a name,
     *  save as is used.
     */

    public boolean saveFrame()
    {
        if (activeFrame == null)
            return true;    // already saved.

        // The result is false only when a Save As is cancelled.
        boolean status = true;
        BasePane pane = activeFrame.getPane();

        // If there is a name, use it. Otherwise, do a save as.
        if (pane.isNamed())
            pane.write();
        else
            status = saveAsFrame();

        return status;
    }
    
    public boolean saveQueryResultsFrame()
    {
      
       if (activeFrame == null)
          return true;   
           
       BasePane pane = activeFrame.getPane();
       // Only query panes have results to save; for any other pane nothing is written and true is
       // returned.
       if(pane instanceof QueryPane)
       {
           QueryPane qp = (QueryPane) pane;
           BasePane queryResults = qp.getResults();
           
           // save as XML
           fileExtension = "xml";
           
           // Kept in a static field so propertyChange can read it through getDefaultName.
           defaultName = queryResults.getFilename();
           chooser = getFileChooser("Save Query Results As");
           chooser.setSelectedFile(new File(defaultName));
           // Lets propertyChange move the default file name into whichever directory the user
           // switches to.
           chooser.addPropertyChangeListener(this);
           int rc = chooser.showSaveDialog(appFrame);
           
           if (rc == JFileChooser.CANCEL_OPTION) 
               return false;

           // remember current directory so that we can restore it.
           WinRDBI.setDir(chooser.getCurrentDirectory().getAbsolutePath());
           
           String fileName = chooser.getSelectedFile().getName();
           if (fileName.indexOf('.') == -1)  // missing extension
               fileName = fileName + "." + fileExtension;
           
          File f = new File(chooser.getSelectedFile().getParent(), fileName);  // ok to overwrite.
          queryResults.write(f.getPath());
       }
       
       return true;
       
    }
    

    /**
     *  Save all frames.
     */

    public boolean saveAllFrames()
    {
        BaseFrame oldActiveFrame = activeFrame;

        BaseFrame f;
        Component[] compList = deskPane.getAllFrames();
        for (int i = 0; i < compList.length; i++)
        {
            f = (BaseFrame) compList[i];
            // Each frame is made current without activation so saveFrame acts on it; afterwards
            // activeFrame is left at the last frame handled. Stops at the first cancelled Save As.
            activeFrame = f;

            if (saveFrame() == false)
                return false;
        }

        return true;
    }

    /**
     *  Displays a file chooser dialog and writes the current pane into the file.
     */

    public boolean saveAsFrame()
    {
        if (activeFrame == null)
            return true;    // already saved.

        BasePane pane = activeFrame.getPane();

        // use same extension as current frame (perhaps append later)
        fileExtension = RDBIServer.mapTypeToExt(activeFrame.getType());

        // fileExtension starts from the frame's type and may be replaced by propertyChange when
        // the user picks another filter.
        String defaultName = pane.getFilename();
        chooser = getFileChooser("Save As");
        chooser.setSelectedFile(new File(defaultName));
        chooser.addPropertyChangeListener(this);
        int rc = chooser.showSaveDialog(appFrame);
        
        if (rc == JFileChooser.CANCEL_OPTION) 
            return false;

        // remember current directory so that we can restore it.
        WinRDBI.setDir(chooser.getCurrentDirectory().getAbsolutePath());
        
        String fileName = chooser.getSelectedFile().getName();
        // A name containing any dot is kept as typed; only a name with none gets "." plus
        // fileExtension, so "results" with "xml" becomes "results.xml".
        if (fileName.indexOf('.') == -1)  // missing extension
            fileName = fileName + "." + fileExtension;
        
        File f = new File(chooser.getSelectedFile().getParent(), fileName);  // ok to overwrite.
        pane.write(f.getPath());
        // The menu item is renamed before setTitle, since menu items are found by the old title.
        wMgr.rename(activeFrame.getTitle(), f.getName());
        
        activeFrame.setTitle(f.getName());
        // The frame's type follows the saved extension, so Save As can change the kind of frame.
        activeFrame.setType( RDBIServer.mapExtToType(fileName) );
        // Re-activation selects the renamed menu item.
        activateFrame(activeFrame);

        return true;
    }

     /**
     *  Exports CSV file.
     */
    public boolean exportFrame()
    {
        if (activeFrame == null)
            return true;      // already saved.

        BasePane pane = activeFrame.getPane();

        // export  as CSV
        fileExtension = "csv";
        String defaultName = pane.getFilename();
        
        // names without an extension are used as they are
        int dot = defaultName.lastIndexOf(".");
        // The last dot starts the extension: "db.rdb" gives "db.csv" and "a.b.rdb" gives
        // "a.b.csv".
        String exportedName = (dot == -1 ? defaultName : defaultName.substring(0,dot)) + ".csv";
        chooser = getFileChooser("Export File");
        chooser.setSelectedFile(new File(exportedName));
        chooser.addPropertyChangeListener(this);
        int rc = chooser.showSaveDialog(appFrame);
        
        if (rc == JFileChooser.CANCEL_OPTION) 
            return false;

        // remember current directory so that we can restore it.
        WinRDBI.setDir(chooser.getCurrentDirectory().getAbsolutePath());
        
        String fileName = chooser.getSelectedFile().getName();
        if (fileName.indexOf('.') == -1)  // missing extension
            fileName = fileName + "." + fileExtension;
        
        File f = new File(chooser.getSelectedFile().getParent(), fileName);  // ok to overwrite.
        pane.write(f.getPath());
        activateFrame(activeFrame);

        return true;
    }

    /**
     *  Sets the active window type (and adjusts the actions
     *  associated with that type).
     *  @param windowType active window type: WINDOW_NONE, WINDOW_EDITOR, WINDOW_RESULTS, WINDOW_SCHEMA.
     */

    public static void setActiveWindowType(int windowType)
    {
        // Static, so shared by all instances and not reset when a frame closes.
        activeWindowType = windowType;
        // Cut/copy/paste only for editor windows; find/replace is turned on for every type,
        // WINDOW_NONE included.
        WinRDBI.enableCutCopyPaste(windowType==WINDOW_EDITOR);
        WinRDBI.enableFindReplace(true);
    }

    /**
     *  Set focus to selected frame.
     */

    public void setFocus()
    {
        try
        {
            // A vetoed selection is ignored and focus is still restored inside the frame.
            activeFrame.setSelected(true);
        }
        catch (PropertyVetoException e)
        {
        }

        activeFrame.restoreSubcomponentFocus();
    }

    /**
     *  Sets the font for ALL the panes (editors and results).
     *  @param f font to use.
     */

    public void setFont(Font f)
    {
        // Kept so createFrame applies it to frames opened later; icons of iconified frames are
        // skipped.
        font = f;

        Component[] comp = deskPane.getComponents();

        for (Component c : comp)
        {
            if (c instanceof BaseFrame)
            {
                BaseFrame bf = (BaseFrame) c;
                bf.getPane().setDisplayFont(f);
            }
        }
    }
    
    /**
     *  Sets the color of the opening and matching closing brace for ALL the panes.
     *  @param col color to use.
     */

    public void setBraceColor(Color col)
    {
        // Kept for frames opened later; only query panes take a brace color.
        braceColor = col;
        
        Component[] comp = deskPane.getComponents();

        for (Component c : comp)
        {
            if (c instanceof BaseFrame)
            {
                BaseFrame bf = (BaseFrame) c;
                
                if(bf.getPane() instanceof QueryPane)
                    ((QueryPane)bf.getPane()).setBraceColor(braceColor);
            }
        }
    }
    

    // ----------------------------------------------------------------------------
    // Private methods
    // ----------------------------------------------------------------------------

    /**
     *  Activates a frame (brings it front and highlights menu item)
     *  @param f BaseFrame to activate.
     */
    private void activateFrame(BaseFrame f)
    {
        // Must be set first because moveToFront and setFocus act on activeFrame.
        activeFrame = f;
        moveToFront();

        setFocus();

        f.setVisible(true);
        wMgr.select(f.getTitle());
    }

    /**
     *  Computes size and location of new frame
     *  @param frame size and location will be added to this frame.
     */

    private void computeSizeAndLocation(BaseFrame frame)
    {
        computeTitleBarHeight();

        Dimension deskSize = deskPane.getSize();
        // Only the top three quarters of the desk are used, matching the query area in
        // arrangeFrames.
        deskSize.height = 3 * deskSize.height / 4;

        // initial frame is 3/4 of the usable desktop size
        int frameWidth = 3 * deskSize.width / 4;
        // An 800x600 desk gives a usable 800x450 and a new frame of 600x337.
        int frameHeight = 3 * deskSize.height / 4;

        // offset by per current title bar height
        int frameX = framePos * titleBarHeight;
        // framePos resets to 0 once the next offset would push the frame past the usable area.
        // With a 24-pixel title bar and a 600x337 frame the height check trips at framePos 5
        // (337+120>450), so new frames cycle through five positions.
        int frameY = framePos * titleBarHeight;

        // if frame is off desktop, reset to top left corner
        if ((frameWidth + frameX) > deskSize.width)
            framePos = 0;

        if ((frameHeight + frameY) > deskSize.height)
            framePos = 0;

        // recompute frameX and frameY
        frameX = framePos * titleBarHeight;
        frameY = framePos * titleBarHeight;

        // increase frame position for next window.
        framePos++;

        // set bounds of frame
        frame.setBounds(frameX, frameY, frameWidth, frameHeight);

    }

    /**
     *  Computes title bar height based on current look-and-feel.
     *  Do this only when height is needed (and height=0),
     *  not when FrameManager instance is constructed, because
     *  the look-and-feel may change after the initial constructor.
     */

    private void computeTitleBarHeight()
    {
        // Cached once positive. While there are no frames, or the first one has no size yet, the
        // height stays 0 and is retried on the next call; all offsets are then 0.
        if (titleBarHeight > 0)
            return;

        // Assume that all subwindows use the same height for title bar.
        // Compute height of title bar as height of frame - height of content area.
        Component[] compList = deskPane.getAllFrames();
        JInternalFrame f;
        if (compList.length > 0)
        {
            // Only the first component is measured, on the assumption that all frames share one
            // title bar height; a 400-pixel frame with a 376-pixel content pane gives 24.
            f = (JInternalFrame) compList[0];
            Dimension frameSize = f.getSize();
            Dimension internalSize = f.getContentPane().getSize();
            titleBarHeight = frameSize.height - internalSize.height;
        }
    }

    /**
     *  Creates a frame of the specified type. Sets up listeners to the
     *  frame. Creates subcomponents of the frame. Links the frame to the
     *  window menu. Makes the frame active (brings to front and selects
     *  the menu item). Adds the new frame to the desktop pane.
     */

    private BaseFrame createFrame(String title, int type, boolean bIsJDBC)
    { 
        // create a new frame of correct size and location.
        BaseFrame bf = new BaseFrame(title, type);
        // Sizing runs before the frame is added, so the very first frame finds nothing to measure
        // and is placed at (0,0). Types 5, 7 and 8 below make this frame the schema frame,
        // replacing any earlier reference.
        computeSizeAndLocation(bf);

        // add the new frame to the desktop pane.
        deskPane.add(bf);

        // add an item to the window list.
        wMgr.add(title);

        // keep track of the last schema frame opened
        if (type == 5 || type == 7 || type == 8)
            schemaFrame = bf;

        // Must intercept ALL close operations (even from system menu or title bar [X])
        // to ensure that file changes are saved.
        bf.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
        bf.addInternalFrameListener(new InternalFrameAdapter()
            {
                @Override
                public void internalFrameClosing(InternalFrameEvent e)
                {
                    // A close from the title bar or system menu first makes the closing frame
                    // current, because closeFrame always works on activeFrame; a cancelled close
                    // leaves the frame open.
                    activeFrame = (BaseFrame) e.getSource();
                    closeFrame();
                }

                @Override
                public void internalFrameActivated(InternalFrameEvent e)
                {
                    // The previously active frame has its actions switched off before the new
                    // frame's are switched on.
                    if(activeFrame != null)
                    {
                        activeFrame.getPane().setActionsEnabled(false,
                            activeFrame.getPane() instanceof QueryPane);
                    }
                    
                    // Must set active frame before calling any methods.
                    activeFrame = (BaseFrame) e.getSource();

                    // Enable/disable the execute action, depending on whether a database is open
                    boolean executeEnabled = activeFrame.getType() != 5 &&
                        activeFrame.getType() != 7 && activeFrame.getType() != 8 && findSchemaPane() != null;
                    // Execute is enabled only for a frame that is not a database frame, and only
                    // while a schema frame exists.
                    WinRDBI.setActionEnabled("execute", executeEnabled);
                    activeFrame.getPane().setActionsEnabled(true,
                        activeFrame.getPane() instanceof QueryPane);

                    // update window menu and active status (for cut/copy/paste).
                    wMgr.select(activeFrame.getTitle());
                    if (activeFrame == schemaFrame)
                    {
                        setActiveWindowType(WINDOW_SCHEMA);
                    }
                    else
                    {
                        setActiveWindowType(WINDOW_EDITOR);
                        // Every frame other than the schema frame is treated as holding a
                        // QueryPane.
                        QueryPane pane = (QueryPane) activeFrame.getPane();
                        pane.getEditor().requestFocus();
                    }

                }
            });

        // create components
        if(type != 5 && type != 7 && type != 8)
        {
            // Every type other than 5, 7 and 8 gets a QueryPane.
            QueryPane pane = new QueryPane(rs, bf.getStatusBar());
            pane.setFilename(title);
            bf.getContentPane().add(pane);
        }
        else
        {
            SchemaPane pane = new SchemaPane(rs, true, bf.getStatusBar(), null);
            // A JDBC import keeps its "JDBC SOURCE" frame title, while the pane's file name
            // becomes "Untitled.rdb".
            if(!bIsJDBC)
                pane.setFilename(title);
            else
                pane.setFilename("Untitled" + ".rdb");
            
            bf.getContentPane().add(pane);
        }
        
       

        bf.validate();  // force display of components

        // set focus and title.
        activateFrame(bf);
        
        // apply the selected font to the new window.
        bf.getPane().setDisplayFont(font);
        
        // apply the selected brace color to the new window.
        if(bf.getPane() instanceof QueryPane)
            ((QueryPane ) bf.getPane()).setBraceColor(braceColor);

        return bf;
    }

    /**
     *  Gets the frame with a specified title.
     *  @param title string containing title to search for.
     *  @return frame with the specified title (null if not found).
     */

    private BaseFrame findFrameWithTitle(String title)
    {
        Component[] compList = deskPane.getAllFrames();
        BaseFrame f;
        for (int i = 0; i < compList.length; i++)
        {
            // With repeated titles the first frame in component order is returned.
            f = (BaseFrame) compList[i];
            if (title.equals(f.getTitle()))
                return f;
        }
        return null;
    }
    
    public static String getDefaultName() {
          return defaultName;
       }


    public static void setFileExtension(String ext) {
       fileExtension = ext;
    }
    
    public void propertyChange(PropertyChangeEvent e) {
       String prop = e.getPropertyName();
       
       /* When saving query results and the directory changes, move the default file name to the new location. */
       if (chooser != null && chooser.getDialogTitle().equals("Save Query Results As")
             && prop.equals(JFileChooser.DIRECTORY_CHANGED_PROPERTY)) {
             File defaultFile = new File(getDefaultName());
             File newFileLocation = new File(chooser.getCurrentDirectory(), defaultFile.getName());
             String selectedFile = String.valueOf(chooser.getSelectedFile()); // none after a folder is clicked
                 
             // Acts only on a change from one directory to another, never when either value is
             // null, and moves the default name only when it is not already the selection.
             if ((e.getNewValue() != null) && (e.getOldValue() != null)) {
                System.out.println("directory changed");
                System.out.println("new location "+newFileLocation);
                if (!getDefaultName().equals(selectedFile))
                   chooser.setSelectedFile(newFileLocation);
             }
       }
       // The extension follows the filter description: "xml" gives xml, otherwise "rdb" gives rdb,
       // and anything else falls back to xml.
       if (prop.equals(JFileChooser.FILE_FILTER_CHANGED_PROPERTY) && e.getNewValue() != null) {
          String fileDescription = chooser.getFileFilter().getDescription();
          if (fileDescription.indexOf("xml") != -1)
             setFileExtension("xml");
          else if (fileDescription.indexOf("rdb") != -1)
             setFileExtension("rdb");
          else // default type
             setFileExtension("xml");
       }
    }
    
    private JFileChooser getFileChooser(String title) {
       RDBIFileFilter algFiles = new RDBIFileFilter("alg", "Relational Algebra query files");
       RDBIFileFilter drcFiles = new RDBIFileFilter("drc", "Domain Relational Calculus query files");
       RDBIFileFilter dbnFiles = new RDBIFileFilter("dbn", "DRC By-Name query files");
       RDBIFileFilter rdbFiles = new RDBIFileFilter("rdb", "WinRDBI database files");
       RDBIFileFilter sqlFiles = new RDBIFileFilter("sql", "Structured Query Language query files");
       RDBIFileFilter trcFiles = new RDBIFileFilter("trc", "Tuple Relational Calculus query files");
       RDBIFileFilter xmlFiles = new RDBIFileFilter("xml", "eXtensible Markup Language database files");
       RDBIFileFilter csvFiles = new RDBIFileFilter("csv", "Comma Separated Values files");
       RDBIFileFilter allFiles = new RDBIFileFilter(new String[]{"alg", "csv", "drc", "dbn", "rdb", "sql", "trc",
          "xml"},
          "WinRDBI files");
       
       JFileChooser chooser = new JFileChooser(WinRDBI.getDir());
       chooser.setDialogTitle(title);
       
       // The titles "Import CSV" and "Export File" get only the CSV filter; any other title gets
       // the seven query and database filters plus the combined one, which is preselected.
       if(!title.equals("Import CSV") && !title.equals("Export File") ){
          chooser.addChoosableFileFilter(algFiles);
          chooser.addChoosableFileFilter(drcFiles);
          chooser.addChoosableFileFilter(dbnFiles);
          chooser.addChoosableFileFilter(rdbFiles);
          chooser.addChoosableFileFilter(sqlFiles);
          chooser.addChoosableFileFilter(trcFiles);
          chooser.addChoosableFileFilter(xmlFiles);
          chooser.addChoosableFileFilter(allFiles);
          chooser.setFileFilter(allFiles);
       }else {
          chooser.addChoosableFileFilter(csvFiles);
          chooser.setFileFilter(csvFiles);
       }
       return chooser;
    }

    /**
     *  Partial implementation of Window menu.
     */

    private class WindowMenuManager implements ActionListener
    {
        JMenu windowMenu;

        public WindowMenuManager(JMenu wm)
        {
            windowMenu = wm;
        }

        public void actionPerformed(ActionEvent e)
        {
            // The item's text is the lookup key, so it must match a frame title exactly.
            JMenuItem mi = (JMenuItem) e.getSource();

            BaseFrame f = findFrameWithTitle(mi.getText());
            if (f != null)
                activateFrame(f);
        }

        public void add(String title)
        {
            JRadioButtonMenuItem mi = new JRadioButtonMenuItem(title);

            windowMenu.add(mi);
            mi.addActionListener(this);
        }

        public void remove(String title)
        {
            JMenuItem mi = findItem(title);
            if (mi != null)
                windowMenu.remove((Component) mi);
        }

        public void rename(String oldName, String newName)
        {
            JMenuItem mi = findItem(oldName);
            if (mi != null)
                mi.setText(newName);
        }

        public void select(String title)
        {
            JMenuItem mi = findItem(title);
            if (mi != null)
            {
                // An unknown title leaves the selection unchanged; otherwise exactly one item ends
                // up selected.
                unselectAll();
                mi.setSelected(true);
            }
        }

        private JMenuItem findItem(String text)
        {
            Component[] itemList = windowMenu.getMenuComponents();
            JMenuItem mi;
            for (int i = 0; i < itemList.length; i++)
            {
                if (itemList[i] instanceof JMenuItem)
                {
                    mi = (JMenuItem) itemList[i];
                    // With repeated titles the first matching item wins.
                    if (text.equals(mi.getText()))
                        return mi;
                }
            }
            
            return null;
        }
        private void unselectAll()
        {
            Component[] itemList = windowMenu.getMenuComponents();
            for (int i = 0; i < itemList.length; i++)
            {
                if (itemList[i] instanceof JMenuItem)
                    ((JMenuItem)itemList[i]).setSelected(false);
            }
        }
    }
}
