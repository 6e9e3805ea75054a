/*
 * Checks OracleTypeAdapterGenerator end to end: each test points a jdbc:oracle: URL at a CREATE
 * TYPE script, generates sources into a temporary folder and checks what was written. Some tests
 * then compile those sources with the system Java compiler and load them through a URLClassLoader.
 * They drive the generated setters, getters, collection methods and factories by reflection
 * through call. The helpers run in order: generate, then compile, whose loader newInstance needs,
 * then roundTrip on the instances. The remaining tests cover request validation and defaults,
 * names read from a file, failures that leave the folder empty, one write per type per generator,
 * and toJavaName.
 */
package oracle.retail.apps.framework.jdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.tools.ToolProvider;

import oracle.retail.apps.framework.jdbc.OracleTypeAdapterGenerator.GeneratorRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the generator on the stand-in database of stubs/, and compiles and runs what it writes.
 */
public class OracleTypeAdapterGeneratorTest {

    /**
     * The driver reads the text after '@' as the path of the script, resolved against the working
     * directory, so the tests run from the folder that holds stubs/.
     */
    static final String URL = "jdbc:oracle:thin:@stubs/types.sql";
    static final String PACKAGE = "oracle.retail.apps.otag.rms.type.";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainWritesRequestedAndReferencedTypes() throws Exception {
        File dir = tmp.newFolder();
        // Arguments in GeneratorRequest's order: URL, user, password, driver, schema owner, type
        // names, package, output folder. The blank driver and package take their defaults.
        OracleTypeAdapterGenerator.main(new String[] { URL, "appuser", "secret", "", "RMS", "ITEM_REC", "",
                                                       dir.getPath() });
        // Only ITEM_REC is requested; LOC_REC and LOC_TBL are written because its attributes refer
        // to them.
        assertEquals(Set.of("ItemRec.java", "LocRec.java", "LocTbl.java"), Set.of(dir.list()));
    }

    @Test
    public void objectTypeRoundTrip() throws Exception {
        ClassLoader types = compile(generate(URL, "ITEM_REC"));
        Object loc = newInstance(types, "LocRec");
        // The nested object is set into both PRIMARY_LOC and the LOCATIONS collection, so both
        // paths through the factories are checked.
        call(loc, "setLoc", new BigDecimal(10));
        Object locations = newInstance(types, "LocTbl");
        // Collection indexes count from 1, so 1L is the first element.
        call(locations, "setElement", loc, 1L);
        Timestamp created = Timestamp.valueOf("2026-01-02 03:04:05");

        Object item = newInstance(types, "ItemRec");
        call(item, "setItem", "100");
        call(item, "setUnitCost", new BigDecimal("12.5"));
        call(item, "setCreateDatetime", created);
        call(item, "setClassAttribute", new BigDecimal(3));
        call(item, "setPrimaryLoc", loc);
        call(item, "setLocations", locations);

        // Converts to a STRUCT datum and back through the class's factory, so every attribute
        // below, including the nested object and collection, must survive the conversion.
        Object back = roundTrip(item, Types.STRUCT);
        assertEquals("100", call(back, "getItem"));
        assertEquals(new BigDecimal("12.5"), call(back, "getUnitCost"));
        assertEquals(created, call(back, "getCreateDatetime"));
        assertEquals(new BigDecimal(3), call(back, "getClassAttribute"));
        assertEquals(new BigDecimal(10), call(call(back, "getPrimaryLoc"), "getLoc"));
        assertEquals(new BigDecimal(10), call(call(call(back, "getLocations"), "getElement", 1L), "getLoc"));

        Class<?> itemRec = item.getClass();
        // getSQLTypeName is static and names the type with the resolver's schema owner when the
        // property is set, so the result changes once the property is set.
        assertEquals("ITEM_REC", call(itemRec, "getSQLTypeName"));
        System.setProperty(DbSchemaResolverFactory.SCHEMA_OWNER_PROPERTY, "RMS");
        try {
            assertEquals("RMS.ITEM_REC", call(itemRec, "getSQLTypeName"));
        } finally {
            // Cleared so that later tests see the bare type name again.
            System.clearProperty(DbSchemaResolverFactory.SCHEMA_OWNER_PROPERTY);
        }
    }

