package oracle.goldengate.handler.elasticsearch;

import oracle.goldengate.datasource.AbstractHandler;
import oracle.goldengate.datasource.DsConfiguration;
import oracle.goldengate.datasource.DsEvent;
import oracle.goldengate.datasource.DsOperation;
import oracle.goldengate.datasource.DsTransaction;
import oracle.goldengate.datasource.GGDataSource;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.meta.DsMetaData;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.handler.elasticsearch.operations.OperationHandler;
import oracle.goldengate.handler.elasticsearch.util.ElasticSearch;
import oracle.goldengate.handler.elasticsearch.util.ElasticSearchFactory;
import oracle.goldengate.handler.elasticsearch.util.HandlerProperties;
import oracle.goldengate.handler.elasticsearch.util.OperationFactory;
import oracle.goldengate.util.ConfigException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler that turns each captured operation into an entry in a queued Elasticsearch bulk request,
 * and sends the whole batch at transaction commit. The setters only store values in
 * handlerProperties; init reads them when it builds the client, so they must be called before
 * init.
 */
public class ElasticSearchHandler extends AbstractHandler {
    private static final Logger logger = LoggerFactory.getLogger(ElasticSearchHandler.class);

    private HandlerProperties handlerProperties = null;
    private ElasticSearch elasticSearch;

    /**
     * Ensures the source database type is read once per handler; isCassandraSource then applies to
     * every later operation.
     */
    private boolean isSourceDBTypeSet = false;
    private boolean isCassandraSource = false;

    public ElasticSearchHandler() {
        handlerProperties = new HandlerProperties();
    }

    /**
     * This method is called after the handler properties have been initialized.
     * Establish connections etc in this method.  This is called before the first call is made to transactionBegin, operationAdded etc.
     *
     * @param config The configuration for this handler
     * @param dm     Access to the metadata for this handler
     */
    @Override
    public void init(DsConfiguration config, DsMetaData dm) {
        // The connection is made first, so the client is already set on handlerProperties before
        // the operation factory and routing mapper are built. A load failure ends init with a
        // ConfigException.
        super.init(config, dm);
        establishConnection();
        OperationFactory operationFactory = new OperationFactory(handlerProperties);
        handlerProperties.setOperationFactory(operationFactory);

        // The routing mapper is consulted only when a routing template was configured (see
        // getRoutingFieldValue).
        handlerProperties.initializeRoutingMapper();

        // Assume its OP mode for now.
        setMode("op");

    }

    /**
     * Process a transaction begin.
     *
     * @param e    The event
     * @param tx   The transaction that is beginning.
     * @return Normally OK or EVILFAIL.  ABEND is handled for you.
     */
    @Override
    public GGDataSource.Status transactionBegin(DsEvent e, DsTransaction tx) {
        return super.transactionBegin(e, tx);
    }

    @Override
    public GGDataSource.Status operationAdded(DsEvent dsEvent, DsTransaction tx, DsOperation dsOperation) {

        // The status from the superclass is kept unless formatting or enqueuing throws, in which
        // case it becomes ABEND.
        GGDataSource.Status status = super.operationAdded(dsEvent, tx, dsOperation);

        Op op = new Op(dsOperation, getMetaData().getTableMetaData(dsOperation.getTableName()), getConfig());

        TableMetaData tableMetaData = getMetaData().getTableMetaData(op.getTableName());

        // We assume that for Elasticsearch, all source operations will originate from the same database type.
        // Set this as an instance variable during the first call to op_added.
        // The information is in the GGFileHeader, which is the first operation.
        if (!isSourceDBTypeSet) {
            isSourceDBTypeSet = true;
            String dbType = dsOperation.getEnv("GGFILEHEADER", "DBTYPE");
            if (dbType != null && dbType.equals("CASSANDRA")) {
                isCassandraSource = true;
                logger.info("The source database type in the trail is CASSANDRA. The INSERT operations in the trail will be converted to UPDATE operations on Elasticsearch. The UPDATE operations on target will also have upsert property set to true.");
                // Upsert is switched on directly on the client, on top of whatever the upsert
                // property was set to.
                elasticSearch.setUpsert(true);

            }
            logger.debug("Database type [{}]", dbType);
        }

        DsOperation.OpType opType = dsOperation.getOperationType();
        // For Cassandra source, INSERT operations are converted to updates for upsert.
        if (isCassandraSource && opType.isInsert()) {
            opType = DsOperation.OpType.DO_UPDATE;
        }
        try {
            // Any exception from handler lookup or processing is logged and turned into ABEND
            // rather than propagated.
            OperationHandler operationHandler = handlerProperties.getOperationFactory().getInstance(opType);
            operationHandler.process(tableMetaData, op);
        } catch (Exception e) {
            logger.error("Unable to format operation.", e);
            status = GGDataSource.Status.ABEND;
        }

        return status;
    }

