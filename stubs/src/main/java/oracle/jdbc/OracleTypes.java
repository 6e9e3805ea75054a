// Stand-in for Oracle's oracle.jdbc.OracleTypes: the SQL type codes that the generator and the
// sources it writes use, equal to java.sql.Types' codes.
package oracle.jdbc;

import java.sql.Types;

public class OracleTypes {
    public static final int ARRAY = Types.ARRAY;
    public static final int STRUCT = Types.STRUCT;
    public static final int CLOB = Types.CLOB;
    public static final int BLOB = Types.BLOB;
    public static final int ROWID = Types.ROWID;
    public static final int TIMESTAMP = Types.TIMESTAMP;
    public static final int TIMESTAMPTZ = Types.TIMESTAMP_WITH_TIMEZONE;
}
