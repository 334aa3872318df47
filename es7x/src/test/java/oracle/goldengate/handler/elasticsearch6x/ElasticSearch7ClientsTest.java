/*
 * Runs the handler through its runner against one embedded node started for the whole class, with
 * transport on 19300 and HTTP on 19200. Results are read back through the node's own client. Each
 * test writes to its own table, and so its own index, so tests sharing the node do not see each
 * other's documents. Besides the common one-transaction check over both clients, it covers
 * upserts, a client settings file, a routing template and a custom key class.
 */
package oracle.goldengate.handler.elasticsearch6x;

import static oracle.goldengate.handler.elasticsearch.ReplicationCheck.replicateOneTransaction;
import static oracle.goldengate.handler.elasticsearch.ReplicationCheck.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import oracle.goldengate.datasource.HandlerRunner;
import oracle.goldengate.datasource.OGGPrimaryKeyImpl;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.handler.elasticsearch.ReplicationCheck;
import oracle.goldengate.util.GGException;

import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.client.transport.NoNodeAvailableException;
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

    private static HandlerRunner runner(String properties) throws IOException {
        // Prefixes each runner's properties with the transport port as its server list.
        return ReplicationCheck.runner("gg.handler.es.serverAddressList=127.0.0.1:19300\n" + properties);
    }

    /** The document from the index of QASOURCE.TABLE, under the type TABLE. */
    private static GetResponse get(String table, String id) {
        // The index is qasource_ plus the lowercased table name, and the type is the table name,
        // as in the shared check.
        return node.client().prepareGet("qasource_" + table.toLowerCase(), table, id).get();
    }

    private static Map<String, Object> source(String table, String id) {
        GetResponse response = get(table, id);
        return response.isExists() ? response.getSourceAsMap() : null;
    }

    private static boolean indexExists(String index) {
        return node.client().admin().indices().prepareExists(index).get().isExists();
    }

    @Test
    public void replicatesOverTransport() throws Exception {
        replicateOneTransaction(runner(""), "TCUSTMER", ElasticSearch7ClientsTest::source, ElasticSearch7ClientsTest::indexExists);
    }

    @Test
    public void replicatesOverRest() throws Exception {
        // A later serverAddressList line names the HTTP port that the REST client talks to; the
        // header and node selector exercise the REST-only settings.
        replicateOneTransaction(runner("gg.handler.es.version=Rest7.x\n"
                + "gg.handler.es.serverAddressList=127.0.0.1:19200\n"
                + "gg.handler.es.requestHeaders=X-Source:handler-test\n"
                + "gg.handler.es.nodeSelector=SKIP_DEDICATED_MASTERS\n"), "TRESTCUST",
                ElasticSearch7ClientsTest::source, ElasticSearch7ClientsTest::indexExists);
    }

    @Test
    public void upsertRules() throws Exception {
        HandlerRunner cassandra = runner("");
        cassandra.replay(List.of(table("TCASS"), "dbtype CASSANDRA",
                "begin", "insert QASOURCE.TCASS CUST_CODE=ANN NAME=Ann CITY=Oslo", "commit",
                "begin", "insert QASOURCE.TCASS CUST_CODE=ANN CITY=Bergen", "update QASOURCE.TCASS CUST_CODE=BOB NAME=Bob", "commit"));
        // The expected documents show the second insert merging into ANN, keeping NAME while CITY
        // changes. The update of the absent BOB creates a document holding NAME only, and neither
        // source holds CUST_CODE.
        assertEquals(Map.of("NAME", "Ann", "CITY", "Bergen"), source("TCASS", "ANN"));
        assertEquals(Map.of("NAME", "Bob"), source("TCASS", "BOB"));
        cassandra.destroy();

        HandlerRunner noUpsert = runner("gg.handler.es.upsert=false\n");
        // With upsert=false, updating a document that was never indexed is expected to fail the
        // commit with a bulk failure mentioning document missing, and to leave no document behind.
        GGException e = assertThrows(GGException.class, () -> noUpsert.replay(List.of(table("TCASS"),
                "begin", "update QASOURCE.TCASS CUST_CODE=NOBODY NAME=Nobody", "commit")));
        assertTrue(e.getMessage(), e.getMessage().contains("document missing"));
        assertNull(source("TCASS", "NOBODY"));
        noUpsert.destroy();
    }

    @Test
    public void clientSettingsFileConfiguresTheClient() throws Exception {
        Path settings = Files.createTempFile("client", ".yml");
        // The settings file names a cluster other than the node's, so the transport client is
        // expected to find no usable node and the commit to throw NoNodeAvailableException.
        Files.writeString(settings, "cluster.name: another-cluster\n");
        HandlerRunner runner = runner("gg.handler.es.clientSettingsFile=" + settings + "\n");
        assertThrows(NoNodeAvailableException.class, () -> runner.replay(List.of(table("TOTHER"),
                "begin", "insert QASOURCE.TOTHER CUST_CODE=AMY", "commit")));
        runner.destroy();
    }

    /** A key class of the test's own. */
    public static class PrefixedKey extends OGGPrimaryKeyImpl {
        /**
         * Passes _ to the parent constructor; getKey prefixes each key it builds with customer-.
         */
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
        // For CITY=Rome and NAME=Zoe the template expands to Rome-Zoe, which must come back as the
        // document's _routing, while the key class turns id ZOE into customer-ZOE.
        HandlerRunner runner = runner("gg.handler.es.routingKeyMappingTemplate=${CITY}-${NAME}\n"
                + "gg.handler.es.OGGPrimaryKeyClass=" + PrefixedKey.class.getName() + "\n");
        runner.replay(List.of(table("TROUTED"), "begin", "insert QASOURCE.TROUTED CUST_CODE=ZOE NAME=Zoe CITY=Rome", "commit"));
        assertEquals("Rome-Zoe", get("TROUTED", "customer-ZOE").getField("_routing").getValue());
        runner.destroy();
    }
}
