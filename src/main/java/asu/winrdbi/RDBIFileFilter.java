/*
 * File chooser filter that accepts directories and files whose extension is in a set, matched
 * without regard to case. Extensions are stored lower-cased as Hashtable keys, with the filter
 * itself as a placeholder value.
 */
package asu.winrdbi;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

public class RDBIFileFilter extends FileFilter {

    public RDBIFileFilter(String ext, String desc) {
        this(new String[]{
              ext
          }, desc);
    }

    public RDBIFileFilter(String ext[], String desc) {
        extensions = new Hashtable();
        for (int i = 0; i < ext.length; i++) {
            addExtension(ext[i]);
        }
        description = desc;
    }

    public boolean accept(File f) {
        boolean status = false;
        if (f != null) {
            // Directories always pass, so the user can still browse into them.
            if (f.isDirectory()) {
                status = true;
            } else {
                String ext = getExtension(f);
                if (ext != null && extensions.get(ext) != null) {
                    status = true;
                }
            }
        }
        return status;
    }

    public void addExtension(String ext) {
        extensions.put(ext.toLowerCase(), this);
    }

    /**
     * Builds text such as Text (*.txt,*.log); the order follows Hashtable enumeration, not the
     * order in which extensions were added.
     */
    public String getDescription() {
        Enumeration keys = extensions.keys();
        StringBuffer list = new StringBuffer(" (");
        while (keys.hasMoreElements()) {
            list.append("*." + keys.nextElement());
            if (keys.hasMoreElements()) {
                list.append(",");
            }
        }
        list.append(")");
        return description + list;
    }

    public String getExtension(File f) {
        String ext = null;
        if (f != null) {
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            // A leading or trailing dot gives no extension: .profile and notes. yield null, while
            // a.TXT yields txt.
            if (dot > 0 && dot < name.length() - 1) {
                ext = name.substring(dot + 1).toLowerCase();
            }
        }
        return ext;
    }

    public Hashtable extensions;
    public String description;
}
