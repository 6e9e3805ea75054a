// Stand-in for Oracle's oracle.sql.TIMESTAMPLTZ: the generator only names it by .class.
package oracle.sql;

public class TIMESTAMPLTZ {
}
