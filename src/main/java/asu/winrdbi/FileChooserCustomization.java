/*
 * Keeps a file chooser's selection and the chosen file extension in step with what the user does
 * in the chooser. When the directory changes, the selection moves to the default file name inside
 * the new directory. When the filter changes, the extension comes from the filter's description.
 * Other listened-for events only print to standard output.
 */
package asu.winrdbi;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

 /*Listens to file chooser property changes to keep the selected file name and file extension in sync*/
 class FileChooserCustomization extends JComponent implements PropertyChangeListener {
    File file = null;
    JFileChooser chooser;

    public FileChooserCustomization(JFileChooser fc) {
        chooser = fc;
        file = chooser.getSelectedFile();
        // Registering here makes propertyChange receive every property event this chooser fires.
        fc.addPropertyChangeListener(this);
    }

    public void propertyChange(PropertyChangeEvent e) {
	String prop = e.getPropertyName();
	if (prop.equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY)) {
	    System.out.println("selected file changed ");
	    System.out.println("current file "+ chooser.getSelectedFile());
	    System.out.println("currently selected file "+ e.getNewValue());
	}
	if (prop.equals(JFileChooser.FILE_VIEW_CHANGED_PROPERTY)) {
	    System.out.println("file view changed");
	}
	if (prop.equals(JFileChooser.DIRECTORY_CHANGED_PROPERTY)){
	    File defaultFile = new File(FrameManager.getDefaultName());
	    // getName keeps only the last path element, so a default of "old/data.rdb" with current
	    // directory "work" gives "work/data.rdb".
	    File newFileLocation = 
		new File(chooser.getCurrentDirectory(), defaultFile.getName() );
 	    String selectedFile = String.valueOf(chooser.getSelectedFile()); // none after a folder is clicked
 
 	    // A change from or to a null directory leaves the selection alone.
 	    if (e.getNewValue() == null || e.getOldValue() == null){}
 	    else{
		System.out.println("directory changed");
		System.out.println("new location "+newFileLocation);
		if (FrameManager.getDefaultName().equals (selectedFile)) {
		}   else {
		    chooser.setSelectedFile(newFileLocation);
		}
	    }
	}
	if (prop.equals(JFileChooser.FILE_FILTER_CHANGED_PROPERTY)) {
	    if(e.getNewValue() == null) {
	    } else {
		String fileDescription = chooser.getFileFilter().getDescription();
		// "xml" is tested before "rdb", so a description holding both picks xml. One holding
		// neither also falls back to xml.
		if(fileDescription.indexOf("xml") != -1){
		    FrameManager.setFileExtension("xml");
		}
		else if(fileDescription.indexOf("rdb") != -1){
		    FrameManager.setFileExtension("rdb");
		}else {FrameManager.setFileExtension("xml");}
		
	    }
	}
	
    }
 }
