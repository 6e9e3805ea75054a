/*
 * Generates Java adapter classes for Oracle object and collection types by reading the data
 * dictionary over JDBC and writing one .java source file per type. Requests wait in a
 * first-in-first-out queue. Each request opens one connection and loads metadata for its type
 * names. It then queues a follow-up request for every object or collection type those types
 * reference, builds the source text for all of its types, and finally writes the files and records
 * each type name as done. Object types become classes wrapping MutableStruct with a getter and
 * setter per attribute; collection types become classes wrapping MutableArray. The queue and the
 * processed-name list live on the generator instance and are shared by every request it handles.
 */
package oracle.retail.apps.framework.jdbc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.jdbc.OracleTypes;
import oracle.jdbc.driver.OracleDriver;
import oracle.jpub.runtime.MutableArray;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

/**
 * An instance keeps its queue and processed-name list for its whole life, so a second generate
 * call on the same instance skips every type already written by the first call.
 */
public class OracleTypeAdapterGenerator {

    /**
     * Written into the header comment of every generated class.
     */
    public static final String VERSION = "1.0";
    /**
     * Two branches of the union look up the same type name, one under the first owner bind
     * (priority 1) and one under the second (priority 2). The outer rank keeps only the lowest
     * priority per type name, so when the type exists under both owners the priority 1 row wins.
     * Outer joins to all_coll_types leave the element columns null for non-collection types. If
     * both owner binds name the same schema, both rows rank 1 and the caller reads only the first.
     */
    public static final String SELECT_TYPE_METADATA_SQL = "SELECT owner,        type_name,        typecode,        elem_type_name,        elem_type_code FROM   (SELECT owner,                type_name,                typecode,                elem_type_name,                elem_type_code,                Rank()                  over (                    PARTITION BY type_name                    ORDER BY priority) ranking         FROM   (SELECT a.owner,                        a.type_name,                        a.typecode,                        b.elem_type_name,                        ( CASE                            WHEN b.elem_type_name IS NOT NULL THEN                            (SELECT d.typecode                             FROM   all_types d                             WHERE                            d.owner = a.owner                            AND d.type_name =                                b.elem_type_name)                            ELSE NULL                          END ) elem_type_code,                        1       priority                 FROM   all_types a,                        all_coll_types b                 WHERE  a.owner = upper(?)                        AND a.type_name = ?                        AND a.owner = b.owner(+)                        AND a.type_name = b.type_name(+)                 UNION ALL                 SELECT a.owner,                        a.type_name,                        a.typecode,                        b.elem_type_name,                        ( CASE                            WHEN b.elem_type_name IS NOT NULL THEN                            (SELECT d.typecode                             FROM   all_types d                             WHERE                            d.owner = a.owner                            AND d.type_name =                                b.elem_type_name)                            ELSE NULL                          END ) elem_type_code,                        2       priority                 FROM   all_types a,                        all_coll_types b                 WHERE  a.owner = upper(?)                        AND a.type_name = ?                        AND a.owner = b.owner(+)                        AND a.type_name = b.type_name(+))) WHERE  ranking = 1 ";
    /**
     * Returns one row per attribute of the type, ordered by attribute number. For each attribute
     * it gives the attribute's typecode from all_types under the attribute's own owner, plus the
     * element name and typecode when that attribute is itself a collection type. Only the owner is
     * upper-cased; the type name must match the dictionary's case exactly.
     */
    protected static final String SELECT_TYPE_ATTRIBUTES_METADATA_SQL = " \nSELECT  p.type_name, \n       p.typecode, \n       a.attr_no, \n       a.attr_name, \n       a.attr_type_name, \n       a.attr_type_owner, \n       b.typecode attr_typecode, \n       c.elem_type_name, \n       ( CASE \n           WHEN c.elem_type_name IS NOT NULL THEN \n           (SELECT d.typecode \n            FROM   all_types d \n            WHERE  d.type_name = c.elem_type_name \n                   AND d.owner = a.attr_type_owner) \n           ELSE NULL \n         END )    elem_type_code, \n       a.length, \n       a.scale, \n       a.PRECISION \nFROM   all_types p, \n       all_type_attrs a, \n       all_types b, \n       all_coll_types c \nWHERE  p.owner = upper(?)  \n       AND p.type_name = ? \n       AND a.owner(+) = p.owner \n       AND a.type_name(+) = p.type_name \n       AND a.attr_type_owner = b.owner(+) \n       AND a.attr_type_name = b.type_name(+) \n       AND a.attr_type_owner = c.owner(+) \n       AND a.attr_type_name = c.type_name(+) \nORDER  BY a.type_name, \n          a.attr_no";
    /**
     * Compared with the TYPECODE values from the dictionary to tell user-defined objects and
     * collections apart from scalar types; the type map also has entries keyed by these two
     * strings.
     */
    public static final String OBJECT_TYPE_CODE = "OBJECT";
    public static final String COLLECTION_TYPE_CODE = "COLLECTION";

    // Mapping of oracle types to native java and internal oracle implementations
    public static final Map<String, TypeMapping> dbTypeMap = new HashMap<String, TypeMapping>();
    static {
        // The keys mix dictionary type names (VARCHAR2, NUMBER) with typecodes (OBJECT,
        // COLLECTION), which lets jdbcTypeCodeForDb fall back on the typecode when a user-defined
        // type name has no entry. DATE maps to Timestamp rather than java.sql.Date, so the time of
        // day in an Oracle DATE is kept.
        TypeMapping[] typeMapping = {
                                     new TypeMapping("CHAR", String.class, Types.CHAR, oracle.sql.CHAR.class, Types.CHAR),
                                     new TypeMapping("CHARACTER", String.class, Types.CHAR, oracle.sql.CHAR.class, Types.CHAR),
                                     new TypeMapping("LONG", String.class, Types.CHAR, oracle.sql.CHAR.class, Types.CHAR),
                                     new TypeMapping("STRING", String.class, Types.CHAR, oracle.sql.CHAR.class, Types.CHAR),
                                     new TypeMapping("VARCHAR", String.class, Types.VARCHAR, oracle.sql.CHAR.class, Types.VARCHAR),
                                     new TypeMapping("VARCHAR2", String.class, Types.VARCHAR, oracle.sql.CHAR.class, Types.VARCHAR),
                                     new TypeMapping("NUMBER", BigDecimal.class, Types.NUMERIC, oracle.sql.NUMBER.class, Types.NUMERIC),
                                     new TypeMapping("NUMERIC", BigDecimal.class, Types.NUMERIC, oracle.sql.NUMBER.class, Types.NUMERIC),
                                     new TypeMapping("DATE", Timestamp.class, Types.TIMESTAMP, oracle.sql.DATE.class, oracle.jdbc.OracleTypes.TIMESTAMP) ,
                                     new TypeMapping("TIMESTAMP",Timestamp.class,Types.TIMESTAMP, oracle.sql.TIMESTAMP.class, oracle.jdbc.OracleTypes.TIMESTAMP),
                                     new TypeMapping("TIMESTAMP WITH TZ",Timestamp.class,Types.TIMESTAMP, oracle.sql.TIMESTAMPTZ.class, oracle.jdbc.OracleTypes.TIMESTAMPTZ),
                                     new TypeMapping("TIMESTAMP WITH LOCAL TZ",Timestamp.class,Types.TIMESTAMP, oracle.sql.TIMESTAMPLTZ.class, oracle.jdbc.OracleTypes.TIMESTAMPTZ),
                                     new TypeMapping("ROWID",oracle.sql.ROWID.class,oracle.jdbc.OracleTypes.ROWID, oracle.sql.ROWID.class, oracle.jdbc.OracleTypes.ROWID),
                                     new TypeMapping("BOOLEAN",Boolean.class, Types.BOOLEAN, Boolean.class, Types.BOOLEAN),

                                     // Collection types are simply arrays
                                     new TypeMapping("COLLECTION",java.sql.Array.class, oracle.jdbc.OracleTypes.ARRAY, oracle.sql.ARRAY.class, oracle.jdbc.OracleTypes.ARRAY),
                                     new TypeMapping("VARRAY",java.sql.Array.class, oracle.jdbc.OracleTypes.ARRAY, oracle.sql.ARRAY.class, oracle.jdbc.OracleTypes.ARRAY),
                                     new TypeMapping("REF CURSOR",java.sql.ResultSet.class, Types.REF, java.sql.ResultSet.class, Types.REF),

                                     // Large objects retain by the class type
                                     new TypeMapping("CLOB",Clob.class, oracle.jdbc.OracleTypes.CLOB, oracle.sql.CLOB.class, oracle.jdbc.OracleTypes.CLOB),
                                     new TypeMapping("BLOB",Blob.class, oracle.jdbc.OracleTypes.BLOB, oracle.sql.BLOB.class, oracle.jdbc.OracleTypes.BLOB),

                                     // Custom Types and Structs retain generic object
                                     new TypeMapping("OBJECT",Object.class, oracle.jdbc.OracleTypes.STRUCT, Object.class, oracle.jdbc.OracleTypes.STRUCT),
                                     new TypeMapping("RECORD",Object.class, oracle.jdbc.OracleTypes.STRUCT, Object.class, oracle.jdbc.OracleTypes.STRUCT) 

                                    };

        // Keyed by the exact dbType string, so lookups are case-sensitive; a repeated key would
        // replace the earlier entry.
        for (TypeMapping t : typeMapping) {
            dbTypeMap.put(t.getDbType(), t);
        }

        
    }


