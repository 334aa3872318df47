/*
 * Implements the handler's client operations on the transport client. connect builds the client
 * and an empty bulk builder, the three enqueue methods add delete, index and update requests to
 * that builder, and executeBulkRequest sends them together. connect has to run before any enqueue
 * call, because until then the builder field is null.
 */
package oracle.goldengate.handler.elasticsearch2x;

import java.net.InetSocketAddress;
import java.util.Map;

import oracle.goldengate.handler.elasticsearch.util.ElasticSearch;
import oracle.goldengate.util.GGException;

import org.apache.commons.lang3.tuple.Pair;
import org.elasticsearch.action.bulk.BulkRequestBuilder;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.transport.InetSocketTransportAddress;

/**
 * The client for version 2.x: the 2.4 transport client.
 */
public class ElasticSearch2DOTX extends ElasticSearch {
    /**
     * Created in connect and released in close; every request builder comes from it.
     */
    private TransportClient client;
    /**
     * Holds the queued requests until executeBulkRequest. Only prepareBulk replaces it, so sending
     * a bulk does not by itself empty it.
     */
    private BulkRequestBuilder bulkRequest;

    @Override
    public void connect() {
        Settings.Builder settings = Settings.settingsBuilder();
        // Each client setting is copied as a string, so a non-string key or value would throw
        // ClassCastException.
        loadClientSettings().forEach((key, value) -> settings.put((String) key, (String) value));
        client = TransportClient.builder().settings(settings).build();
        for (Pair<String, Integer> address : serverAddressList) {
            client.addTransportAddress(new InetSocketTransportAddress(new InetSocketAddress(address.getLeft(), address.getRight())));
        }
        prepareBulk();
    }

    @Override
    public void enqueueDelete(String index, String indexType, String id, String routing) {
        bulkRequest.add(client.prepareDelete(index, indexType, id).setRouting(routing));
    }

    @Override
    public void enqueueInsert(String index, String indexType, String id, Map<String, Object> doc, String routing) {
        bulkRequest.add(client.prepareIndex(index, indexType, id).setSource(doc).setRouting(routing));
    }

    @Override
    public void enqueueUpdate(String index, String indexType, String id, Map<String, Object> doc, String routing) {
        // With isUpsert set, an update of a missing document indexes doc as a new document instead
        // of failing.
        bulkRequest.add(client.prepareUpdate(index, indexType, id).setDoc(doc).setDocAsUpsert(isUpsert).setRouting(routing));
    }

    /** Sends the queued bulk, if it holds any request; a failed item fails the whole commit. */
    @Override
    public void executeBulkRequest() {
        // An empty bulk is skipped rather than sent.
        if (bulkRequest.numberOfActions() > 0) {
            BulkResponse response = bulkRequest.get();
            if (response.hasFailures()) {
                throw new GGException(response.buildFailureMessage());
            }
        }
    }

    @Override
    public void prepareBulk() {
        bulkRequest = client.prepareBulk();
    }

    @Override
    public void close() {
        client.close();
    }
}
