// Stand-in for Oracle's oracle.sql.ORADataFactory, which every generated class implements.
package oracle.sql;

import java.sql.SQLException;

public interface ORADataFactory {
    ORAData create(Datum d, int sqlType) throws SQLException;
}
