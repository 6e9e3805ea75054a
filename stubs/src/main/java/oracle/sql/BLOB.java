// Stand-in for Oracle's oracle.sql.BLOB: the generator only names it by .class.
package oracle.sql;

public class BLOB {
}
