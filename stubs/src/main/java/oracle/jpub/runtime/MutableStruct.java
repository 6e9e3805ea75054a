// Stand-in for Oracle's oracle.jpub.runtime.MutableStruct: holds the attribute values of a
// generated object class in memory. Slots count from 0, as the generated _IDX constants do.
package oracle.jpub.runtime;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

public class MutableStruct {
    Object[] attributes;
    int[] sqlTypes;
    ORADataFactory[] factories;

    public MutableStruct(Object[] attributes, int[] sqlTypes, ORADataFactory[] factories) {
        this.attributes = attributes;
        this.sqlTypes = sqlTypes;
        this.factories = factories;
    }

    // Reads the attributes of s back; a slot with a factory holds what that factory creates
    public MutableStruct(STRUCT s, int[] sqlTypes, ORADataFactory[] factories) throws SQLException {
        this(s.getAttributes().clone(), sqlTypes, factories);
        for (int i = 0; i < attributes.length; i++) {
            attributes[i] = fromDatum(attributes[i], factories[i], sqlTypes[i]);
        }
    }

    public Object getAttribute(int index) {
        return attributes[index];
    }

    public void setAttribute(int index, Object value) {
        attributes[index] = value;
    }

    public Datum toDatum(Connection c, String sqlName) throws SQLException {
        Object[] datums = new Object[attributes.length];
        for (int i = 0; i < attributes.length; i++) {
            datums[i] = toDatum(attributes[i], c);
        }
        return new STRUCT(sqlName, datums);
    }

    static Object toDatum(Object value, Connection c) throws SQLException {
        return (value instanceof ORAData) ? ((ORAData) value).toDatum(c) : value;
    }

    static Object fromDatum(Object value, ORADataFactory factory, int sqlType) throws SQLException {
        return (factory == null) ? value : factory.create((Datum) value, sqlType);
    }
}
