// Stand-in for Oracle's oracle.sql.ROWID: the generator only names it by .class.
package oracle.sql;

public class ROWID {
}
