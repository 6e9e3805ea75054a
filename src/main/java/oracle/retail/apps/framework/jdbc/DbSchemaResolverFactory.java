package oracle.retail.apps.framework.jdbc;

/**
 * Gives the resolver through which the generated classes name their Oracle type. The generated
 * classes hold the bare type name; the running application names the schema owner that qualifies
 * it in the system property SCHEMA_OWNER_PROPERTY.
 */
public class DbSchemaResolverFactory {

    public static final String SCHEMA_OWNER_PROPERTY = "db.schema.owner";

    public static DbSchemaResolver getResolver() {
        return new DbSchemaResolver(System.getProperty(SCHEMA_OWNER_PROPERTY));
    }

    static public class DbSchemaResolver {
        String schemaOwner;

        public DbSchemaResolver(String schemaOwner) {
            this.schemaOwner = schemaOwner;
        }

        /**
         * Gives OWNER.NAME, or the bare name when no schema owner is set. For example, "ITEM_REC"
         * gives "RMS.ITEM_REC" with owner RMS.
         */
        public String resolveObjectName(String objectName) {
            if (schemaOwner == null || schemaOwner.isEmpty()) {
                return objectName;
            }
            return schemaOwner + "." + objectName;
        }
    }
}
