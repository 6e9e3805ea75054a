// Stand-in for Oracle's oracle.sql.Datum: the value that ORAData.toDatum gives and
// ORADataFactory.create takes.
package oracle.sql;

public abstract class Datum {
}
