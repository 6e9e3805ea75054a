// Stand-in for Oracle's oracle.sql.ARRAY: a collection value held in memory, its descriptor and
// its elements' datums.
package oracle.sql;

public class ARRAY extends Datum {
    ArrayDescriptor descriptor;
    Object[] elements;

    public ARRAY(ArrayDescriptor descriptor, Object[] elements) {
        this.descriptor = descriptor;
        this.elements = elements;
    }

    public ArrayDescriptor getDescriptor() {
        return descriptor;
    }

    public Object[] getArray() {
        return elements;
    }
}
