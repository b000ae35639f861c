/*
 * Tests File > Import from a JDBC data source, filling the connection dialog's four text fields
 * (driver class, URL, user, password) through a queued answer and reading back the database pane
 * that results. One test first fills an in-memory H2 database and checks each table's types, key
 * and rows; the other checks the messages for a driver that can't be loaded and for a refused
 * connection.
 */
package asu.winrdbi;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Test;

public class JdbcImportTest {
    // File > Import: the connection dialog filled in and confirmed with Ok
    private static SchemaPane importSource(String driver, String url, String user, String password)
            throws Exception {
        FrameManager fm = TestSupport.fresh();
        // The answer fills the fields in dialog order and clicks Ok, so the import runs without
        // the dialog waiting.
        TestSupport.answer((Consumer<JDialog>) d -> {
            java.util.Vector<JTextField> f = TestSupport.all(d, JTextField.class);
            f.get(0).setText(driver);
            f.get(1).setText(url);
            f.get(2).setText(user);
            f.get(3).setText(password);
            for (javax.swing.JButton b : TestSupport.all(d, javax.swing.JButton.class))
                if (b.getText().equals("Ok"))
                    b.doClick();
        });
        fm.importFrame();
        // flush lets the import's queued work finish before the pane is looked up.
        TestSupport.flush();
        return fm.findSchemaPane();
    }

    /** Every table comes in with its types, its key (all attributes without one) and rows. */
    @Test
    public void importsEveryTable() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this setup connection closes,
        // so the import can still read it.
        String url = "jdbc:h2:mem:shop;DB_CLOSE_DELAY=-1";
        try (Connection c = DriverManager.getConnection(url, "sa", "secret");
             Statement st = c.createStatement()) {
            st.execute("CREATE TABLE Orders(cust INT, item VARCHAR(10), qty DECIMAL(5,1), PRIMARY KEY(cust, item))");
            st.execute("INSERT INTO Orders VALUES (1, 'pen', 2.5), (2, 'ink', 1)");
            st.execute("CREATE TABLE notes(txt VARCHAR(20), posted DATE)");
            st.execute("INSERT INTO notes VALUES ('late', DATE '2026-01-02')");
        }
        SchemaPane db = importSource("org.h2.Driver", url, "sa", "secret");
        // Table names come in lower case, and the primary key becomes the key.
        assertEquals("cust,item", db.getRelationDefinition("orders").getKey());
        assertEquals("[cust/numeric,item/char,qty/numeric, 1,'pen',2.5, 2,'ink',1]",
                     TestSupport.rows(db, "orders").toString());
        // A table with no primary key is keyed on all its attributes.
        assertEquals("txt,posted", db.getRelationDefinition("notes").getKey());
        // The DATE column comes in as char, its value quoted as text.
        assertEquals("[txt/char,posted/char, 'late','2026-01-02']", TestSupport.rows(db, "notes").toString());
        // A good import records no message.
        assertEquals("", TestSupport.lastMessage());
    }

    /** A driver that can't be loaded and a refused connection each give a plain message. */
    @Test
    public void driverAndConnectionErrorsAreShown() throws Exception {
        importSource("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:Sales", "", "");
        assertEquals("Can't load the JDBC driver sun.jdbc.odbc.JdbcOdbcDriver", TestSupport.lastMessage());
        // IFEXISTS=TRUE connects only to an existing database, and the wrong password is refused.
        importSource("org.h2.Driver", "jdbc:h2:mem:shop;IFEXISTS=TRUE;DB_CLOSE_DELAY=-1", "sa", "wrong");
        assertTrue(TestSupport.lastMessage(),
                   TestSupport.lastMessage().startsWith("Can't read the data source jdbc:h2:mem:shop"));
    }
}
