// Stand-in for Oracle's oracle.sql.DATE: the generator only names it by .class.
package oracle.sql;

public class DATE {
}
