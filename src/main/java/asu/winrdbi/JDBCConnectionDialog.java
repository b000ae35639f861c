/*
 * Modal dialog that collects four JDBC connection settings in a grid of labelled fields and hands
 * them back through public string fields. Callers invoke showDialog, which blocks until the dialog
 * is hidden and then copies the field text into jdbcDriver, jdbcDataSourceName, jdbcUserID and
 * jdbcPassword only if Ok was pressed.
 */
package asu.winrdbi;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

class JDBCConnectionDialog extends JDialog implements ActionListener {

    public JDBCConnectionDialog(JFrame parent) {
        super(parent, "Import Database", true);
        frameParent = parent;
        Container contentPane = getContentPane();
        JPanel p = new JPanel();
        p.setLayout(new GridLayout(4, 2, 30, 2));
        p.add(new JLabel("JDBC Driver:", SwingConstants.RIGHT));
        p.add(driver = new JTextField(jdbcDriver));
        p.add(new JLabel("Data Source Name:", SwingConstants.RIGHT));
        p.add(dataSourceName = new JTextField(jdbcDataSourceName));
        p.add(new JLabel("User ID:", SwingConstants.RIGHT));
        p.add(userID = new JTextField(jdbcUserID));
        p.add(new JLabel("Password:", SwingConstants.RIGHT));
        p.add(password = new JPasswordField(jdbcPassword));
        contentPane.add("Center", p);
        Panel p2 = new Panel();
        okButton = addButton(p2, "Ok");
        cancelButton = addButton(p2, "Cancel");
        contentPane.add("South", p2);
        setSize(380, 150);
    }

    JButton addButton(Container c, String name) {
        JButton button = new JButton(name);
        button.addActionListener(this);
        c.add(button);
        return button;
    }

    /**
     * Both buttons hide the dialog, which releases the blocked showDialog; only the Ok button sets
     * ok first, so Cancel leaves it false.
     */
    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        if (source == okButton) {
            ok = true;
        }
        setVisible(false);
    }

    /**
     * The text fields are not reset here, so after a cancel they still show the edited text while
     * the public fields keep their earlier values.
     */
    public boolean showDialog() {
        ok = false;
        setLocationRelativeTo(frameParent);
        setVisible(true);
        if (ok) {
            jdbcDriver = driver.getText();
            jdbcDataSourceName = dataSourceName.getText();
            jdbcUserID = userID.getText();
            jdbcPassword = new String(password.getPassword());
        }
        return ok;
    }

    private JFrame frameParent;
    public String jdbcDriver;
    public String jdbcDataSourceName;
    public String jdbcUserID;
    public String jdbcPassword;
    private JTextField driver;
    private JTextField dataSourceName;
    private JTextField userID;
    private JPasswordField password;
    private boolean ok;
    private JButton okButton;
    private JButton cancelButton;

    {
        // The instance initializer runs before the constructor body, so these defaults are already
        // set when the constructor seeds the text fields from them.
        jdbcDriver = "sun.jdbc.odbc.JdbcOdbcDriver";
        jdbcDataSourceName = "";
        jdbcUserID = "";
        jdbcPassword = "";
    }
}
