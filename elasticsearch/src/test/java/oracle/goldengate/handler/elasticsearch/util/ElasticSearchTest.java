/*
 * Tests how the abstract client turns a column's text, bytes and type into the value stored in a
 * document. Each case builds a client with do-nothing transport methods and hands it handler
 * properties. It then calls getMappedElasticSearchObject with a DsType of the chosen type, subtype
 * and scale.
 */
package oracle.goldengate.handler.elasticsearch.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Map;

import oracle.goldengate.datasource.meta.DsType;
import oracle.goldengate.datasource.meta.DsType.GGSubType;
import oracle.goldengate.datasource.meta.DsType.GGType;

import org.junit.Test;

public class ElasticSearchTest {

    /** The mapping alone, without a connection. */
    private static ElasticSearch client(boolean numberAsString) {
        HandlerProperties properties = new HandlerProperties();
        properties.setNumberAsString(numberAsString);
        // Empty overrides of the transport methods let mapping run with no connection or bulk
        // queue.
        ElasticSearch client = new ElasticSearch() {
            public void connect() { }
            public void enqueueDelete(String index, String indexType, String id, String routing) { }
            public void enqueueInsert(String index, String indexType, String id, Map<String, Object> doc, String routing) { }
            public void enqueueUpdate(String index, String indexType, String id, Map<String, Object> doc, String routing) { }
            public void executeBulkRequest() { }
            public void prepareBulk() { }
            public void close() { }
        };
        // Supplies the numberAsString flag that the assertions depend on.
        client.initialize(properties);
        return client;
    }

    private static Object map(ElasticSearch client, String value, GGType type, GGSubType subType, int scale) {
        return client.getMappedElasticSearchObject(value, null, new DsType(type, subType, scale));
    }

    private static Object map(String value, GGType type) {
        return map(client(false), value, type, GGSubType.GG_SUBTYPE_DEFAULT, 0);
    }

    @Test
    public void numbersAreNativeUnlessNumberAsString() {
        // A signed 32-bit value becomes an Integer and an unsigned one a Long, since 4294967295 is
        // above Integer.MAX_VALUE; a signed 64-bit value becomes a Long.
        assertEquals(42, map("42", GGType.GG_32BIT_S));
        assertEquals(4294967295L, map("4294967295", GGType.GG_32BIT_U));
        assertEquals(42L, map("42", GGType.GG_64BIT_S));
        // Scale 2 makes the 64-bit value the Double 12.34. The unsigned 64-bit maximum becomes the
        // double 1.8446744073709552E19, losing its last digits.
        assertEquals(12.34, map(client(false), "12.34", GGType.GG_64BIT_S, GGSubType.GG_SUBTYPE_DEFAULT, 2));
        assertEquals(1.5, map("1.5", GGType.GG_DOUBLE));
        assertEquals(1.8446744073709552E19, map("18446744073709551615", GGType.GG_64BIT_U));
        assertEquals(2.5, map(client(false), "2.5", GGType.GG_ASCII_V, GGSubType.GG_SUBTYPE_FIXED_PREC, 0));
        // Plain text stays a string, so 007 keeps its leading zeros.
        assertEquals("007", map("007", GGType.GG_ASCII_V));

        ElasticSearch asString = client(true);
        assertEquals("42", map(asString, "42", GGType.GG_32BIT_S, GGSubType.GG_SUBTYPE_DEFAULT, 0));
        assertEquals("12.34", map(asString, "12.34", GGType.GG_64BIT_S, GGSubType.GG_SUBTYPE_DEFAULT, 2));
        assertEquals("2.5", map(asString, "2.5", GGType.GG_ASCII_V, GGSubType.GG_SUBTYPE_FLOAT, 0));
    }

    @Test
    public void dateTimesKeepTheirKind() {
        // A year, date or time alone, and values with an offset, come back unchanged; the space in
        // 2020-01-02 10:00:00 becomes T.
        assertEquals("2020", map("2020", GGType.GG_DATETIME));
        assertEquals("2020-01-02", map("2020-01-02", GGType.GG_DATETIME));
        assertEquals("10:00:00", map("10:00:00", GGType.GG_DATETIME));
        assertEquals("2020-01-02T10:00:00", map("2020-01-02 10:00:00", GGType.GG_DATETIME_V));
        assertEquals("10:00:00+02:00", map("10:00:00+02:00", GGType.GG_DATETIME));
        assertEquals("2020-01-02T10:00:00+02:00", map("2020-01-02T10:00:00+02:00", GGType.GG_DATETIME));
    }

    @Test
    public void binaryKeepsItsBytes() {
        byte[] bytes = {1, 2, (byte) 0xff};
        // The binary subtype is expected to yield the bytes passed in, not the text beside them.
        assertArrayEquals(bytes, (byte[]) client(false).getMappedElasticSearchObject("0102FF", bytes,
                new DsType(GGType.GG_ASCII_V, GGSubType.GG_SUBTYPE_BINARY, 0)));
    }
}
