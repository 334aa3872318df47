package oracle.goldengate.handler.elasticsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Predicate;

import oracle.goldengate.datasource.HandlerRunner;

/**
 * Drives the handler as the host does, through the runner, and checks what reaches a node; shared
 * by the client modules' tests, which read their node through their own client library.
 */
public class ReplicationCheck {

    /** A runner of the handler with the given gg.handler.es.* lines. */
    public static HandlerRunner runner(String properties) throws IOException {
        return new HandlerRunner(new StringReader("gg.handlerlist=es\n"
                + "gg.handler.es.type=oracle.goldengate.handler.elasticsearch.ElasticSearchHandlerFactory\n" + properties));
    }

    /** The table line of QASOURCE.NAME, keyed on CUST_CODE. */
    public static String table(String name) {
        return "table QASOURCE." + name + " CUST_CODE:GG_ASCII_V:key NAME:GG_ASCII_V CITY:GG_ASCII_V"
                + " RATING:GG_DOUBLE SINCE:GG_DATETIME";
    }

    /**
     * Inserts, an update, a primary-key update and a delete in one transaction, seen only at commit.
     *
     * @param source      the stored document of (table, id) in index qasource_table under type table, or null
     * @param indexExists whether an index exists
     */
    public static void replicateOneTransaction(HandlerRunner runner, String table,
            BiFunction<String, String, Map<String, Object>> source, Predicate<String> indexExists) {
        String name = "QASOURCE." + table;
        runner.replay(List.of(table(table), "begin",
                "insert " + name + " CUST_CODE=WILL NAME=Will CITY=Seattle RATING=4.5 SINCE=2020-01-02T10:00:00",
                "insert " + name + " CUST_CODE=JANE NAME=Jane CITY=Denver",
                "insert " + name + " CUST_CODE=DAVE NAME=Dave",
                "update " + name + " CUST_CODE=WILL CITY=Portland",
                "pkupdate " + name + " CUST_CODE=JANE>JOAN NAME=Jane> CITY=Denver>Austin",
                "delete " + name + " CUST_CODE=DAVE"));
        assertFalse(indexExists.test("qasource_" + table.toLowerCase()));

        runner.replay(List.of("commit"));
        assertEquals(Map.of("CUST_CODE", "WILL", "NAME", "Will", "CITY", "Portland", "RATING", 4.5,
                "SINCE", "2020-01-02T10:00:00"), source.apply(table, "WILL"));
        assertNull(source.apply(table, "JANE"));
        assertEquals(Map.of("CUST_CODE", "JOAN", "NAME", "Jane", "CITY", "Austin"), source.apply(table, "JOAN"));
        assertNull(source.apply(table, "DAVE"));
        runner.destroy();
    }
}
