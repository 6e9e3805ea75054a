// Stand-in for Oracle's oracle.sql.ArrayDescriptor: names the SQL type of a collection.
package oracle.sql;

public class ArrayDescriptor {
    String name;

    public ArrayDescriptor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
