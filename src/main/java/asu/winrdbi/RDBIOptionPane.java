package asu.winrdbi;

import javax.swing.JOptionPane;

/**
 * The option pane of the program's questions; showConfirmDialog is JOptionPane's.
 */
public class RDBIOptionPane extends JOptionPane {
}
