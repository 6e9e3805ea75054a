// Stand-in for Oracle's oracle.sql.TIMESTAMP: the generator only names it by .class.
package oracle.sql;

public class TIMESTAMP {
}
