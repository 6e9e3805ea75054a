// Stand-in for Oracle's oracle.sql.TIMESTAMPTZ: the generator only names it by .class.
package oracle.sql;

public class TIMESTAMPTZ {
}
