// Stand-in for an Oracle database and Oracle's JDBC driver, the generator's default jdbcDriver.
// The text after the '@' of a jdbc:oracle: URL, host:port/service for a real database, is here the
// path of a SQL script of CREATE TYPE statements: the database's contents. Any user and password
// connect. It answers the generator's two dictionary queries, computing the rows that Oracle's
// all_types, all_type_attrs and all_coll_types would give; any other SQL throws SQLException.
package oracle.jdbc.driver;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleDriver implements Driver {

    // CREATE [OR REPLACE] TYPE [owner.]name AS OBJECT (...) | AS TABLE OF type | AS VARRAY(n) OF type
    static final Pattern CREATE_TYPE = Pattern.compile(
            "CREATE\\s+(?:OR\\s+REPLACE\\s+)?TYPE\\s+(?:(\\w+)\\.)?(\\w+)\\s+AS\\s+"
            + "(?:OBJECT\\s*\\((.*)\\)|(?:TABLE|VARRAY\\s*\\(\\s*\\d+\\s*\\))\\s+OF\\s+(.+))",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    // [owner.]name with an optional size: VARCHAR2(30), NUMBER(12,4), RMS.LOC_REC
    static final Pattern TYPE_REF = Pattern.compile(
            "(?:(\\w+)\\.)?(\\w+(?:\\s+\\w+)*?)\\s*(?:\\(\\s*(\\d+)\\s*(?:,\\s*(\\d+)\\s*)?\\))?",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    // A type of the script
    static class TypeDef {
        String owner;
        String name;
        String typecode;
        List<String> attributeNames = new ArrayList<String>();
        List<TypeRef> attributeTypes = new ArrayList<TypeRef>();
        TypeRef element;
    }

    // A type as an attribute or element names it; owner is where a type of the script would be
    static class TypeRef {
        String owner;
        String name;
        Integer length;
        Integer precision;
        Integer scale;
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith("jdbc:oracle:");
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Map<String, TypeDef> types = readScript(url.substring(url.indexOf('@') + 1),
                                                info.getProperty("user").toUpperCase());
        return proxy(Connection.class, (method, args) -> {
            switch (method.getName()) {
            case "prepareStatement":
                return prepareStatement(types, (String) args[0]);
            case "close":
                return null;
            default:
                // Only prepareStatement and close are answered; any other Connection method,
                // createStatement or commit among them, throws SQLFeatureNotSupportedException,
                // whereas connections from Oracle's driver support them.
                throw unsupported(method);
            }
        });
    }

    static Map<String, TypeDef> readScript(String path, String user) throws SQLException {
        StringBuilder script = new StringBuilder();
        try {
            for (String line : Files.readAllLines(Paths.get(path))) {
                line = line.replaceAll("--.*", "");
                if (!line.trim().equals("/")) {
                    script.append(line).append('\n');
                }
            }
        } catch (IOException e) {
            throw new SQLException("Can't read the script " + path, e);
        }
        Map<String, TypeDef> types = new LinkedHashMap<String, TypeDef>();
        for (String statement : script.toString().split(";")) {
            if (statement.isBlank()) {
                continue;
            }
            Matcher m = CREATE_TYPE.matcher(statement.trim());
            if (!m.matches()) {
                throw new SQLException("Not a CREATE TYPE statement: " + statement.trim());
            }
            TypeDef t = new TypeDef();
            t.owner = (m.group(1) == null) ? user : m.group(1).toUpperCase();
            t.name = m.group(2).toUpperCase();
            if (m.group(3) != null) {
                t.typecode = "OBJECT";
                // Commas inside a size, as in NUMBER(12,4), don't split
                for (String attribute : m.group(3).trim().split("\\s*,(?![^(]*\\))\\s*")) {
                    String[] nameAndType = attribute.split("\\s+", 2);
                    t.attributeNames.add(nameAndType[0].toUpperCase());
                    t.attributeTypes.add(typeRef(nameAndType[1], t.owner));
                }
            } else {
                t.typecode = "COLLECTION";
                t.element = typeRef(m.group(4), t.owner);
            }
            types.put(t.owner + "." + t.name, t);
        }
        return types;
    }

    static TypeRef typeRef(String text, String defaultOwner) throws SQLException {
        Matcher m = TYPE_REF.matcher(text.trim());
        if (!m.matches()) {
            throw new SQLException("Not a type: " + text);
        }
        TypeRef r = new TypeRef();
        r.owner = (m.group(1) == null) ? defaultOwner : m.group(1).toUpperCase();
        r.name = m.group(2).toUpperCase().replaceAll("\\s+", " ");
        if (m.group(3) != null) {
            if (r.name.contains("CHAR")) {
                r.length = Integer.valueOf(m.group(3));
            } else {
                r.precision = Integer.valueOf(m.group(3));
                r.scale = (m.group(4) == null) ? null : Integer.valueOf(m.group(4));
            }
        }
        return r;
    }

    static PreparedStatement prepareStatement(Map<String, TypeDef> types, String sql) throws SQLException {
        String q = sql.toLowerCase();
        boolean attributeQuery = q.contains("all_type_attrs");
        if (!attributeQuery && !(q.contains("all_types") && q.contains("all_coll_types"))) {
            throw new SQLException("The stand-in database answers only the dictionary queries of the generator: " + sql);
        }
        String[] binds = new String[5];
        return proxy(PreparedStatement.class, (method, args) -> {
            switch (method.getName()) {
            case "setString":
                binds[(Integer) args[0]] = (String) args[1];
                return null;
            case "executeQuery":
                return resultSet(attributeQuery ? attributeRows(types, binds) : typeRows(types, binds));
            case "close":
                return null;
            default:
                // Only setString, executeQuery and close work; setInt, setObject and the other
                // PreparedStatement methods throw here, whereas Oracle's driver supports them.
                throw unsupported(method);
            }
        });
    }

    // Binds: connected user and type name, then schema owner and type name; the user's schema wins
    static List<Map<String, Object>> typeRows(Map<String, TypeDef> types, String[] binds) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        TypeDef t = find(types, upper(binds[1]), binds[2]);
        if (t == null) {
            t = find(types, upper(binds[3]), binds[4]);
        }
        if (t != null) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("OWNER", t.owner);
            row.put("TYPE_NAME", t.name);
            row.put("TYPECODE", t.typecode);
            putElement(types, row, t);
            rows.add(row);
        }
        return rows;
    }

    // Binds: owner and type name; a row per attribute, by ATTR_NO
    static List<Map<String, Object>> attributeRows(Map<String, TypeDef> types, String[] binds) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        TypeDef t = find(types, upper(binds[1]), binds[2]);
        for (int i = 0; t != null && i < t.attributeNames.size(); i++) {
            TypeRef r = t.attributeTypes.get(i);
            TypeDef attrType = find(types, r.owner, r.name);
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("TYPE_NAME", t.name);
            row.put("TYPECODE", t.typecode);
            row.put("ATTR_NO", i + 1);
            row.put("ATTR_NAME", t.attributeNames.get(i));
            row.put("ATTR_TYPE_NAME", r.name);
            row.put("ATTR_TYPE_OWNER", (attrType == null) ? null : attrType.owner);
            row.put("ATTR_TYPECODE", (attrType == null) ? null : attrType.typecode);
            putElement(types, row, attrType);
            row.put("LENGTH", r.length);
            row.put("SCALE", r.scale);
            row.put("PRECISION", r.precision);
            rows.add(row);
        }
        return rows;
    }

    // A collection's element, and its typecode where the collection's owner has a type of that name
    static void putElement(Map<String, TypeDef> types, Map<String, Object> row, TypeDef t) {
        TypeRef element = (t == null) ? null : t.element;
        TypeDef elementType = (element == null) ? null : find(types, t.owner, element.name);
        row.put("ELEM_TYPE_NAME", (element == null) ? null : element.name);
        row.put("ELEM_TYPE_CODE", (elementType == null) ? null : elementType.typecode);
    }

    static TypeDef find(Map<String, TypeDef> types, String owner, String name) {
        return types.get(owner + "." + name);
    }

    static String upper(String s) {
        return (s == null) ? null : s.toUpperCase();
    }

    static ResultSet resultSet(List<Map<String, Object>> rows) {
        return proxy(ResultSet.class, new Rows(rows.iterator()));
    }

    // A result set's state: its rows, the current one and the value read last
    static class Rows implements Handler {
        Iterator<Map<String, Object>> rows;
        Map<String, Object> row;
        Object last;

        Rows(Iterator<Map<String, Object>> rows) {
            this.rows = rows;
        }

        public Object invoke(Method method, Object[] args) throws SQLException {
            switch (method.getName()) {
            case "next":
                row = rows.hasNext() ? rows.next() : null;
                return row != null;
            case "getString":
            case "getInt":
                // Columns are read only by label, through getString or getInt; a column index or
                // any other getter such as getObject fails, unlike a ResultSet from Oracle's
                // driver.
                String column = ((String) args[0]).toUpperCase();
                if (row == null || !row.containsKey(column)) {
                    throw new SQLException("No row or no column " + column);
                }
                last = row.get(column);
                if (method.getName().equals("getInt")) {
                    return (last == null) ? 0 : last;
                }
                return (last == null) ? null : last.toString();
            case "wasNull":
                return last == null;
            case "close":
                return null;
            default:
                throw unsupported(method);
            }
        }
    }

    interface Handler {
        Object invoke(Method method, Object[] args) throws SQLException;
    }

    static <T> T proxy(Class<T> type, Handler handler) {
        InvocationHandler h = (proxy, method, args) -> handler.invoke(method, args);
        return type.cast(Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] { type }, h));
    }

    static SQLException unsupported(Method method) {
        return new SQLFeatureNotSupportedException(method.getName() + " is not supported by the stand-in database");
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        // A fixed version, whereas Oracle's driver reports the major version of its own release.
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