    /**
     * Process a transaction commit and flush the queued bulk request.
     *
     * @param e  The event
     * @param tx The transaction thats committing
     * @return Normally OK or EVILFAIL.  ABEND is handled for you.
     */
    @Override
    public GGDataSource.Status transactionCommit(DsEvent e, DsTransaction tx) {
        // The superclass result is discarded; the status returned is the one from flush.
        super.transactionCommit(e, tx);
        return flush();
    }

    /**
     * This is called by the framework when it needs to report status.
     *
     * @return The status message.
     */
    public String reportStatus() {
        // Always empty; this handler reports no status text.
        return "";
    }

    @Override
    public GGDataSource.Status metaDataChanged(DsEvent e, DsMetaData meta) {
        return super.metaDataChanged(e, meta);
    }

    /**
     * Called when the process is dying.
     */
    @Override
    public void destroy() {
        super.destroy();

        elasticSearch.close();
    }

    /**
     * Loads the client for the configured version and connects to Elasticsearch.
     */
    private void establishConnection() {
        // A null from the factory means no client exists for the configured version. Reflection
        // failures are also wrapped in ConfigException.
        try {
            elasticSearch = new ElasticSearchFactory().getInstance(handlerProperties.getVersion());
            if (elasticSearch == null) {
                throw new ConfigException("Unable to load driver class for version: " + handlerProperties.getVersion());
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            throw new ConfigException("Unable to load driver class." + e);
        }
        // The client is stored before initialize is called, because initialize receives
        // handlerProperties and the operation handlers reach the client only through it.
        handlerProperties.setElasticSearch(elasticSearch);
        elasticSearch.initialize(handlerProperties);
        elasticSearch.connect();

    }

    /**
     * Always returns OK. The queued bulk request is sent first and a new one prepared afterwards;
     * reversing the order would drop the entries queued by this transaction.
     */
    private GGDataSource.Status flush() {
        elasticSearch.executeBulkRequest();
        elasticSearch.prepareBulk();

        return GGDataSource.Status.OK;
    }

    /**
     * The bulkWrite property is no longer supported; bulk write is always used.
     *
     * @param bulkWrite Ignored, setting it always fails
     */
    @Deprecated
    public void setBulkWrite(boolean bulkWrite) {
        // Always throws, so any configuration that sets bulkWrite fails at startup.
        String errMsg = "The configuration property gg.handler.name.bulkWrite is no longer supported. Bulk Write is the only supported mode.";
        logger.error(errMsg);
        throw new ConfigException(errMsg);
    }

    /**
     * While no template is set, getRoutingFieldValue returns null and requests carry no routing
     * value.
     */
    public void setRoutingKeyMappingTemplate(String routingTemplate) {
        handlerProperties.setRoutingTemplate(routingTemplate);
    }

    /**
     * Sets the version to the given string.
     *
     * @param version The ElasticSearch version to use.
     */
    public void setVersion(String version) {
        handlerProperties.setVersion(version);
    }

    /**
     * Sets the client settings filename to the given string.
     *
     * @param clientSettingsFile The ElasticSearch client settings yml
     */
    public void setClientSettingsFile(String clientSettingsFile) {
        handlerProperties.setClientSettingsFile(clientSettingsFile);
    }

    public void setServerAddressList(String serverAddresses) {
        handlerProperties.setServerAddressList(serverAddresses);
    }


    /**
     * Indicate whether numbers are written to Elasticsearch as Strings (true) vs native types (false)
     *
     * @param numberAsString Whether numbers are written to Elasticsearch as Strings.
     */
    public void setNumberAsString(boolean numberAsString) {
        handlerProperties.setNumberAsString(numberAsString);
    }

    /**
     * Used to set the class used to map the source database primary key to an ElasticSearch _id.
     *
     * @param className The name of the primary key class
     */
    public void setOGGPrimaryKeyClass(String className) {
        handlerProperties.setOGGPrimaryKeyClass(className);
    }

    /**
     * Indicates whether update requests are sent as upserts.
     *
     * @param upsert Whether to upsert
     */
    public void setUpsert(boolean upsert) {
        // This stores the configured value only; a Cassandra source turns upsert on regardless.
        handlerProperties.setUpsert(upsert);
    }

    /**
     * Set the authorization type used by the client to authenticate with Elasticsearch.
     *
     * @param authType The authorization type used by the client to authenticate to Elasticsearch
     */
    public void setAuthType(String authType) {
        handlerProperties.setAuthType(authType);
    }

    /**
     * Sets the proxy server to the given string.
     *
     * @param proxyServer The proxy server's name or IP address
     */
    public void setProxyServer(String proxyServer) {
        handlerProperties.setProxyServer(proxyServer);
    }

    /**
     * Sets the proxy server's port to the given integer
     *
     * @param proxyPort The proxy server's port
     */
    public void setProxyPort(int proxyPort) {
        handlerProperties.setProxyPort(proxyPort);
    }

    /**
     * Sets the protocol type used by a proxy server to the given string.
     *
     * @param proxyProtocol The protocol type used by the proxy server
     */
    public void setProxyProtocol(String proxyProtocol) {
        handlerProperties.setProxyProtocol(proxyProtocol);
    }

    /**
     * Sets the proxy server's username to the given string
     *
     * @param proxyUsername The proxy server's username
     */
    public void setProxyUsername(String proxyUsername) {
        handlerProperties.setProxyUsername(proxyUsername);
    }

    /**
     * Sets the proxy server's password to the given string
     *
     * @param proxyPassword The proxy server's password
     */
    public void setProxyPassword(String proxyPassword) {
        handlerProperties.setProxyPassword(proxyPassword);
    }

    /**
     * Sets the username for basic authentication.
     *
     * @param username The username to authenticate on the elasticsearch server
     */
    public void setBasicAuthUsername(String username) {
        handlerProperties.setBasicAuthUsername(username);
    }

    /**
     * Sets the password for basic authentication.
     *
     * @param password The password to authenticate on the elasticsearch server
     */
    public void setBasicAuthPassword(String password) {
        handlerProperties.setBasicAuthPassword(password);
    }

    /**
     * Sets the trust store file to the given string.
     *
     * @param keyStore The key store (truststore) to use to TLS communications with the elasticsearch server
     */
    public void setTrustStore(String keyStore) {
        handlerProperties.setTrustStore(keyStore);
    }

    /**
     * Sets the trust store password to the given string.
     *
     * @param pw The password used to access the key store (truststore)
     */
    public void setTrustStorePassword(String pw) {
        handlerProperties.setTrustStorePassword(pw);
    }

    public void setTrustStoreType(String trustStoreType) {
        handlerProperties.setTrustStoreType(trustStoreType);
    }

    /**
     * Set the request headers.
     */
    public void setRequestHeaders(String headers) {
        handlerProperties.setRequestHeaderList(headers);
    }

    /**
     * The connection timeout of the client in milliseconds when making a call to ElasticSearch.
     *
     * @param maxConnectTimeout in milliseconds
     */
    public void setMaxConnectTimeout(int maxConnectTimeout) {
        handlerProperties.setMaxConnectTimeout(maxConnectTimeout);
    }


    /**
     * Set socket timeout of the client in milliseconds when making a call to ElasticSearch.
     *
     * @param maxSocketTimeout in milliseconds
     */
    public void setMaxSocketTimeout(int maxSocketTimeout) {
        handlerProperties.setMaxSocketTimeout(maxSocketTimeout);
    }

    /**
     * @param threadCount The count to use for the IO reactor to use when making calls to elasticsearch.
     */
    public void setIoThreadCount(int threadCount) {
        handlerProperties.setIOThreadCount(threadCount);
    }

    /**
     * Set the nodeSelector.
     */
    public void setNodeSelector(String nodeSelector) {
        handlerProperties.setNodeSelector(nodeSelector);
    }

    /**
     * Sets the delimiter that is used in ES Index names when addressing catalog and scheme names
     * @param catalogDelimiter The string that is used as delimiter
     */
    public void setCatalogDelimiter(String catalogDelimiter) {
        // IndexBuilder places this string between catalog, schema and table names when it builds
        // index names.
        handlerProperties.setCatalogDelimiter(catalogDelimiter);
    }
}
