// Stand-in for Oracle's oracle.jpub.runtime.MutableArray: holds the elements of a generated
// collection class in memory. Indexes count from 1, as java.sql.Array's do.
package oracle.jpub.runtime;

import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.SQLException;
import java.util.Arrays;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.ORADataFactory;

public class MutableArray {
    int baseType;
    Object[] values;
    ORADataFactory factory;
    ArrayDescriptor descriptor;

    // The array keeps its element class, which getObjectArray() gives back
    public MutableArray(int baseType, Object[] values, ORADataFactory factory) {
        this.baseType = baseType;
        this.values = values;
        this.factory = factory;
    }

    // Reads the elements of a back; with a factory each element is what that factory creates
    public MutableArray(int baseType, ARRAY a, ORADataFactory factory) throws SQLException {
        this(baseType, a.getArray(), factory);
        this.descriptor = a.getDescriptor();
        if (factory != null && values != null) {
            Object[] datums = values;
            values = new Object[datums.length];
            for (int i = 0; i < datums.length; i++) {
                values[i] = MutableStruct.fromDatum(datums[i], factory, baseType);
            }
        }
    }

    public Datum toDatum(Connection c, String sqlName) throws SQLException {
        Object[] datums = null;
        if (values != null) {
            // Elements without a factory keep the element class of the array
            datums = (factory == null) ? values.clone() : new Object[values.length];
            for (int i = 0; i < values.length; i++) {
                datums[i] = MutableStruct.toDatum(values[i], c);
            }
        }
        return new ARRAY(new ArrayDescriptor(sqlName), datums);
    }

    public int length() {
        return (values == null) ? 0 : values.length;
    }

    public int getBaseType() {
        return baseType;
    }

    public String getBaseTypeName() {
        return JDBCType.valueOf(baseType).getName();
    }

    public ArrayDescriptor getDescriptor() {
        return descriptor;
    }

    public Object[] getObjectArray() {
        return (values == null) ? null : values.clone();
    }

    public Object[] getObjectArray(Object[] a) {
        return getObjectArray(1, a);
    }

    public Object[] getObjectArray(long index, Object[] a) {
        if (values == null) {
            return null;
        }
        System.arraycopy(values, (int) index - 1, a, 0, a.length);
        return a;
    }

    public Object[] getObjectArray(long index, int count) {
        return Arrays.copyOfRange(values, (int) index - 1, (int) index - 1 + sliceLength(index, count));
    }

    // How many of count elements from index on the array holds
    public int sliceLength(long index, int count) {
        return Math.max(0, Math.min(count, length() - (int) index + 1));
    }

    public void setObjectArray(Object[] a) {
        values = a;
    }

    public void setObjectArray(Object[] a, long index) {
        for (int i = 0; i < a.length; i++) {
            setObjectElement(a[i], index + i);
        }
    }

    public Object getObjectElement(long index) {
        return values[(int) index - 1];
    }

    // Grows the array when index lies past its end
    public void setObjectElement(Object a, long index) {
        int i = (int) index - 1;
        if (values == null) {
            values = new Object[0];
        }
        if (i >= values.length) {
            values = Arrays.copyOf(values, i + 1);
        }
        values[i] = a;
    }
}
