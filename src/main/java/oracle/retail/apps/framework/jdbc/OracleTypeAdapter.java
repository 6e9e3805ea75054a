package oracle.retail.apps.framework.jdbc;

/**
 * Marks the classes that OracleTypeAdapterGenerator writes, one for each Oracle object or
 * collection type.
 */
public interface OracleTypeAdapter {
}
