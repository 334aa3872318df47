/*
 * Implements the handler's client operations over HTTP with the high-level REST client. connect
 * turns the server list, headers, node selector, timeouts, credentials, proxy, IO threads and
 * optional trust store into one client. The enqueue methods add plain request objects to a
 * BulkRequest, and executeBulkRequest sends it in one call. Because requests are built without the
 * client, only the BulkRequest from prepareBulk must exist before enqueuing, and connect creates
 * it last.
 */
package oracle.goldengate.handler.elasticsearchrest;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.SSLContext;

import oracle.goldengate.handler.elasticsearch.util.ElasticSearch;
import oracle.goldengate.util.ConfigException;
import oracle.goldengate.util.GGException;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.nio.reactor.IOReactorConfig;
import org.apache.http.message.BasicHeader;
import org.apache.http.ssl.SSLContexts;
import org.elasticsearch.ElasticsearchException;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.client.NodeSelector;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;

/**
 * The client for version Rest7.x: the 7.17 REST high-level client, the only reader of the HTTP
 * settings (authentication, proxy, trust store, headers, timeouts, IO threads, node selector).
 */
public class ElasticSearchRest extends ElasticSearch {
    /**
     * Built once in connect; the bulk is sent through it and close releases it.
     */
    private RestHighLevelClient client;
    private BulkRequest bulkRequest;

    @Override
    public void connect() {
        // Setting a trust store is what switches every host to https; without one, the hosts are
        // contacted over plain http.
        SSLContext sslContext = trustStore == null ? null : trustStoreContext();
        String scheme = sslContext == null ? "http" : "https";
        RestClientBuilder builder = RestClient.builder(serverAddressList.stream()
                .map(address -> new HttpHost(address.getLeft(), address.getRight(), scheme)).toArray(HttpHost[]::new));
        builder.setDefaultHeaders(reqHeaderList.stream()
                .map(header -> new BasicHeader(header.getLeft(), header.getRight())).toArray(Header[]::new));
        // Compared ignoring case, so skip_dedicated_masters also works; any other value, null
        // included, selects any node.
        builder.setNodeSelector("SKIP_DEDICATED_MASTERS".equalsIgnoreCase(nodeSelector)
                ? NodeSelector.SKIP_DEDICATED_MASTERS : NodeSelector.ANY);
        // A value of 0 keeps the client's default.
        builder.setRequestConfigCallback(config -> {
            // Negative values are treated like 0.
            if (maxConnectTimeout > 0) {
                config.setConnectTimeout(maxConnectTimeout);
            }
            if (maxSocketTimeout > 0) {
                config.setSocketTimeout(maxSocketTimeout);
            }
            return config;
        });
        builder.setHttpClientConfigCallback(http -> {
            // A credentials provider is installed even when it stays empty.
            BasicCredentialsProvider credentials = new BasicCredentialsProvider();
            // Unlike the node selector, the auth type must be exactly basic in lower case; these
            // credentials apply to any host and port.
            if ("basic".equals(authType)) {
                credentials.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(basicAuthUsername, basicAuthPassword));
            }
            if (proxyServer != null) {
                http.setProxy(new HttpHost(proxyServer, proxyPort, proxyProtocol));
                if (proxyUsername != null) {
                    // Proxy credentials are scoped to the proxy's host and port rather than to any
                    // host.
                    credentials.setCredentials(new AuthScope(proxyServer, proxyPort),
                            new UsernamePasswordCredentials(proxyUsername, proxyPassword));
                }
            }
            http.setDefaultCredentialsProvider(credentials);
            if (ioThreadCount > 0) {
                http.setDefaultIOReactorConfig(IOReactorConfig.custom().setIoThreadCount(ioThreadCount).build());
            }
            // The trust-store context replaces the client's default SSL setup only when a trust
            // store was given.
            return sslContext == null ? http : http.setSSLContext(sslContext);
        });
        client = new RestHighLevelClient(builder);
        prepareBulk();
    }

    /** An SSL context that trusts the certificates of the configured trust store. */
    private SSLContext trustStoreContext() {
        // Try-with-resources closes the stream whether loading succeeds or not.
        try (InputStream in = Files.newInputStream(Paths.get(trustStore))) {
            KeyStore store = KeyStore.getInstance(trustStoreType);
            store.load(in, trustStorePassword.toCharArray());
            // A null trust strategy keeps the normal certificate-chain checks, with the store's
            // certificates as the trusted roots.
            return SSLContexts.custom().loadTrustMaterial(store, null).build();
        } catch (IOException | GeneralSecurityException e) {
            // Any read or key-store error becomes a ConfigException naming the path, with the
            // cause's text appended.
            throw new ConfigException("Unable to load the trust store " + trustStore + ": " + e);
        }
    }

    @Override
    public void enqueueDelete(String index, String indexType, String id, String routing) {
        bulkRequest.add(new DeleteRequest(index, indexType, id).routing(routing));
    }

    @Override
    public void enqueueInsert(String index, String indexType, String id, Map<String, Object> doc, String routing) {
        bulkRequest.add(new IndexRequest(index, indexType, id).source(doc).routing(routing));
    }

    @Override
    public void enqueueUpdate(String index, String indexType, String id, Map<String, Object> doc, String routing) {
        // docAsUpsert(isUpsert) makes a missing document be created from doc when upserts are on.
        bulkRequest.add(new UpdateRequest(index, indexType, id).doc(doc).docAsUpsert(isUpsert).routing(routing));
    }

    /** Sends the queued bulk, if it holds any request; a failed item fails the whole commit. */
    @Override
    public void executeBulkRequest() {
        // An empty bulk is not sent at all.
        if (bulkRequest.numberOfActions() > 0) {
            BulkResponse response;
            try {
                response = client.bulk(bulkRequest, RequestOptions.DEFAULT);
            } catch (IOException | ElasticsearchException e) {
                // An answer that is no Elasticsearch error, such as a proxy's 401, is the cause.
                throw new GGException(e.getMessage() + (e.getCause() == null ? "" : ": " + e.getCause().getMessage()));
            }
            // Per-item failures arrive in a normal response, so they are checked apart from the
            // exceptions above.
            if (response.hasFailures()) {
                throw new GGException(response.buildFailureMessage());
            }
        }
    }

    @Override
    public void prepareBulk() {
        // A new BulkRequest is the only way the queue is emptied.
        bulkRequest = new BulkRequest();
    }

    @Override
    public void close() {
        try {
            client.close();
        } catch (IOException e) {
            // Keeps only the message of the IOException raised while closing.
            throw new GGException(e.getMessage());
        }
    }
}
