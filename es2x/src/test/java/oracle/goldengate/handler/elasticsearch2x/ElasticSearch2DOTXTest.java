/*
 * Runs the shared one-transaction check against an embedded node, reading documents and index
 * existence through the node's own client.
 */
package oracle.goldengate.handler.elasticsearch2x;

import static oracle.goldengate.handler.elasticsearch.ReplicationCheck.replicateOneTransaction;
import static oracle.goldengate.handler.elasticsearch.ReplicationCheck.runner;

import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.node.Node;
import org.junit.Test;

/** The 2.4 transport client, driven as the host drives the handler, against a real 2.4 node. */
public class ElasticSearch2DOTXTest {

    @Test
    public void replicatesOneTransaction() throws Exception {
        // Transport runs on port 19302 with HTTP off; the same port is given in the runner's
        // serverAddressList.
        Node node = EmbeddedNode.start(19302, 0);
        try {
            replicateOneTransaction(runner("gg.handler.es.version=2.x\ngg.handler.es.serverAddressList=127.0.0.1:19302\n"), "TCUSTMER",
                    (table, id) -> {
                        GetResponse response = node.client().prepareGet("qasource_" + table.toLowerCase(), table, id).get();
                        // A missing document yields null, which the check expects for deleted and
                        // re-keyed rows.
                        return response.isExists() ? response.getSourceAsMap() : null;
                    },
                    index -> node.client().admin().indices().prepareExists(index).get().isExists());
        } finally {
            // Closed in finally so a failed assertion still stops the node.
            node.close();
        }
    }
}