    @Test
    public void collectionsOfObjectsCollectionsAndScalars() throws Exception {
        ClassLoader types = compile(generate(URL, "LOC_TBL,QTY_TBL,ITEM_TBL"));
        Object[] locs = (Object[]) Array.newInstance(types.loadClass(PACKAGE + "LocRec"), 3);
        Object[] qtys = (Object[]) Array.newInstance(types.loadClass(PACKAGE + "QtyVarray"), 3);
        // Element i gets key i, which assertCollection checks later: LocRec i by LOC_TYPE "L"+i,
        // QtyVarray i by its first element i.
        for (int i = 0; i < locs.length; i++) {
            locs[i] = newInstance(types, "LocRec");
            call(locs[i], "setLocType", "L" + i);
            qtys[i] = newInstance(types, "QtyVarray");
            // Each QtyVarray is itself a collection of one number, so QTY_TBL is a collection of
            // collections.
            call(qtys[i], "setElement", new BigDecimal(i), 1L);
        }
        String[] items = { "A", "B", "C" };

        for (Object[] elements : List.of(locs, qtys, items)) {
            // The element arrays are told apart by identity; anything other than locs or qtys is
            // the String array, whose collection is ItemTbl.
            Object collection = newInstance(types, elements == locs ? "LocTbl" : elements == qtys ? "QtyTbl" : "ItemTbl");
            // The cast makes the varargs helper pass the array as one argument instead of
            // spreading its three elements.
            call(collection, "setArray", (Object) elements);
            assertCollection(keys(elements), collection);
            // Checked as built and again after a round trip through an ARRAY datum.
            assertCollection(keys(elements), roundTrip(collection, Types.ARRAY));
        }
    }

    @Test
    public void typeNamesFromFile() throws Exception {
        File names = tmp.newFile();
        Files.writeString(names.toPath(), "ITEM_TBL\nQTY_VARRAY\n");
        // The "file:" prefix makes the request read the type names from that file, one per line.
        // Neither type refers to another, so exactly two sources come out.
        File dir = generate(URL, "file:" + names.getPath());
        assertEquals(Set.of("ItemTbl.java", "QtyVarray.java"), Set.of(dir.list()));
    }

    @Test
    public void connectedUsersSchemaIsPreferred() throws Exception {
        // The generated header reports owner APPUSER while RMS was requested. The driver's type
        // query tries the connected user's schema before the schema owner, so the APPUSER type
        // wins, with its CURRENCY_CODE_IDX constant.
        String source = Files.readString(new File(generate(URL, "SUP_REC"), "SupRec.java").toPath());
        assertTrue(source.contains("CURRENCY_CODE_IDX"));
        assertTrue(source.contains(" * Owned by          : APPUSER\n"));
        assertTrue(source.contains(" * Requested Schema  : RMS\n"));
    }

    @Test
    public void requestRequiresSettingsAndDefaultsTheRest() {
        // jdbcDriver, the fourth, has a default
        String[] names = { "jdbcUrl", "jdbcUser", "jdbcPassword", null, "schemaOwner" };
        // Each required setting is blanked in turn, first as "" and then as null, and the message
        // must name it. Index 3 is skipped because the driver has a default.
        for (int i = 0; i < names.length; i++) {
            if (names[i] == null) {
                continue;
            }
            for (String blank : new String[] { "", null }) {
                // Rebuilt on each pass so that only one setting is blank at a time.
                String[] args = { URL, "appuser", "secret", "", "RMS" };
                args[i] = blank;
                IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                        () -> new GeneratorRequest(args[0], args[1], args[2], args[3], args[4], "ITEM_REC", "", ""));
                assertTrue(e.getMessage(), e.getMessage().contains(names[i]));
            }
        }
        // The overload that takes a String[] of type names rejects an empty array.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> new GeneratorRequest(URL, "appuser", "secret", "", "RMS", new String[0], "", ""));
        assertTrue(e.getMessage().contains("oracleTypeNames"));

