// Stand-in for Oracle's oracle.sql.CHAR: the generator only names it by .class.
package oracle.sql;

public class CHAR {
}
