// Stand-in for Oracle's oracle.sql.CLOB: the generator only names it by .class.
package oracle.sql;

public class CLOB {
}