        GeneratorRequest r = new GeneratorRequest(URL, "appuser", "secret", "", "RMS", "ITEM_REC", "", "");
        assertEquals("oracle.jdbc.driver.OracleDriver", r.getJdbcDriver());
        assertEquals("oracle.retail.apps.otag.rms.type", r.getJavaPackageName());
        // A blank output folder defaults to the system temporary directory.
        assertEquals(System.getProperty("java.io.tmpdir"), r.getOutputDirectory());
    }

    @Test
    public void failuresWriteNoFile() throws Exception {
        File dir = tmp.newFolder();
        RuntimeException e = assertThrows(RuntimeException.class, () -> generate(URL, "ITEM_TBL,NO_SUCH_TYPE", dir));
        assertTrue(e.getMessage().contains("Type RMS.NO_SUCH_TYPE does not exist"));

        File script = tmp.newFile("odd.sql");
        // SDO_GEOMETRY is not created by this one-statement script, so the generator finds no
        // mapping for the attribute's type and fails.
        Files.writeString(script.toPath(), "CREATE TYPE RMS.ODD_REC AS OBJECT (SHAPE SDO_GEOMETRY);\n");
        e = assertThrows(RuntimeException.class, () -> generate("jdbc:oracle:thin:@" + script, "ODD_REC", dir));
        assertTrue(e.getMessage().contains("Unable determine appropriate"));
        assertEquals(0, dir.list().length);

        // The output folder must already exist; it is not created.
        e = assertThrows(RuntimeException.class, () -> generate(URL, "ITEM_TBL", new File(dir, "missing")));
        assertTrue(e.getMessage().contains("missing does not exist."));
    }

    @Test
    public void eachTypeIsWrittenOncePerGenerator() throws Exception {
        OracleTypeAdapterGenerator generator = new OracleTypeAdapterGenerator();
        File dir = tmp.newFolder();
        GeneratorRequest request = new GeneratorRequest(URL, "appuser", "secret", "", "RMS", "ITEM_REC", "",
                                                        dir.getPath());
        generator.generate(request);
        // LOC_REC is referred to by ITEM_REC.PRIMARY_LOC and by the element of LOC_TBL
        Collections.sort(generator.processedTypes);
        // LOC_REC is reached twice but recorded once.
        assertEquals(List.of("ITEM_REC", "LOC_REC", "LOC_TBL"), generator.processedTypes);

        for (File f : dir.listFiles()) {
            assertTrue(f.delete());
        }
        // processedTypes persists across generate calls on one generator, so the second run skips
        // all three types and writes nothing, even though their files were deleted.
        generator.generate(request);
        assertEquals(0, dir.list().length);
    }

    @Test
    public void toJavaName() {
        // Underscores split the words and each word is capitalised; false lowers the first letter;
        // a leading underscore adds nothing.
        assertEquals("ItemLocRec", OracleTypeAdapterGenerator.toJavaName("ITEM_LOC_REC", true));
        assertEquals("itemLocRec", OracleTypeAdapterGenerator.toJavaName("ITEM_LOC_REC", false));
        assertEquals("ItemId", OracleTypeAdapterGenerator.toJavaName("_ITEM_ID", true));
    }

    // ########################################################
    // # Helpers
    // ########################################################

    File generate(String url, String typeNames) throws Exception {
        // A fresh folder per call, so each folder listing sees only one run's files.
        return generate(url, typeNames, tmp.newFolder());
    }

    File generate(String url, String typeNames, File dir) {
        new OracleTypeAdapterGenerator().generate(new GeneratorRequest(url, "appuser", "secret", "", "RMS",
                                                                       typeNames, "", dir.getPath()));
        return dir;
    }

    ClassLoader compile(File dir) throws Exception {
        // Compiles against the test's own class path and writes the .class files beside the
        // sources, which the loader below reads.
        List<String> args = new ArrayList<String>(List.of("-d", dir.getPath(), "-cp",
                                                          System.getProperty("java.class.path")));
        for (File f : dir.listFiles()) {
            args.add(f.getPath());
        }
        // The compiler returns 0 only when every source compiled.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
        // The test's loader is the parent, so the generated classes share the framework and JDBC
        // classes with the test, including the system property the resolver reads.
        return new URLClassLoader(new URL[] { dir.toURI().toURL() }, getClass().getClassLoader());
    }

    Object newInstance(ClassLoader types, String className) throws Exception {
        return types.loadClass(PACKAGE + className).getConstructor().newInstance();
    }

    // Calls the public method of that name and number of arguments; a Class target calls a static one
    Object call(Object target, String name, Object... args) throws Exception {
        // The first public method with a matching name and argument count is invoked, so overloads
        // with the same number of parameters are not told apart.
        Class<?> c = (target instanceof Class) ? (Class<?>) target : target.getClass();
        for (Method m : c.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    // Passes the value through toDatum and its class's factory
    Object roundTrip(Object value, int sqlType) throws Exception {
        // The cast passes one null argument rather than a null varargs array; toDatum is called
        // without a connection.
        Object datum = call(value, "toDatum", (Object) null);
        // getORADataFactory is static, so the Class itself is the target; create builds a new
        // instance from the datum.
        return call(call(value.getClass(), "getORADataFactory"), "create", datum, sqlType);
    }

    void assertCollection(Object[] expected, Object collection) throws Exception {
        // Every collection in these tests holds three elements.
        assertEquals(3, call(collection, "length"));
        assertArrayEquals(expected, keys((Object[]) call(collection, "getArray")));
        // Five elements are asked for from index 2, but only two exist from there, so the result
        // is expected[1] and expected[2].
        assertArrayEquals(Arrays.copyOfRange(expected, 1, 3), keys((Object[]) call(collection, "getArray", 2L, 5)));
        // Index 3 counts from 1, so it is the last element, expected[2].
        assertEquals(expected[2], key(call(collection, "getElement", 3L)));
    }

    Object[] keys(Object[] elements) throws Exception {
        Object[] keys = new Object[elements.length];
        for (int i = 0; i < elements.length; i++) {
            keys[i] = key(elements[i]);
        }
        return keys;
    }

    // A String as it is, a LocRec by its LOC_TYPE, a QtyVarray by its first element
    Object key(Object element) throws Exception {
        if (element instanceof String) {
            return element;
        }
        // Any element other than a String or a LocRec is taken to be a QtyVarray and is keyed by
        // its first element.
        return element.getClass().getSimpleName().equals("LocRec") ? call(element, "getLocType")
                                                                    : call(element, "getElement", 1L);
    }
}