    /**
     * Appended to by addToQueue and consumed from the front by getNextInQueue. It grows while
     * generation runs, as referenced types are queued.
     */
    List<GeneratorRequest> requestQueue = new ArrayList<GeneratorRequest>();
    /**
     * Holds upper-cased Oracle type names. A name is added only after its file is written, so the
     * skip check in getOracleTypeMetadata sees types finished by earlier requests, not types still
     * in the current one.
     */
    List<String> processedTypes = new ArrayList<String>();
    

    public OracleTypeAdapterGenerator() {
    }

    /**
     * Takes the eight settings of GeneratorRequest's primary constructor, in its order. An empty
     * argument takes that setting's default.
     */
    public static void main(String[] args) {
        // Fewer than eight arguments prints the usage line and ends the process with status 1;
        // arguments past the eighth are ignored.
        if (args.length < 8) {
            System.err.println("Usage: java " + OracleTypeAdapterGenerator.class.getName() +
                               " jdbcUrl jdbcUser jdbcPassword jdbcDriver schemaOwner typeNamesListOrFileLoc javaPackageName outputDirectory");
            System.exit(1);
        }
        // Only one request is built. Its constructor throws IllegalArgumentException for an empty
        // jdbcUrl, jdbcUser, jdbcPassword, schemaOwner or type list before any database work
        // starts.
        new OracleTypeAdapterGenerator().generate(new GeneratorRequest(args[0], args[1], args[2], args[3],
                                                                       args[4], args[5], args[6], args[7]));
    }

    /**
     * Appends the given requests and then drains the whole queue, including requests added while
     * it runs. An exception from any request propagates out of generateFromQueue and leaves the
     * remaining requests unprocessed in the queue.
     */
    public void generate(GeneratorRequest ... requests) {
        addToQueue(requests);
        generateFromQueue();
    }
    
    protected void generateFromQueue() {
        GeneratorRequest request;
        // Counts requests only for the log message.
        int i=1;
        // The condition is re-tested after every request, because generateFromRequest may append
        // follow-up requests for referenced types.
        while (hasMoreInQueue()) {
            request = getNextInQueue();
            info("\n********************\nGenerating a request from queue.  This is request #" + i + "\n*********************");
            generateFromRequest(request);
            i++;
        }
    }
        

