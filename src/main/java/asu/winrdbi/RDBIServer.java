package asu.winrdbi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import amzi.ls.LSException;
import amzi.ls.LogicServer;

/**
 * Holds the database's relations in the Prolog logic server and runs the query programs there.
 * Relations are the facts rdbi_rel(Name, [Attr/Type, ...], Key) and rdbi_tup(Name, [Value, ...]),
 * char values with their quotes (see prolog/rdbi.pl).
 */
public class RDBIServer {
    private static final String[] PROGRAM = {"rdbi", "alg", "drc", "trc", "sql"};
    private static final String[] EXTENSIONS = {"", "alg", "drc", "trc", "sql", "rdb", "dbn", "xml", "csv"};

    private LogicServer ls = new LogicServer();

    /**
     * Starts the logic server and loads the query program into it.
     */
    public RDBIServer() throws RDBIException {
        try {
            ls.Init("");
            for (int i = 0; i < PROGRAM.length; i++) {
                File f = File.createTempFile(PROGRAM[i], ".pl");
                f.deleteOnExit();
                InputStream in = RDBIServer.class.getResourceAsStream("/prolog/" + PROGRAM[i] + ".pl");
                Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
                in.close();
                ls.Load(f.getPath());
            }
        } catch (LSException | IOException e) {
            throw new RDBIException("Can't start the logic server: " + e.getMessage());
        }
    }

    /**
     * The file extension of a window type, without the dot: 1 gives "alg".
     */
    public static String mapTypeToExt(int type) {
        return type > 0 && type < EXTENSIONS.length ? EXTENSIONS[type] : "";
    }

    /**
     * The window type of a file name's extension: "q1.alg" gives 1, an unknown one 0.
     */
    public static int mapExtToType(String fileName) {
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        for (int type = 1; type < EXTENSIONS.length; type++) {
            if (EXTENSIONS[type].equals(ext))
                return type;
        }
        return 0;
    }

    public void clearSchema() throws RDBIException {
        exec("rdbi_clear");
    }

    public void createRelation(Relation r) throws RDBIException {
        StringBuffer attrs = new StringBuffer();
        Vector<Attribute> v = r.getAttributeList();
        for (int i = 0; i < v.size(); i++) {
            if (i > 0)
                attrs.append(",");
            attrs.append(atom(v.elementAt(i).getName()) + "/" + atom(v.elementAt(i).getType()));
        }
        assertz("rdbi_rel(" + atom(r.getName()) + ",[" + attrs + "]," + atom(r.getKey()) + ")");
    }

    /**
     * Adds a tuple, one cell a column in the relation's attribute order.
     */
    public void addTuple(String name, Vector tuple) throws RDBIException {
        Vector<Attribute> attrs = getRelationDefinition(name).getAttributeList();
        StringBuffer values = new StringBuffer();
        for (int i = 0; i < attrs.size(); i++) {
            if (i > 0)
                values.append(",");
            String value = i < tuple.size() ? String.valueOf(tuple.elementAt(i)).trim() : "";
            values.append(attrs.elementAt(i).getType().equals("numeric") ? number(value) : atom(value));
        }
        assertz("rdbi_tup(" + atom(name) + ",[" + values + "])");
    }

    public Vector<String> getRelationNames() throws RDBIException {
        Vector<String> names = new Vector<String>();
        try {
            for (long t = ls.CallStr("rdbi_rel(N, _, _)"); t != 0; t = ls.Redo() ? t : 0)
                names.add(arg(t, 1));
        } catch (LSException e) {
            throw new RDBIException(e.getMessage());
        }
        return names;
    }

    public Relation getRelationDefinition(String name) throws RDBIException {
        long t = exec("rdbi_definition(" + atom(name) + ", A, K)");
        if (t == 0)
            throw new RDBIException("Unknown relation " + name);
        return new Relation(name, new AttributeList(arg(t, 2)), arg(t, 3));
    }

    /**
     * Element 0 is the Vector of "attr/type" headers, then one Vector of cell texts a tuple.
     */
    public Vector getTuples(String name) throws RDBIException {
        Vector tuples = new Vector();
        Vector<String> headers = new Vector<String>();
        Vector<Attribute> attrs = getRelationDefinition(name).getAttributeList();
        for (int i = 0; i < attrs.size(); i++)
            headers.add(attrs.elementAt(i).toString());
        tuples.add(headers);
        try {
            for (long t = ls.CallStr("rdbi_tuple_line(" + atom(name) + ", L)"); t != 0; t = ls.Redo() ? t : 0)
                tuples.add(fields(arg(t, 2)));
        } catch (LSException e) {
            throw new RDBIException(e.getMessage());
        }
        return tuples;
    }

