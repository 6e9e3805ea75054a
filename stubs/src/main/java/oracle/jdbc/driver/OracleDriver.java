// Stand-in for Oracle's JDBC driver, the generator's default jdbcDriver.
package oracle.jdbc.driver;

public class OracleDriver {
}
