// Stand-in for Oracle's oracle.sql.NUMBER: the generator only names it by .class.
package oracle.sql;

public class NUMBER {
}