    /**
     * The steps run in a fixed order: load metadata, queue referenced types, build all source
     * texts, then write and register. Because every POJO is built before any file is written, a
     * mapping failure for one type writes no file for the whole request.
     */
    protected void generateFromRequest(GeneratorRequest request) {

        try{
            
            List<OracleTypeMetadata> metadataList = getOracleTypeMetadata(request);
            List<GeneratedPojoCode> pojos = new ArrayList<GeneratedPojoCode>();

            //
            // Any objects or collections referenced within the request input should
            // additionally be added to the queue because they need their own
            // generated java code
            queueGenerationOfReferencedTypes(request, metadataList);

            // Each entry yields one generated class; a type with an unmapped attribute type throws
            // from here.
            for (OracleTypeMetadata metadata : metadataList) {
                pojos.add(createOracleTypePojo(request, metadata));
            }
            // Registration comes after the write, so a type whose file fails to write is not
            // marked as done.
            for (GeneratedPojoCode pojo : pojos) {
                writeToFile(request, pojo);
                registerProcessedTypeName(pojo.getOracleTypeName());
            }
        }
        catch (Exception ex) {
            // The message is logged and the exception rethrown wrapped. Files written by earlier
            // requests stay on disk.
            error("\nError : " + ex.getMessage());
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns one metadata entry per requested name that was not already processed, in request
     * order. The connection, statement and result set are opened inside and closed in the finally
     * block even when a lookup throws.
     */
    protected List<OracleTypeMetadata> getOracleTypeMetadata(GeneratorRequest request) throws Exception {

        // Loads the driver class named by the request, which defaults to OracleDriver when none
        // was given. A missing class throws ClassNotFoundException before any connection is made.
        Class.forName(request.getJdbcDriver());
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        OracleTypeMetadata typeMetadata;
        List<OracleTypeAttributeMetadata> attributeList;
        int i = 1;
        List<OracleTypeMetadata> output = new ArrayList<OracleTypeMetadata>();

        try {

            // A single connection serves every type name of this request.
            conn = DriverManager.getConnection(request.getJdbcUrl(), request.getJdbcUser(),
                                               request.getJdbcPassword());

            for (String oracleType : request.getOracleTypeNames()) {

                // Names from a comma list are already trimmed; this also covers names passed
                // straight to the protected constructor.
                oracleType = oracleType.trim();

                // Check here to make sure this type was not processed already

                if (typeHasBeenProcessed(oracleType)) {
                    // A skipped name yields no metadata entry, so nothing is queued or written for
                    // it in this request.
                    info("Type " + oracleType + " has already been generated and will be skipped. ");
                    continue;
                }

                typeMetadata = new OracleTypeMetadata();
                attributeList = new ArrayList<OracleTypeAttributeMetadata>();
                info("Retrieving metadata for schema " + request.getSchemaOwner() + " type " +
                     oracleType);

                // Look up the type itself, preferring the connected user's schema
                // over the requested schema owner
                ps =
                    conn.prepareStatement(SELECT_TYPE_METADATA_SQL);
                // The four binds follow the placeholder order of the query: owner and type name
                // for the priority 1 branch, then owner and type name for the priority 2 branch.
                i = 1;
                ps.setString(i++, request.getJdbcUser());  // want the type to exist in current schema
                ps.setString(i++, oracleType);             // want the type to exist in current schema
                ps.setString(i++, request.getSchemaOwner());
                ps.setString(i++, oracleType);
                rs = ps.executeQuery();

                // With no row in either schema the whole request fails. The message names the
                // requested schema even though the connected user's schema was searched first.
                if (!rs.next()) {
                    throw new RuntimeException(String.format("Type %s.%s does not exist. ",
                                                             request.getSchemaOwner(), oracleType));
                }

                // The owner comes from the winning row, not from the request, so it records which
                // schema the type was actually found in.
                typeMetadata.setSchemaOwner(rs.getString("OWNER"));
                typeMetadata.setOracleTypeName(rs.getString("TYPE_NAME"));
                typeMetadata.setOracleTypeCode(rs.getString("TYPECODE"));
                typeMetadata.setCollectionElementTypeName(rs.getString("ELEM_TYPE_NAME"));
                typeMetadata.setCollectionElementTypeCode(rs.getString("ELEM_TYPE_CODE"));

                // Closed before the same variables are reused for the attribute query.
                rs.close();
                ps.close();


                // If type is collection type then java code will be an array of some element,
                // so only objects/records need their attributes
                if (!typeMetadata.isCollectionType()) {
                    // Query for the attributes contained within the object/record 

                    ps =
                        conn.prepareStatement(SELECT_TYPE_ATTRIBUTES_METADATA_SQL);
                    i = 1;
                    // Binds the owner found above, so the attribute lookup follows whichever
                    // schema won the type lookup.
                    ps.setString(i++, typeMetadata.getSchemaOwner());
                    ps.setString(i++, typeMetadata.getOracleTypeName());
                    rs = ps.executeQuery();
                    // Rows arrive ordered by attribute number; createObjectPojo relies on this
                    // order when it builds the generated _sqlType and _factory arrays.
                    while (rs.next()) {
                        OracleTypeAttributeMetadata t = new OracleTypeAttributeMetadata();
                        t.setAttributeNumber(rs.getInt("ATTR_NO"));
                        t.setAttributeName(rs.getString("ATTR_NAME"));
                        t.setAttributeTypeName(rs.getString("ATTR_TYPE_NAME"));
                        t.setAttributeLength(rs.getInt("LENGTH"));
                        t.setAttributePrecision(rs.getInt("PRECISION"));
                        t.setAttributeTypeCode(rs.getString("ATTR_TYPECODE"));
                        t.setAttributeTypeOwner(rs.getString("ATTR_TYPE_OWNER"));
                        t.setCollectionElementTypeName(rs.getString("ELEM_TYPE_NAME"));
                        t.setCollectionElementTypeCode(rs.getString("ELEM_TYPE_CODE"));
                        // getInt returns 0 for SQL NULL, so the value is read once to test
                        // wasNull. Only a non-null scale is stored; otherwise the field keeps its
                        // default of 0.
                        rs.getInt("SCALE");
                        if (!rs.wasNull()) {
                            t.setAttributeScale(rs.getInt("SCALE"));
                        }
                        attributeList.add(t);
                    }

                    rs.close();
                    ps.close();

                    // Zero attribute rows is reported as a missing type, using the name as given
                    // and the requested schema.
                    if (attributeList.isEmpty()) {
                        throw new IllegalArgumentException(String.format("Type %s does not exist in schema %s.  ",
                                                                         oracleType,
                                                                         request.getSchemaOwner()));
                    }

                    typeMetadata.setAttribMetaDataList(attributeList);
                }

                // Collection types are added without setting attributes and keep the empty list
                // the field starts with, so later loops over attributes do nothing for them.
                output.add(typeMetadata);
            }
        } finally {
            // Closes whatever statement and result set were opened last. Closing ones already
            // closed inside the loop is a no-op under JDBC.
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
        return output;
    }

    /**
     * Collects the names of object and collection types referenced by the loaded types, either as
     * collection elements, attribute types or elements of collection attributes, and queues them
     * as one new request with the same settings. Whether a queued name is actually generated is
     * decided later by the processed-name check.
     */
    protected void queueGenerationOfReferencedTypes(GeneratorRequest request,
                                                    List<OracleTypeMetadata> metadataList) {

        // A set, so a type referenced several times in this batch is queued only once.
        Set<String> typeNamesToProcess = new HashSet<String>();
        for (OracleTypeMetadata metadata : metadataList) {

            // Applies to collection types; for an object type both element fields come back null
            // and the test fails.
            if (OBJECT_TYPE_CODE.equals(metadata.getCollectionElementTypeCode()) ||
                COLLECTION_TYPE_CODE.equals(metadata.getCollectionElementTypeCode())) {
                info(metadata.getCollectionElementTypeName() + " referenced from " +
                     metadata.getOracleTypeName() +
                     " and will be added to list of type to generate.  ");
                typeNamesToProcess.add(metadata.getCollectionElementTypeName());
            }

            // Empty for collection types, so this loop only runs for objects.
            for (OracleTypeAttributeMetadata attr : metadata.getAttribMetaDataList()) {

                // Scalar attributes such as VARCHAR2 have a null typecode here or a code other
                // than these two, and add nothing.
                if (OBJECT_TYPE_CODE.equals(attr.getAttributeTypeCode()) ||
                    COLLECTION_TYPE_CODE.equals(attr.getAttributeTypeCode())) {
                    info(attr.getAttributeTypeName() + " referenced from " +
                         metadata.getOracleTypeName() + "." + attr.getAttributeName() +
                         " and will be added to list of type to generate.  ");
                    typeNamesToProcess.add(attr.getAttributeTypeName());
                }

                // If attribute is collection of records then add it's element to the queue
                if (OBJECT_TYPE_CODE.equals(attr.getCollectionElementTypeCode()) ||
                    COLLECTION_TYPE_CODE.equals(attr.getCollectionElementTypeCode())) {
                    info(attr.getCollectionElementTypeName() + " referenced from " +
                         metadata.getOracleTypeName() + "." + attr.getAttributeName() +
                         " and will be added to list of type to generate.  ");
                    typeNamesToProcess.add(attr.getCollectionElementTypeName());
                }
            }
        }

        // Example: ORDER_T has attribute LINES of type LINE_TBL (COLLECTION) whose element is
        // LINE_T (OBJECT). Both LINE_TBL and LINE_T go into one new request, which runs after
        // every request already queued. The new request keeps the same schemaOwner and jdbcUser,
        // so a referenced type is looked up under those two owners, not under the attribute's own
        // owner.
        if (!typeNamesToProcess.isEmpty()) {
            addToQueue(new GeneratorRequest(request, typeNamesToProcess.toArray(new String[typeNamesToProcess.size()])));
        }
    }

    /**
     * The choice depends only on whether the dictionary typecode is COLLECTION; every other
     * typecode goes down the object path.
     */
    protected GeneratedPojoCode createOracleTypePojo(GeneratorRequest request,
                                                     OracleTypeMetadata oraTypeMetadata) {
        GeneratedPojoCode output;
        info("Generating POJO for type " + oraTypeMetadata.getOracleTypeName());

        if (oraTypeMetadata.isCollectionType()) {
            output = createCollectionPojo(request, oraTypeMetadata);
        } else {
            output = createObjectPojo(request, oraTypeMetadata);
        }

        return output;
    }


    /**
     * Example: ORDER_LINE_T becomes OrderLineT.
     */
    protected String resolveJavaClassName(String base) {
        return toJavaName(base, true);
    }


    /**
     * Builds the source of a class that wraps a MutableArray of the element type. The element's
     * Java class, JDBC type code and, for object or collection elements, the element class's
     * factory are chosen once and substituted into several generated methods.
     */
    protected GeneratedPojoCode createCollectionPojo(GeneratorRequest request,
                                                     OracleTypeMetadata oraTypeMetadata) {
        StringBuffer b;

        String collClassName = resolveJavaClassName(oraTypeMetadata.getOracleTypeName());
        // Example: element VARCHAR2 gives java.lang.String; element LINE_T with code OBJECT gives
        // the generated class LineT. An element type with no mapping and neither code throws here.
        String elemClassName = javaClassNameForDb(oraTypeMetadata.getCollectionElementTypeName(), oraTypeMetadata.getCollectionElementTypeCode());
        // Example: element VARCHAR2 gives Types.VARCHAR; element LINE_T has no name entry and
        // falls back on its OBJECT code, giving OracleTypes.STRUCT.
        int elemSqlTypeCode = jdbcTypeCodeForDb(oraTypeMetadata.getCollectionElementTypeName(), oraTypeMetadata.getCollectionElementTypeCode());
        // OBJECT and nested collection elements get the factory of their generated class.
        // Scalars pass the literal null.
        boolean complexElement = OBJECT_TYPE_CODE.equals(oraTypeMetadata.getCollectionElementTypeCode()) ||
                                 COLLECTION_TYPE_CODE.equals(oraTypeMetadata.getCollectionElementTypeCode());
        String elemFactory = complexElement ? elemClassName + ".getORADataFactory()":"null";
        
        // Each sbAddFormatted call starts a new line, so the text begins with a line break.
        b = new StringBuffer("");

        // #############################################################
        // Java class header, imports
        // #############################################################

        if (request.getJavaPackageName() != null &&
            request.getJavaPackageName().trim().length() > 0) {
            // GeneratorRequest fills in a default when the package is null or empty, but a
            // whitespace-only value fails this test and the class lands in the default package.
            sbAddFormatted(b, "package %s;", request.getJavaPackageName());
        }
        // The imported class names are taken from the loaded classes, so they always match the
        // library on the generator's classpath.
        sbAddFormatted(b, "import %s;", ORAData.class.getName());
        sbAddFormatted(b, "import %s;", ORADataFactory.class.getName());
        sbAddFormatted(b, "import %s;", MutableArray.class.getName());
        sbAddFormatted(b, "import %s;", Datum.class.getName());
        sbAddFormatted(b, "import %s;", SQLException.class.getName());
        sbAddFormatted(b, "import %s;", ARRAY.class.getName());
        sbAddFormatted(b, "import %s;", ArrayDescriptor.class.getName());
        sbAddFormatted(b, "import %s;", Connection.class.getName());
        sbAddFormatted(b, "import %s;", OracleTypes.class.getName());
        sbAddFormatted(b, "import %s;", DbSchemaResolverFactory.class.getName());
        sbAddFormatted(b, "import %s;", OracleTypeAdapter.class.getName());
        // The header comment sits between the imports and the class declaration.
        addJavaClassHeaderComment(request, b, oraTypeMetadata);

        // #############################################################
        // Class definition, first few lines, constants and variables
        // #############################################################

        sbAddFormatted(b, "public class %s implements ORAData, ORADataFactory, OracleTypeAdapter{",
                       collClassName);
        // The raw Oracle type name, in dictionary case, without owner.
        sbAddFormatted(b, "    public static final String _SQL_NAME = \"%s\";",
                       oraTypeMetadata.getOracleTypeName());
        // Fixed for every collection class, whatever its element type.
        sbAddFormatted(b, "    public static final int _SQL_TYPECODE = OracleTypes.ARRAY;");
        // Holds the element data; it is replaced wholesale by create and built by the array
        // constructor.
        sbAddFormatted(b, "    MutableArray  _array;");
        // no index constants required for array of objects
        sbAddFormatted(b, "    private static final %s _%sFactory = new %s();", collClassName, collClassName, collClassName);

        // #############################################################
        // Static factory function and class constructors
        // #############################################################

        sbAddFormatted(b,
                       "    public static ORADataFactory getORADataFactory() {\n        return _%sFactory;\n    }",
                       collClassName);
        // The cast picks the array constructor over the no-arg one, so a new instance starts with
        // a MutableArray holding no elements.
        sbAddFormatted(b, "    public %s() {\n        this((%s[])null);\n    }", collClassName, elemClassName);
        // The element code and factory are baked in as literals. Example: a VARCHAR2 collection
        // produces new MutableArray(12, a, null).
        sbAddFormatted(b,
                       "    public %s(%s[] a) {\n        _array = new MutableArray(%d, a, %s);\n    }\n",
                       collClassName, elemClassName, elemSqlTypeCode, elemFactory);

        // #############################################################
        // toDatum()
        // #############################################################
        sbAddFormatted(b,
                       "    public Datum toDatum(Connection c) throws SQLException {\n        return _array.toDatum(c, getSQLTypeName());  \n    }");

        // #############################################################
        // array manipulation functions
        // #############################################################

        sbAddFormatted(b,
                       "    public int length() throws SQLException {\n        return _array.length();\n    }\n\n    public int getBaseType() throws SQLException {\n        return _array.getBaseType();\n    }\n\n    public String getBaseTypeName() throws SQLException {\n        return _array.getBaseTypeName();\n    }\n\n    public ArrayDescriptor getDescriptor() throws SQLException {\n        return _array.getDescriptor();\n    }\n");
        // The generated create returns null for a null datum. Otherwise it makes a new instance,
        // which briefly builds an empty array through the no-arg constructor, then replaces _array
        // with one wrapping the given ARRAY.
        sbAddFormatted(b,
                       "    public ORAData create(Datum d, int sqlType) throws SQLException {\n        if (d == null)\n            return null;\n        %s a = new %s();\n        a._array = new MutableArray(%d, (ARRAY)d, %s);\n        return a;\n    }\n",
                       collClassName, collClassName, elemSqlTypeCode, elemFactory);
        // For object and collection elements, a typed array is passed so the result has the
        // generated class as its component type. Other elements are cast directly.
        if (complexElement) {
            sbAddFormatted(b,
                           "    public %s[] getArray() throws SQLException {\n        return (%s[])_array.getObjectArray(new %s[_array.length()]);\n    }\n",
                           elemClassName, elemClassName, elemClassName);
        }
        else {
            sbAddFormatted(b,
                           "    public %s[] getArray() throws SQLException {\n        return (%s[])_array.getObjectArray();\n    }\n",
                           elemClassName, elemClassName, elemClassName);
        }
        if (complexElement) {
            // sliceLength sizes the typed array to the slice that the index and count ask for.
            sbAddFormatted(b,
                           "    public %s[] getArray(long index, int count) throws SQLException {\n        return (%s[])_array.getObjectArray(index, new %s[_array.sliceLength(index,count)]);\n    }\n",
                           elemClassName, elemClassName, elemClassName);
        }
        else {
            sbAddFormatted(b,
                           "    public %s[] getArray(long index, int count) throws SQLException {\n        return (%s[])_array.getObjectArray(index, count);\n    }\n",
                           elemClassName, elemClassName, elemClassName);
        }
        // Both setters pass the array straight to MutableArray, which takes the element type from
        // the code given at construction.
        sbAddFormatted(b,
                       "    public void setArray(%s[] a) throws SQLException {\n        _array.setObjectArray(a);\n    }\n",
                       elemClassName);
        sbAddFormatted(b,
                       "    public void setArray(%s[] a, long index) throws SQLException {\n        _array.setObjectArray(a, index);\n    }\n",
                       elemClassName);
        sbAddFormatted(b,
                       "    public %s getElement(long index) throws SQLException {\n        return (%s)_array.getObjectElement(index);\n    }\n",
                       elemClassName, elemClassName);
        sbAddFormatted(b,
                       "    public void setElement(%s a, long index) throws SQLException {\n        _array.setObjectElement(a, index);\n    }\n",
                       elemClassName);

        // #############################################################
        // Additional methods and required interface implementations
        // #############################################################
        sbAddFormatted(b,
                       "    public static String getSQLTypeName() {    return DbSchemaResolverFactory.getResolver().resolveObjectName(_SQL_NAME);} ");
        // getSQLTypeName passes _SQL_NAME through the resolver from DbSchemaResolverFactory each
        // time it is called, while the type code stays a constant.
        sbAddFormatted(b,
                       "    public static int getSQLTypeCode() {    return _SQL_TYPECODE;} ");


        // #############################################################
        // Class footer
        // #############################################################
        sbAddFormatted(b, "} // end class");

        // Any tab in the assembled text becomes four spaces. The Oracle type name travels with the
        // code so that it can be registered as processed after writing.
        return new GeneratedPojoCode(oraTypeMetadata.getOracleTypeName(), collClassName,
                                      b.toString().replaceAll("\t", "    "));
    }

    /**
     * Builds the source of a class that wraps a MutableStruct, with one index constant, getter and
     * setter per attribute. Attribute order comes from the metadata list, which the attribute
     * query sorts by attribute number.
     */
    protected GeneratedPojoCode createObjectPojo(GeneratorRequest request,
                                                 OracleTypeMetadata oraTypeMetadata) {

        StringBuffer b;

        // The same naming rule is used wherever other classes refer to this one, such as factory
        // lines and element types.
        String className = resolveJavaClassName(oraTypeMetadata.getOracleTypeName());
        b = new StringBuffer("");

        // #############################################################
        // Java class header, imports
        // #############################################################
        if (request.getJavaPackageName() != null &&
            request.getJavaPackageName().trim().length() > 0) {
            // Same package rule as for collections; a whitespace-only name leaves no package line.
            sbAddFormatted(b, "package %s;", request.getJavaPackageName());
        }

        // The import set differs from the collection case only in MutableStruct and STRUCT
        // replacing MutableArray, ARRAY and ArrayDescriptor.
        sbAddFormatted(b, "import %s;", ORAData.class.getName());
        sbAddFormatted(b, "import %s;", ORADataFactory.class.getName());
        sbAddFormatted(b, "import %s;", MutableStruct.class.getName());
        sbAddFormatted(b, "import %s;", Datum.class.getName());
        sbAddFormatted(b, "import %s;", SQLException.class.getName());
        sbAddFormatted(b, "import %s;", STRUCT.class.getName());
        sbAddFormatted(b, "import %s;", Connection.class.getName());
        sbAddFormatted(b, "import %s;", OracleTypes.class.getName());
        sbAddFormatted(b, "import %s;", DbSchemaResolverFactory.class.getName());
        sbAddFormatted(b, "import %s;", OracleTypeAdapter.class.getName());
        addJavaClassHeaderComment(request, b, oraTypeMetadata);

        // #############################################################
        // Class definition, first few lines, constants and variables
        // #############################################################
        
        sbAddFormatted(b, "public class %s implements ORAData, ORADataFactory, OracleTypeAdapter {",
                       className);
        // The trailing newline leaves a blank line after the constant in the output.
        sbAddFormatted(b, "    public static final String _SQL_NAME = \"%s\";\n",
                       oraTypeMetadata.getOracleTypeName());
        sbAddFormatted(b, "    public static final int _SQL_TYPECODE = OracleTypes.STRUCT;\n");

        // #############################################################
        // Index constants for each attribute on the oracle object
        // #############################################################

        for (OracleTypeAttributeMetadata t : oraTypeMetadata.getAttribMetaDataList()) {
            // Constant names use the raw database attribute name. Example: attribute ORDER_ID with
            // number 1 gives public static final int ORDER_ID_IDX = 0.
            sbAddFormatted(b,
                           String.format("    public static final int %s = %d;",
                                         t.getAttributeIndexConstantName(), t.getAttributeIndex()));
        }

        // Holds the attribute values; the constructor or create fills it.
        sbAddFormatted(b,"    protected MutableStruct _struct;");

        // The codes are appended on the same line, comma-separated, with no line break until the
        // next call.
        sbAddFormatted(b,"    protected static int[] _sqlType = {");
        for (int i=0; i<oraTypeMetadata.getAttribMetaDataList().size(); i++) {
            if (i>0) { b.append(","); }
            // Position i holds the code for the i-th attribute in attribute-number order. Example:
            // attributes ORDER_ID NUMBER and LINES LINE_TBL give {2,2003}, that is Types.NUMERIC
            // and OracleTypes.ARRAY.
            b.append(jdbcTypeCodeForDb(oraTypeMetadata.getAttribMetaDataList().get(i)));
        }
        b.append("};");

        // One slot per attribute; the static block fills only the slots of object and collection
        // attributes, and the others stay null.
        sbAddFormatted(b, "    protected static ORADataFactory[] _factory = new ORADataFactory[%d];", oraTypeMetadata.getAttribMetaDataList().size());

        // The generated static block runs before the factory instance emitted below. Java runs
        // static initializers in textual order, so the constructor of that instance sees filled
        // _sqlType and _factory arrays.
        sbAddFormatted(b, "    static {");
        for (int i=0; i<oraTypeMetadata.getAttribMetaDataList().size(); i++) {
            OracleTypeAttributeMetadata attr = oraTypeMetadata.getAttribMetaDataList().get(i);
            if (attr.isCollectionType()) {
                // The slot number is the list position, which matches the attribute's _IDX
                // constant when attribute numbers run from 1 without gaps.
                sbAddFormatted(b, "        _factory[%d] = %s.getORADataFactory();", i, resolveJavaClassName(attr.getAttributeTypeName()));
            }
            if (attr.isRecordType()) {
                // An attribute's typecode equals at most one of the two codes, so at most one of
                // these two lines is written per slot.
                sbAddFormatted(b, "        _factory[%d] = %s.getORADataFactory();", i, resolveJavaClassName(attr.getAttributeTypeName()));
            }
        }
        sbAddFormatted(b, "    }");

        // #############################################################
        // Static factory function and class constructors
        // #############################################################

        sbAddFormatted(b,"    protected static final %s _%sFactory = new %s();", className, className, className);
        // Returns the single static instance, which serves as the factory for this type wherever
        // other generated classes reference it.
        sbAddFormatted(b, "    public static ORADataFactory getORADataFactory() {\n        return _%sFactory;\n    }\n", className);
        // A new instance starts with an all-null value array sized to the attribute count.
        // Example: three attributes give new Object[3].
        sbAddFormatted(b, "    public %s() {\n        _struct = new MutableStruct(new Object[%d], _sqlType, _factory);\n    }\n", className, oraTypeMetadata.getAttribMetaDataList().size());

        // #############################################################
        // toDatum()
        // #############################################################
        sbAddFormatted(b, "    public Datum toDatum(Connection c) throws SQLException {\n        return _struct.toDatum(c, getSQLTypeName()); \n    }\n");

        // #############################################################
        // create()
        // #############################################################
        sbAddFormatted(b, "    public ORAData create(Datum d, int sqlType) throws SQLException {\n        return create(null, d, sqlType);\n    }\n");
        // The protected overload accepts an existing instance to fill; the public create always
        // passes null, so a new one is made. A null datum returns null before any instance is
        // touched.
        sbAddFormatted(b, "    protected ORAData create(%s o, Datum d, int sqlType) throws SQLException {\n        if (d == null)\n            return null;\n        if (o == null)\n            o = new %s();\n        o._struct = new MutableStruct((STRUCT)d, _sqlType, _factory);\n        return o;\n    }", className, className);

        // #############################################################
        // Attribute access methods
        // #############################################################

        for (int i=0; i<oraTypeMetadata.getAttribMetaDataList().size(); i++) {
            // A getter and a setter are emitted for every attribute, whatever its type, using the
            // mapped Java class in both signatures.
            OracleTypeAttributeMetadata attr = oraTypeMetadata.getAttribMetaDataList().get(i);
            // The getter casts the stored value to the mapped class. Example: a NUMBER attribute
            // AMOUNT gives public final java.math.BigDecimal getAmount() returning
            // (java.math.BigDecimal)_struct.getAttribute(AMOUNT_IDX).
            sbAddFormatted(b, "    public final %s  %s() throws SQLException \n    {\n        return (%s)_struct.getAttribute(%s);\n    }\n",
                           javaClassNameForDb(attr), attr.getJavaGetterName(),
                           javaClassNameForDb(attr),
                           attr.getAttributeIndexConstantName());

            // The setter parameter uses the lower-camel attribute name. Example: AMOUNT gives
            // setAmount(java.math.BigDecimal amount).
            sbAddFormatted(b, "    public final void %s(%s %s) throws SQLException \n    { \n        _struct.setAttribute(%s, %s);\n    }\n",
                           attr.getJavaSetterName(), javaClassNameForDb(attr),
                           attr.getJavaAttributeName(),
                           attr.getAttributeIndexConstantName(), attr.getJavaAttributeName());
        }


        // #############################################################
        // Additional methods and required interface implementations
        // #############################################################
        sbAddFormatted(b,
                       "    public static String getSQLTypeName() {    return DbSchemaResolverFactory.getResolver().resolveObjectName(_SQL_NAME);} ");
        // Same pair of static helpers as in the collection class, with the STRUCT code.
        sbAddFormatted(b,
                       "    public static int getSQLTypeCode() {    return _SQL_TYPECODE;} ");

        // #############################################################
        // Class footer
        // #############################################################
        sbAddFormatted(b, "} // end class");

        // Tabs are converted exactly as for collections.
        return new GeneratedPojoCode(oraTypeMetadata.getOracleTypeName(), className,
                                      b.toString().replaceAll("\t", "    "));
    }

    /**
     * Appends a block comment naming this generator class, its version, the generation time, the
     * type and its owner, and the requested schema, URL and user. The password is not written.
     */
    protected void addJavaClassHeaderComment(GeneratorRequest request, StringBuffer b,
                                             OracleTypeMetadata oraTypeMetadata) {

        // A fresh formatter per call; SimpleDateFormat is not thread-safe, so it is not shared.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        sbAddFormatted(b, "/*******************************************************");
        sbAddFormatted(b, " * THIS CODE IS AUTO-GENERATED.  DO NOT MODIFY THIS CODE!");
        sbAddFormatted(b, " * ");
        sbAddFormatted(b, " * Modify the Oracle Type this class was based on and ");
        sbAddFormatted(b, " * re-generate the contents of this file using the %s application. ", this.getClass().getName());
        sbAddFormatted(b, " * ");
        sbAddFormatted(b, " * Generator Version : %s", VERSION);
        // The date is concatenated rather than formatted, so regenerating an unchanged type still
        // gives a different file on each run.
        sbAddFormatted(b, " * Generation Date   : " + df.format(new Date()));
        sbAddFormatted(b, " * Oracle Type Name  : " + oraTypeMetadata.getOracleTypeName());
        sbAddFormatted(b, " * Owned by          : " + oraTypeMetadata.getSchemaOwner());
        sbAddFormatted(b, " * Requested Schema  : " + request.getSchemaOwner());
        sbAddFormatted(b, " * Requested DB URL  : " + request.getJdbcUrl());
        sbAddFormatted(b, " * Requested DB User : " + request.getJdbcUser());
        sbAddFormatted(b, " *******************************************************/");
    }

    /**
     * Uses the attribute's own type name and typecode, not its element fields.
     */
    protected String javaClassNameForDb(OracleTypeAttributeMetadata attr) {
        return javaClassNameForDb(attr.getAttributeTypeName(), attr.getAttributeTypeCode());
    }

    /**
     * Looks up the type name only. Unmapped OBJECT and COLLECTION types resolve to their generated
     * class name; any other unmapped type throws. Example: LINE_TBL with code COLLECTION gives
     * LineTbl.
     */
    protected String javaClassNameForDb(String dbTypeName, String dbTypeCode) {
        TypeMapping typeMapping = dbTypeMap.get(dbTypeName);

        if (typeMapping == null) {
            if (OBJECT_TYPE_CODE.equals(dbTypeCode) || COLLECTION_TYPE_CODE.equals(dbTypeCode)) {
                // object and collection types refer to their generated java class name
                return toJavaName(dbTypeName, true);
            }
            else {
                throw new RuntimeException("Unable determine appropriate java class to use for type " +
                                           dbTypeName + " " + dbTypeCode);
            }
        }
        // Returns the fully qualified name, so generated code needs no import for mapped types.
        // Example: DATE gives java.sql.Timestamp.
        return typeMapping.getNativeJavaClass().getName();
    }

    /**
     * Delegates with the attribute's type name and typecode.
     */
    protected int jdbcTypeCodeForDb(OracleTypeAttributeMetadata attr) {
        return jdbcTypeCodeForDb(attr.getAttributeTypeName(), attr.getAttributeTypeCode());
    }

    /**
     * Tries the type name first and then the typecode. User-defined types resolve through their
     * code, so the result is STRUCT for objects and ARRAY for collections. A type matching neither
     * key throws.
     */
    protected int jdbcTypeCodeForDb(String dbTypeName, String dbTypeCode) {
        TypeMapping typeMapping = dbTypeMap.get(dbTypeName);
        if (typeMapping == null) {
            typeMapping = dbTypeMap.get(dbTypeCode);
            if (typeMapping == null) {
                throw new RuntimeException("Unable determine appropriate jdbc type code to use for type " +
                                           dbTypeName + " " + dbTypeCode);
            }
        }
        // Only the native JDBC code is used, so TIMESTAMP WITH TZ yields Types.TIMESTAMP rather
        // than the Oracle-specific code.
        return typeMapping.getNativeJavaSqlTypeCode();
    }

    // ########################################################
    // #
    // # Utility Methods
    // #
    // ########################################################

    protected void writeToFile(GeneratorRequest request, GeneratedPojoCode p) {

        // The directory is not created; it must already exist.
        File dir = new File(request.getOutputDirectory());
        if (!dir.exists()) {
            throw new IllegalArgumentException(request.getOutputDirectory() +
                                               " does not exist.");
        }

        // The file goes straight into the output directory, named after the class, with no
        // subdirectories for the package.
        String outputFileName =
            request.getOutputDirectory() + System.getProperty("file.separator") +
            p.getClassName() + ".java";
        File f = new File(outputFileName);
        try {
            // FileOutputStream replaces any existing file of the same name; a path that cannot be
            // opened ends in a wrapped FileNotFoundException.
            PrintWriter out = new PrintWriter(new FileOutputStream(f));
            out.println(p.getCode());
            out.close();
            info("Successfully wrote " + outputFileName);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Every string goes through String.format even with no arguments, so a literal percent sign in
     * a template would be read as a format specifier.
     */
    protected void sbAddFormatted(StringBuffer b, String s,
                                  Object... args) {
        b.append("\n");
        b.append(String.format(s, args));
    }

    /**
     * Errors go to standard error with an ERROR prefix.
     */
    protected static void error(String s) {
        System.err.println("ERROR: " + s);
    }

    /**
     * Progress goes to standard output with an INFO prefix.
     */
    protected static void info(String s) {
        System.out.println("INFO: " + s);
    }

    /**
     * Requests keep the order they were given in.
     */
    protected void addToQueue(GeneratorRequest ... requests) {
        for (GeneratorRequest r : requests) {
            requestQueue.add(r);
        }
    }

    /**
     * Removes from the front, which gives first-in-first-out order; calling it on an empty queue
     * throws IndexOutOfBoundsException, so callers test hasMoreInQueue first.
     */
    protected GeneratorRequest getNextInQueue() {
        return requestQueue.remove(0);
    }

    protected boolean hasMoreInQueue() {
        return !requestQueue.isEmpty();
    }

    /**
     * Names are upper-cased on the way in and out, so the skip check ignores case.
     */
    protected void registerProcessedTypeName(String typeName) {
        processedTypes.add(typeName.toUpperCase());
    }

    /**
     * Example: after ORDER_T is registered, a later request naming order_t is skipped.
     */
    protected boolean typeHasBeenProcessed(String typeName) {
        return processedTypes.contains(typeName.toUpperCase());

    }

    /**
     * Each underscore is dropped and the character after it is upper-cased. Every other character
     * is lower-cased, except the first when upperCaseFirstLetter is set. Example: ORDER_LINE_T
     * gives OrderLineT with true and orderLineT with false. A doubled underscore acts like one,
     * and a trailing underscore leaves no mark.
     */
    protected static String toJavaName(String dbName,
                                       boolean upperCaseFirstLetter) {
        String p = "";
        String c = "";
        String javaName = "";

        for (int i = 0; i < dbName.length(); i++) {
            c = dbName.substring(i, i + 1);

            // p holds the previous character after case conversion; underscores are unaffected by
            // case, so the test still sees them.
            if (p.equals("_") || (p.equals("") && upperCaseFirstLetter)) {

                c = c.toUpperCase();
            } else {
                c = c.toLowerCase();
            }

            // Underscores are tested after conversion and never reach the output.
            if (!c.equals("_")) {
                javaName += c;
            }
            
            // p is set even for skipped underscores, so the next character sees the underscore.
            p = c;
        }
        return javaName;
    }

    // ########################################################
    // #
    // # Generated Code
    // #
    // ########################################################
    static public class GeneratedPojoCode {
        /**
         * oracleTypeName is the name registered as processed, className names the output file, and
         * code is the full source text.
         */
        String oracleTypeName;
        String className;
        String code;

        public GeneratedPojoCode(String oracleTypeName, String className,
                                 String code) {
            this.oracleTypeName = oracleTypeName;
            this.className = className;
            this.code = code;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public String getClassName() {
            return className;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        public void setOracleTypeName(String oracleTypeName) {
            this.oracleTypeName = oracleTypeName;
        }

        public String getOracleTypeName() {
            return oracleTypeName;
        }
    }

    // ########################################################
    // #
    // # Generator Request
    // #
    // ########################################################
    static public class GeneratorRequest {

        /**
         * Built only through the constructors, which route every setting through a setter that
         * checks or defaults it.
         */
        String jdbcUrl;
        String jdbcUser;
        String jdbcPassword;
        String jdbcDriver;
        String schemaOwner;
        String[] oracleTypeNames;
        String javaPackageName;
        String outputDirectory;

        // Copies the settings of another request for a new list of types

        public GeneratorRequest(GeneratorRequest other, String[] newOracleTypeNames) {
            // Every copied setting passes through the setters again, so the checks and log lines
            // repeat for each follow-up request.
            this(other.jdbcUrl, other.jdbcUser, other.jdbcPassword, other.jdbcDriver, other.schemaOwner, newOracleTypeNames,
                    other.javaPackageName, other.outputDirectory);
        }

        // Primary constructor; typeNamesListOrFileLoc is either a comma separated list
        // of type names or "file:" followed by a file with one type name per line
        public GeneratorRequest(String jdbcUrl, String jdbcUser, String jdbcPassword,
                                String jdbcDriver, String schemaOwner,
                                String typeNamesListOrFileLoc,
                                String javaPackageName, String outputDirectory) {

            this(jdbcUrl, jdbcUser, jdbcPassword, jdbcDriver, schemaOwner, new String[] {
                        "foo" }, javaPackageName, outputDirectory);

            String[] typeNames = new String[0];

            // A file: prefix reads names from a file, one per line; replaceAll removes every
            // occurrence of file: in the string, not only the leading one.
            if (typeNamesListOrFileLoc.startsWith("file:")) {
                typeNames =
                        getTypeNamesFromFile(typeNamesListOrFileLoc.replaceAll("file:", ""));
            } else {
                // Example: "ORDER_T, LINE_TBL" gives ORDER_T and LINE_TBL after trimming. An empty
                // string splits into one empty name, which passes the non-empty array check.
                typeNames = typeNamesListOrFileLoc.split(",");
            }
            for (int i = 0; i < typeNames.length; i++) {
                typeNames[i] = typeNames[i].trim();
            }
            info("\n\nReceived typeNamesListOrFileLoc of " +
                                 typeNamesListOrFileLoc);
            // The setter checks and logs the final list.
            setOracleTypeNames(typeNames);
        }
        
        /**
         * Each line is trimmed and kept, so a blank line becomes an empty type name. The reader is
         * closed by try-with-resources, and any failure, such as a missing file, is rethrown
         * wrapped.
         */
        protected String[] getTypeNamesFromFile(String fileName) {
            try (FileReader fileReader = new FileReader(new File(fileName.trim()))) {
                List<String> types = new ArrayList<String>();
                BufferedReader br = new BufferedReader(fileReader);
                String line = null;
                while ((line=br.readLine()) != null) {
                    types.add(line.trim());
                }
                return types.toArray(new String[types.size()]);
            }
            catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }


        // Validates and sets every property of the request
        protected GeneratorRequest(String jdbcUrl, String jdbcUser, String jdbcPassword,
                                   String jdbcDriver, String schemaOwner,
                                   String[] oracleTypeNames,
                                   String javaPackageName,
                                   String outputDirectory) {

            // The order matters: setJavaPackageName builds its default from schemaOwner, so
            // setSchemaOwner must run before it.
            setJdbcUrl(jdbcUrl);
            setJdbcUser(jdbcUser);
            setJdbcPassword(jdbcPassword);
            setJdbcDriver(jdbcDriver);
            setSchemaOwner(schemaOwner);
            setOracleTypeNames(oracleTypeNames);
            setJavaPackageName(javaPackageName);
            setOutputDirectory(outputDirectory);
        }

        /**
         * Null and empty both take the default; a value of only spaces counts as specified. Each
         * outcome is logged with its source.
         */
        protected String defaultParam(String method, String paramName,
                                      String paramVal, String defaultVal) {
            if (paramVal == null || paramVal.isEmpty()) {
                paramVal = defaultVal;
                info(String.format("%s: Property %s=%s (defaulted)", method,
                                   paramName, paramVal));
            } else {
                info(String.format("%s: Property %s=%s (specified)", method,
                                   paramName, paramVal));
            }
            return paramVal;
        }

        /**
         * Null or empty throws IllegalArgumentException naming the calling setter; a value of only
         * spaces is accepted.
         */
        protected String requireParam(String method, String paramName,
                                      String paramVal) {
            if (paramVal == null || paramVal.isEmpty()) {
                throw new IllegalArgumentException(String.format("%s: Required parameter %s is null or blank.",
                                                                 method,
                                                                 paramName));
            } else {
                // Passwords are validated but never written to the log
                String loggedVal = "jdbcPassword".equals(paramName) ? "********" : paramVal;
                info(String.format("%s: Property %s=%s (required)", method, paramName,
                                   loggedVal));
                return paramVal;
            }
        }

        /**
         * Rejects a null or zero-length array but not empty elements. The accepted list is logged
         * comma-joined, for example A_T,B_TBL.
         */
        protected String[] requireParam(String method, String paramName, String[] paramVal) {
            if (paramVal == null || paramVal.length == 0) {
                throw new IllegalArgumentException(String.format("%s: Required parameter %s is null or empty.",
                                                                 method, paramName));
            } else {
                String paramValListed = "";
                boolean first = true;
                for (int i=0; i<paramVal.length; i++) {
                    if (!first) { paramValListed += ","; }
                    paramValListed += paramVal[i];
                    first=false;
                }
                info(String.format("%s: Parameter %s=%s (required)", method, paramName, paramValListed));
                return paramVal;
            }
        }

        public void setJdbcUrl(String jdbcUrl) {
            // Required.
            this.jdbcUrl = requireParam("setJdbcUrl", "jdbcUrl", jdbcUrl);
        }

        public String getJdbcUrl() {
            return jdbcUrl;
        }

        public void setJdbcUser(String jdbcUser) {
            // Required; also the first owner tried by the type lookup, upper-cased there.
            this.jdbcUser = requireParam("setJdbcUser", "jdbcUser", jdbcUser);
        }

        public String getJdbcUser() {
            return jdbcUser;
        }

        public void setJdbcPassword(String jdbcPassword) {
            // Required; requireParam masks this value in the log.
            this.jdbcPassword =
                    requireParam("setJdbcPassword", "jdbcPassword", jdbcPassword);
        }

        public String getJdbcPassword() {
            return jdbcPassword;
        }

        public void setJdbcDriver(String jdbcDriver) {
            // Defaults to the Oracle driver class name when empty.
            this.jdbcDriver =
                    defaultParam("setJdbcDriver", "jdbcDriver", jdbcDriver,
                                 OracleDriver.class.getName());
        }

        public String getJdbcDriver() {
            return jdbcDriver;
        }

        public void setSchemaOwner(String schemaOwner) {
            // Required; also the owner tried second by the type lookup.
            this.schemaOwner =
                    requireParam("setSchemaOwner", "schemaOwner", schemaOwner);
        }

        public String getSchemaOwner() {
            return schemaOwner;
        }

        public void setOracleTypeNames(String[] oracleTypeNames) {
            // Replaces the whole list; the array is stored as given.
            this.oracleTypeNames =
                    requireParam("setOracleTypeNames", "oracleTypeNames",
                                 oracleTypeNames);
        }

        public String[] getOracleTypeNames() {
            return oracleTypeNames;
        }

        public void setJavaPackageName(String javaPackageName) {
            // Defaults from the schema owner. Example: owner APP_OWNER gives a package ending in
            // otag.app_owner.type.
            this.javaPackageName =
                    defaultParam("setJavaPackageName", "javaPackageName",
                                 javaPackageName,
                                 "oracle.retail.apps.otag." + schemaOwner.toLowerCase() + ".type");
        }

        public String getJavaPackageName() {
            return javaPackageName;
        }

        public void setOutputDirectory(String outputDirectory) {
            // Defaults to the JVM temporary directory.
            this.outputDirectory =
                    defaultParam("setOutputDirectory", "outputDirectory",
                                 outputDirectory,
                                 System.getProperty("java.io.tmpdir"));
        }

        public String getOutputDirectory() {
            return outputDirectory;
        }

    }


    /**
     * Pairs a database type name or typecode with the standard Java class and JDBC code used in
     * generated signatures and _sqlType arrays, plus an Oracle-specific class and code.
     */
    static class TypeMapping {
        String dbType;
        Class nativeJavaClass;
        int nativeJavaSqlTypeCode;
        Class oracleJavaClass;
        int oracleSqlTypeCode;
        
        public TypeMapping(String dbType, Class nativeJavaClass, int nativeJavaSqlTypeCode, Class oracleJavaClass, int oracleSqlTypeCode) {
            this.dbType = dbType;
            this.nativeJavaClass = nativeJavaClass;
            this.nativeJavaSqlTypeCode = nativeJavaSqlTypeCode;
            this.oracleJavaClass = oracleJavaClass;
            this.oracleSqlTypeCode = oracleSqlTypeCode;
        }
        
        public String getDbType() { 
            return dbType; 
        }
        public Class getNativeJavaClass() { 
            return nativeJavaClass; 
        }
        public int getNativeJavaSqlTypeCode() { 
            return nativeJavaSqlTypeCode; 
        }
        public Class getOracleJavaClass() { 
            return oracleJavaClass; 
        }
        public int getOracleSqlTypeCode() { 
            return oracleSqlTypeCode; 
        }
    }

    // ########################################################
    // #
    // # Metadata classes
    // #
    // ########################################################

    public static class OracleTypeMetadata {

        /**
         * Filled from one row of the type query; the element fields are null unless the type is a
         * collection.
         */
        String schemaOwner;
        String oracleTypeName;
        String oracleTypeCode;
        String collectionElementTypeName;
        String collectionElementTypeCode;
        /**
         * Starts as an empty list so code that iterates attributes works for collections, which
         * never have it set.
         */
        List<OracleTypeAttributeMetadata> attribMetaDataList =
            new ArrayList<OracleTypeAttributeMetadata>();

        public OracleTypeMetadata() {
        }

        public void setOracleTypeName(String structName) {
            oracleTypeName = structName;
        }

        public String getOracleTypeName() {
            return oracleTypeName;
        }

        public void setAttribMetaDataList(List<OracleTypeAttributeMetadata> attribMetaDataList) {
            this.attribMetaDataList = attribMetaDataList;
        }

        public List<OracleTypeAttributeMetadata> getAttribMetaDataList() {
            return attribMetaDataList;
        }

        protected void setSchemaOwner(String schemaOwner) {
            this.schemaOwner = schemaOwner;
        }

        public String getSchemaOwner() {
            return schemaOwner;
        }

        public void setOracleTypeCode(String oracleTypeCode) {
            this.oracleTypeCode = oracleTypeCode;
        }

        public String getOracleTypeCode() {
            return oracleTypeCode;
        }

        public void setCollectionElementTypeName(String collectionElementTypeName) {
            this.collectionElementTypeName = collectionElementTypeName;
        }

        public String getCollectionElementTypeName() {
            return collectionElementTypeName;
        }

        /**
         * Decides between the collection and object generators.
         */
        public boolean isCollectionType() {
            return COLLECTION_TYPE_CODE.equals(oracleTypeCode);
        }

        public void setCollectionElementTypeCode(String collectionElementTypeCode) {
            this.collectionElementTypeCode = collectionElementTypeCode;
        }

        public String getCollectionElementTypeCode() {
            return collectionElementTypeCode;
        }

    }

    /**
     * Filled from one row of the attribute query; the element fields are set only when the
     * attribute's type is a collection.
     */
    public static class OracleTypeAttributeMetadata {

        int attributeNumber;
        String attributeName;
        String attributeTypeName;
        String attributeTypeOwner;
        String attributeTypeCode;
        String collectionElementTypeName;
        String collectionElementTypeCode;
        int attributeLength;
        int attributePrecision;
        /**
         * Stays 0 when the dictionary scale is null.
         */
        int attributeScale;

        public OracleTypeAttributeMetadata() {
        }


        /**
         * Converts the one-based attribute number to a zero-based index. Example: ATTR_NO 3 gives
         * 2.
         */
        public int  getAttributeIndex() {
            return getAttributeNumber()-1;
        }
            
        /**
         * Example: AMOUNT gives AMOUNT_IDX.
         */
        public String getAttributeIndexConstantName() {
            return getAttributeName() + "_IDX";
        }

        /**
         * An attribute named CLASS in any case gets an _Attribute suffix, so its getter is
         * getClassAttribute rather than getClass, which would clash with the final
         * Object.getClass(). Other names map directly, such as ORDER_ID to getOrderId.
         */
        public String getJavaGetterName() {
            if (attributeName.toUpperCase().equals("CLASS")) {
                return "get" + toJavaName(attributeName + "_Attribute", true);
            } else {
                return "get" + toJavaName(attributeName, true);
            }
        }

        /**
         * Same suffix rule as the getter, giving setClassAttribute.
         */
        public String getJavaSetterName() {
            if (attributeName.toUpperCase().equals("CLASS")) {
                return "set" + toJavaName(attributeName + "_Attribute", true);
            } else {
                return "set" + toJavaName(attributeName, true);
            }
        }

        /**
         * Same suffix rule, giving the parameter name classAttribute; other names use lower camel
         * case.
         */
        public String getJavaAttributeName() {
            if (attributeName.toUpperCase().equals("CLASS")) {
                return toJavaName(attributeName + "_Attribute", false);
            } else {
                return toJavaName(attributeName, false);
            }
        }

        public void setAttributeNumber(int attributeNumber) {
            this.attributeNumber = attributeNumber;
        }

        public int getAttributeNumber() {
            return attributeNumber;
        }

        public void setAttributeName(String attribute) {
            attributeName = attribute;
        }

        public String getAttributeName() {
            return attributeName;
        }

        public void setAttributeTypeName(String type) {
            attributeTypeName = type;
        }

        public String getAttributeTypeName() {
            return attributeTypeName;
        }

        public void setAttributeLength(int length) {
            attributeLength = length;
        }

        public int getAttributeLength() {
            return attributeLength;
        }

        public void setAttributePrecision(int precision) {
            attributePrecision = precision;
        }

        public int getAttributePrecision() {
            return attributePrecision;
        }

        public void setAttributeScale(int scale) {
            attributeScale = scale;
        }

        public int getAttributeScale() {
            return attributeScale;
        }

        public void setAttributeTypeOwner(String typeOwner) {
            attributeTypeOwner = typeOwner;
        }

        public String getAttributeTypeOwner() {
            return attributeTypeOwner;
        }

        public void setAttributeTypeCode(String typeCode) {
            attributeTypeCode = typeCode;
        }

        public String getAttributeTypeCode() {
            return attributeTypeCode;
        }

        public void setCollectionElementTypeName(String elementTypeName) {
            collectionElementTypeName = elementTypeName;
        }

        public String getCollectionElementTypeName() {
            return collectionElementTypeName;
        }

        /**
         * True for attributes whose typecode is OBJECT; the generated static block gives these a
         * factory.
         */
        public boolean isRecordType() {
            return OBJECT_TYPE_CODE.equals(attributeTypeCode);
        }

        /**
         * True for attributes whose typecode is COLLECTION; these also get a factory.
         */
        public boolean isCollectionType() {
            return COLLECTION_TYPE_CODE.equals(attributeTypeCode);
        }



        public void setCollectionElementTypeCode(String elementTypeCode) {
            collectionElementTypeCode = elementTypeCode;
        }

        public String getCollectionElementTypeCode() {
            return collectionElementTypeCode;
        }
    }
}
