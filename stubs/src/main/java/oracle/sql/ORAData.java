// Stand-in for Oracle's oracle.sql.ORAData, which every generated class implements.
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public interface ORAData {
    Datum toDatum(Connection c) throws SQLException;
}
