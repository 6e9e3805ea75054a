// Stand-in for Oracle's oracle.sql.STRUCT: an object value held in memory, its SQL type name and
// its attributes' datums.
package oracle.sql;

public class STRUCT extends Datum {
    String sqlTypeName;
    Object[] attributes;

    public STRUCT(String sqlTypeName, Object[] attributes) {
        this.sqlTypeName = sqlTypeName;
        this.attributes = attributes;
    }

    public String getSQLTypeName() {
        return sqlTypeName;
    }

    public Object[] getAttributes() {
        return attributes;
    }
}