    /**
     * Loads a .rdb file: for each relation a line @name(a/type,...):key, then its tuples, one a
     * line, up to an empty line.
     */
    public void loadSchema(String fileName) throws RDBIException {
        clearSchema();
        try {
            BufferedReader in = new BufferedReader(new FileReader(fileName));
            String line, name = null;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("@")) {
                    int open = line.indexOf('('), close = line.indexOf("):");
                    if (open < 0 || close < open) {
                        in.close();
                        throw new RDBIException("Invalid relation line in " + fileName + ": " + line);
                    }
                    name = line.substring(1, open).trim();
                    createRelation(new Relation(name, new AttributeList(line.substring(open + 1, close)),
                                                line.substring(close + 2).trim()));
                } else if (line.length() > 0 && name != null) {
                    addTuple(name, fields(line));
                }
            }
            in.close();
        } catch (IOException e) {
            throw new RDBIException("Can't read " + fileName + ": " + e.getMessage());
        }
    }

    /**
     * Loads one relation's .csv file, named after the file and keyed on all its attributes: its
     * first line holds the attributes (a/type,...) when attributeLine is true, as SchemaPane writes
     * it, and every other line a tuple.
     */
    public void loadCSV(String fileName, boolean attributeLine) throws RDBIException {
        clearSchema();
        try {
            BufferedReader in = new BufferedReader(new FileReader(fileName));
            String name = new File(fileName).getName();
            name = name.substring(0, name.lastIndexOf('.'));
            String line = in.readLine();
            AttributeList attrs = new AttributeList(line == null ? "" : line);
            createRelation(new Relation(name, attrs, allNames(attrs)));
            while ((line = in.readLine()) != null) {
                if (line.trim().length() > 0)
                    addTuple(name, fields(line));
            }
            in.close();
        } catch (IOException e) {
            throw new RDBIException("Can't read " + fileName + ": " + e.getMessage());
        }
    }

    /**
     * Loads an .xml database: each relation an element whose internal DTD gives its KEY, holding
     * name_rec elements whose fields give their TYPE; char values get their quotes back.
     */
    public void loadDTD(String fileName) throws RDBIException {
        clearSchema();
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
            for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element))
                    continue;
                Element table = (Element) n;
                boolean created = false;
                for (Node r = table.getFirstChild(); r != null; r = r.getNextSibling()) {
                    if (!(r instanceof Element))
                        continue;
                    AttributeList attrs = new AttributeList();
                    Vector<String> tuple = new Vector<String>();
                    for (Node f = r.getFirstChild(); f != null; f = f.getNextSibling()) {
                        if (!(f instanceof Element))
                            continue;
                        Attribute a = new Attribute(f.getNodeName(), ((Element) f).getAttribute("TYPE"));
                        attrs.add(a);
                        String value = f.getTextContent().trim();
                        tuple.add(a.getType().equals("char") ? "'" + value + "'" : value);
                    }
                    if (!created)
                        createRelation(new Relation(table.getTagName(), attrs, table.getAttribute("KEY")));
                    created = true;
                    addTuple(table.getTagName(), tuple);
                }
            }
        } catch (RDBIException e) {
            throw e;
        } catch (Exception e) {
            throw new RDBIException("Can't read " + fileName + ": " + e.getMessage());
        }
    }

    /**
     * Loads every table of a JDBC data source: numeric SQL types give numeric attributes, the
     * others char; the primary key is the key, all attributes where there is none.
     */
    public void loadJDBCSchema(SchemaPane pane, String driver, String dataSource,
                               String userID, String password) throws RDBIException {
        try {
            Class.forName(driver);
        } catch (ClassNotFoundException e) {
            throw new RDBIException("Can't load the JDBC driver " + driver);
        }
        clearSchema();
        try (Connection con = DriverManager.getConnection(dataSource, userID, password)) {
            DatabaseMetaData md = con.getMetaData();
            String quote = md.getIdentifierQuoteString().trim();
            Vector<String[]> tables = new Vector<String[]>();
            ResultSet rs = md.getTables(null, null, "%", new String[] {"TABLE", "BASE TABLE"});
            while (rs.next())
                tables.add(new String[] {rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME")});
            rs.close();
            for (String[] table : tables) {
                String name = table[1].toLowerCase();
                AttributeList attrs = new AttributeList();
                rs = md.getColumns(null, table[0], table[1], "%");
                while (rs.next())
                    attrs.add(new Attribute(rs.getString("COLUMN_NAME").toLowerCase(),
                                            isNumeric(rs.getInt("DATA_TYPE")) ? "numeric" : "char"));
                rs.close();
                String key = "";
                rs = md.getPrimaryKeys(null, table[0], table[1]);
                while (rs.next())
                    key += (key.length() > 0 ? "," : "") + rs.getString("COLUMN_NAME").toLowerCase();
                rs.close();
                createRelation(new Relation(name, attrs, key.length() > 0 ? key : allNames(attrs)));

                Statement st = con.createStatement();
                rs = st.executeQuery("SELECT * FROM " + (table[0] == null ? "" : quote + table[0] + quote + ".")
                                     + quote + table[1] + quote);
                while (rs.next()) {
                    Vector<String> tuple = new Vector<String>();
                    for (int i = 0; i < attrs.size(); i++) {
                        String value = rs.getString(i + 1);
                        tuple.add(attrs.attributeAt(i).getType().equals("char") ? "'" + value + "'" : value);
                    }
                    addTuple(name, tuple);
                }
                st.close();
            }
        } catch (SQLException e) {
            throw new RDBIException("Can't read the data source " + dataSource + ": " + e.getMessage());
        }
    }

    /**
     * Runs a query window's text in the language of its window type: each statement's result
     * goes to the listener. An error stops the run with the line where its statement starts.
     */
    public void execute(String text, int type, QueryListener listener) throws RDBIException {
        String lang = mapTypeToExt(type);
        StringBuffer statement = new StringBuffer();
        int index = 0, line = 1, startLine = 0;
        boolean quoted = false;
        try {
            for (int i = 0; i <= text.length(); i++) {
                // the text's end ends a last statement that has no ';'
                char c = i < text.length() ? text.charAt(i) : ';';
                if (c == '\'')
                    quoted = !quoted;
                if (c == ';' && (!quoted || i == text.length())) {
                    if (startLine > 0) {
                        String name = run(lang, ++index, statement.toString(), startLine);
                        listener.actionPerformed(name, getTuples(name));
                    }
                    statement.setLength(0);
                    startLine = 0;
                    quoted = false;
                } else {
                    if (startLine == 0 && !Character.isWhitespace(c))
                        startLine = line;
                    statement.append(c);
                }
                if (c == '\n')
                    line++;
            }
        } finally {
            exec("rdbi_clear_temp");
        }
    }

    private String run(String lang, int index, String statement, int line) throws RDBIException {
        QueryTokenizer tok = new QueryTokenizer(statement);
        StringBuffer tokens = new StringBuffer();
        while (tok.hasMoreTokens())
            tokens.append(tokens.length() > 0 ? "," : "").append(tok.nextToken());
        // the tokenizer stops with an empty token at a character it does not know
        if (tok.nextToken().length() == 0)
            throw new RDBIException("syntax error", line);
        try {
            long t = ls.ExecStr("rdbi_run(" + lang + "," + index + ",[" + tokens + "],S,T)");
            if (arg(t, 4).equals("ok"))
                return arg(t, 5);
            throw new RDBIException(arg(t, 5), line);
        } catch (LSException e) {
            throw new RDBIException("syntax error", line);
        }
    }

    private long exec(String goal) throws RDBIException {
        try {
            return ls.ExecStr(goal);
        } catch (LSException e) {
            throw new RDBIException(e.getMessage());
        }
    }

    private String arg(long term, int i) throws RDBIException {
        try {
            return ls.GetStrArg(term, i);
        } catch (LSException e) {
            throw new RDBIException(e.getMessage());
        }
    }

    private void assertz(String clause) throws RDBIException {
        try {
            ls.AssertzStr(clause);
        } catch (LSException e) {
            throw new RDBIException(e.getMessage());
        }
    }

    /**
     * The names of all the attributes joined with commas: the key of a relation that has none.
     */
    static String allNames(AttributeList attrs) {
        String names = "";
        for (int i = 0; i < attrs.size(); i++)
            names += (i > 0 ? "," : "") + attrs.attributeAt(i).getName();
        return names;
    }

    private static boolean isNumeric(int sqlType) {
        switch (sqlType) {
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
            case Types.FLOAT: case Types.REAL: case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL:
                return true;
        }
        return false;
    }

    // The cells of a line of comma separated fields
    private static Vector<String> fields(String line) throws RDBIException {
        Vector<String> v = new Vector<String>();
        FieldTokenizer t = new FieldTokenizer(line);
        try {
            while (t.hasMoreTokens())
                v.add(t.nextToken().trim());
        } catch (FieldTokenizerException e) {
            throw new RDBIException(e.getMessage() + ": " + line);
        }
        return v;
    }

    // A Prolog atom of the text, quoted
    private static String atom(String s) {
        return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    // A Prolog number of a numeric cell's text; a text that is no number stays an atom
    private static String number(String s) {
        try {
            double d = Double.parseDouble(s);
            if (d == Math.rint(d) && Math.abs(d) < 1e15)
                return Long.toString((long) d);
            return Double.isNaN(d) || Double.isInfinite(d) ? atom(s) : Double.toString(d);
        } catch (NumberFormatException e) {
            return atom(s);
        }
    }
}
