package oracle.goldengate.handler.elasticsearch6x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.List;
import java.util.Map;

import oracle.goldengate.datasource.HandlerRunner;
import oracle.goldengate.datasource.OGGPrimaryKeyImpl;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.util.GGException;

import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.node.Node;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The 7.17 transport and REST clients, driven as the host drives the handler, against a real node. */
public class ElasticSearch7ClientsTest {
    private static Node node;

    @BeforeClass
    public static void startNode() throws Exception {
        node = EmbeddedNode.start(19300, 19200);
    }

    @AfterClass
    public static void stopNode() throws Exception {
        node.close();
    }

    private static HandlerRunner runner(String properties) throws Exception {
        return new HandlerRunner(new StringReader("gg.handlerlist=es\n"
                + "gg.handler.es.type=oracle.goldengate.handler.elasticsearch.ElasticSearchHandlerFactory\n"
                + "gg.handler.es.serverAddressList=127.0.0.1:19300\n" + properties));
    }

    private static String table(String name) {
        return "table QASOURCE." + name + " CUST_CODE:GG_ASCII_V:key NAME:GG_ASCII_V CITY:GG_ASCII_V"
                + " RATING:GG_DOUBLE SINCE:GG_DATETIME";
    }

    /** The document from the index of QASOURCE.TABLE, under the type TABLE. */
    private static GetResponse get(String table, String id) {
        return node.client().prepareGet("qasource_" + table.toLowerCase(), table, id).get();
    }

    /** Inserts, an update, a primary-key update and a delete in one transaction, seen only at commit. */
    private static void replicateOneTransaction(HandlerRunner runner, String table) {
        runner.replay(List.of(table(table), "begin",
                "insert QASOURCE." + table + " CUST_CODE=WILL NAME=Will CITY=Seattle RATING=4.5 SINCE=2020-01-02T10:00:00",
                "insert QASOURCE." + table + " CUST_CODE=JANE NAME=Jane CITY=Denver",
                "insert QASOURCE." + table + " CUST_CODE=DAVE NAME=Dave",
                "update QASOURCE." + table + " CUST_CODE=WILL CITY=Portland",
                "pkupdate QASOURCE." + table + " CUST_CODE=JANE>JOAN NAME=Jane> CITY=Denver>Austin",
                "delete QASOURCE." + table + " CUST_CODE=DAVE"));
        assertFalse(node.client().admin().indices().prepareExists("qasource_" + table.toLowerCase()).get().isExists());

        runner.replay(List.of("commit"));
        assertEquals(Map.of("CUST_CODE", "WILL", "NAME", "Will", "CITY", "Portland", "RATING", 4.5,
                "SINCE", "2020-01-02T10:00:00"), get(table, "WILL").getSourceAsMap());
        assertFalse(get(table, "JANE").isExists());
        assertEquals(Map.of("CUST_CODE", "JOAN", "NAME", "Jane", "CITY", "Austin"), get(table, "JOAN").getSourceAsMap());
        assertFalse(get(table, "DAVE").isExists());
        runner.destroy();
    }

    @Test
    public void replicatesOverTransport() throws Exception {
        replicateOneTransaction(runner(""), "TCUSTMER");
    }

    @Test
    public void replicatesOverRest() throws Exception {
        replicateOneTransaction(runner("gg.handler.es.version=Rest7.x\n"
                + "gg.handler.es.serverAddressList=127.0.0.1:19200\n"
                + "gg.handler.es.requestHeaders=X-Source:handler-test\n"
                + "gg.handler.es.nodeSelector=SKIP_DEDICATED_MASTERS\n"), "TRESTCUST");
    }

    @Test
    public void upsertRules() throws Exception {
        HandlerRunner cassandra = runner("");
        cassandra.replay(List.of(table("TCASS"), "dbtype CASSANDRA",
                "begin", "insert QASOURCE.TCASS CUST_CODE=ANN NAME=Ann CITY=Oslo", "commit",
                "begin", "insert QASOURCE.TCASS CUST_CODE=ANN CITY=Bergen", "update QASOURCE.TCASS CUST_CODE=BOB NAME=Bob", "commit"));
        assertEquals(Map.of("NAME", "Ann", "CITY", "Bergen"), get("TCASS", "ANN").getSourceAsMap());
        assertEquals(Map.of("NAME", "Bob"), get("TCASS", "BOB").getSourceAsMap());
        cassandra.destroy();

        HandlerRunner noUpsert = runner("gg.handler.es.upsert=false\n");
        GGException e = assertThrows(GGException.class, () -> noUpsert.replay(List.of(table("TCASS"),
                "begin", "update QASOURCE.TCASS CUST_CODE=NOBODY NAME=Nobody", "commit")));
        assertTrue(e.getMessage(), e.getMessage().contains("document missing"));
        assertFalse(get("TCASS", "NOBODY").isExists());
        noUpsert.destroy();
    }

    /** A key class of the test's own. */
    public static class PrefixedKey extends OGGPrimaryKeyImpl {
        public PrefixedKey() {
            super("_");
        }

        @Override
        public String getKey(TableMetaData tableMetaData, Op op, boolean isBefore) {
            return "customer-" + super.getKey(tableMetaData, op, isBefore);
        }
    }

    @Test
    public void routingTemplateAndKeyClassAddressTheDocument() throws Exception {
        HandlerRunner runner = runner("gg.handler.es.routingKeyMappingTemplate=${CITY}-${NAME}\n"
                + "gg.handler.es.OGGPrimaryKeyClass=" + PrefixedKey.class.getName() + "\n");
        runner.replay(List.of(table("TROUTED"), "begin", "insert QASOURCE.TROUTED CUST_CODE=ZOE NAME=Zoe CITY=Rome", "commit"));
        GetResponse zoe = get("TROUTED", "customer-ZOE");
        assertEquals("Rome-Zoe", zoe.getField("_routing").getValue());
        runner.destroy();
    }
}
