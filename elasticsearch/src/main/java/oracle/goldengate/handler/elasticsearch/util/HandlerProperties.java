/*
 * Holds the handler's configuration with its defaults and turns the string forms of some settings
 * into structured values. Server addresses and request headers are parsed into pair lists, auth
 * type and proxy protocol are lower-cased, and the routing template is parsed lazily into a
 * mapper. ElasticSearch.initialize copies these values into the client. The version string, whose
 * default "7.x" selects the 6.x implementation in ElasticSearchFactory, picks which client is
 * created.
 */
package oracle.goldengate.handler.elasticsearch.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import oracle.goldengate.datasource.OGGPrimaryKey;
import oracle.goldengate.datasource.OGGPrimaryKeyImpl;
import oracle.goldengate.datasource.mapping.TemplateNameMapper;
import oracle.goldengate.util.Util;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HandlerProperties {
  /** Logger for HandlerProperties */
  private final static Logger logger =
    LoggerFactory.getLogger(HandlerProperties.class);

  private String version = "7.x";
  private OperationFactory operationFactory = null;
  private ElasticSearch elasticSearch;
  private String routingTemplate = null;
  private TemplateNameMapper routingFieldMapper = null;
  private String clientSettingsFile = "client.properties";
  private boolean numberAsString = false;
  private String catalogDelimiter = "_";
  /**
   * Starts with a single default entry added by the constructor. setServerAddressList replaces it
   * rather than appending.
   */
  private List<Pair<String,Integer>> serverAddressList = new ArrayList<Pair<String,Integer>>();
  private boolean upsert = true;

  private String authType = "none";
  private String  proxyServer = null;
  /**
   * Null means no proxy port was set; the int setter can assign a value but cannot reset it to
   * null.
   */
  private Integer proxyPort = null;
  private String proxyProtocol = "http";
  private String  proxyUsername = null;
  private String  proxyPassword =  null;

  private String  basicAuthUsername =  null;
  private String  basicAuthPassword =  null;

  private String trustStore = null;
  private String trustStorePassword = "";
  private String trustStoreType = "jks";
  private List<Pair<String, String>> requestHeaderList = new ArrayList<Pair<String, String>>();
  private int maxConnectTimeout = 0;
  private int maxSocketTimeout = 60000; // socket read timeout, default = 60s
  private int ioThreadCount = 0;
  private String nodeSelector = "ANY";

  /**
   * The OGG primary key implementation
   */
  private OGGPrimaryKey oggPrimaryKey = new OGGPrimaryKeyImpl("_");

  /**
   * override default OGG primary key
   */
  public void setOGGPrimaryKeyClass(String className){
    logger.debug("OGG Primary key is generated using the class[{}]", className);
    oggPrimaryKey = (OGGPrimaryKey)Util.newInstance(className);
  }

  public OGGPrimaryKey getOggPrimaryKey(){
    return this.oggPrimaryKey;
  }

  public HandlerProperties() {
    serverAddressList.add(Pair.of("localhost",9300));
  }

  public OperationFactory getOperationFactory() {
    return operationFactory;
  }

  public void setOperationFactory(OperationFactory operationFactory) {
    this.operationFactory = operationFactory;
  }

  public void setElasticSearch(ElasticSearch elasticSearch) {
    this.elasticSearch = elasticSearch;
  }

  public ElasticSearch getElasticSearch() {
    return elasticSearch;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public String getRoutingTemplate() {
    return routingTemplate;
  }

  public void setRoutingTemplate(String routingTemplate) {
    this.routingTemplate = routingTemplate;
  }

  /**
   * Builds the mapper on first use. It returns null when no routing template was set.
   */
  public TemplateNameMapper getRoutingFieldMapper() {
    initializeRoutingMapper();
    return routingFieldMapper;
  }

  public void initializeRoutingMapper() {
    // The mapper is built once. Changing routingTemplate after it exists does not rebuild it.
    if (routingFieldMapper == null && routingTemplate != null) {
      routingFieldMapper = new TemplateNameMapper();
      routingFieldMapper.parseTemplate(routingTemplate);
    }
  }

  public String getCatalogDelimiter() {
    return catalogDelimiter;
  }

  public void setCatalogDelimiter(String catalogDelimiter) {
    this.catalogDelimiter = catalogDelimiter;
  }

  public String getClientSettingsFile() {
    return clientSettingsFile;
  }

  public void setClientSettingsFile(String clientSettingsFile) {
    this.clientSettingsFile = clientSettingsFile;
  }

  public List<Pair<String,Integer>> getServerAddressList() {
    return serverAddressList;
  }

  // server addresses are in format server1:port1,server2:port2,...
  // server and port are separated by colon and pairs are separated by comma
  public void setServerAddressList(String serverAddresses){
    serverAddressList.clear();
    StringTokenizer st = new StringTokenizer(serverAddresses, ",");
    StringTokenizer serverAddressSt;
    String address;
    int port;
    while (st.hasMoreTokens()) {
      serverAddressSt = new StringTokenizer(st.nextToken(), ":");
      if (serverAddressSt.hasMoreTokens()) {
        address = serverAddressSt.nextToken();
        if (serverAddressSt.hasMoreTokens()) {
          port = Integer.parseInt(serverAddressSt.nextToken());
          serverAddressList.add(Pair.of(address,port));
        }
      }
    }
  }

  public boolean isNumberAsString() {
    return numberAsString;
  }

  public void setNumberAsString(boolean numberAsString) {
    this.numberAsString = numberAsString;
  }

  public boolean isUpsert() {
    return upsert;
  }

  public void setUpsert(boolean upsert) {
    this.upsert = upsert;
  }

  public void setBasicAuthUsername(String username){
    basicAuthUsername = username;
  }
  public String getBasicAuthUsername(){
    return basicAuthUsername;
  }

  public void setBasicAuthPassword(String password){
    basicAuthPassword = password;
  }

  public String getBasicAuthPassword(){
    return basicAuthPassword;
  }

  public void setProxyServer(String proxyServer){
    this.proxyServer = proxyServer;
  }

  public void setProxyPort(int proxyPort){
    this.proxyPort = proxyPort;
  }

  public void setProxyProtocol(String proxyProtocol){
    // Stored lower-cased, so "HTTPS" is kept as "https".
    this.proxyProtocol = proxyProtocol.toLowerCase();
  }

  public void setProxyUsername(String proxyUsername){
    this.proxyUsername = proxyUsername;
  }

  public void setProxyPassword(String proxyPassword){
    this.proxyPassword =  proxyPassword;
  }

  public String getProxyServer(){
    return proxyServer;
  }

  public Integer getProxyPort(){
    return proxyPort;
  }
  public String getProxyProtocol() {
    return proxyProtocol;
  }

  public String getProxyUsername(){
    return proxyUsername;
  }

  public String getProxyPassword(){
    return proxyPassword;
  }

  public void setTrustStore(String trustStore){
    this.trustStore =  trustStore;
  }

  public String getTrustStore() { return trustStore; }

  public void setTrustStorePassword(String pw){
    this.trustStorePassword =  pw;
  }

  public void setTrustStoreType(String trustStoreType){
    this.trustStoreType =  trustStoreType;
  }

  public String getTrustStoreType() { return trustStoreType; }

  public String getTrustStorePassword() { return this.trustStorePassword; }

  /**
   * Only tokens that split into exactly two parts are kept, and neither part is trimmed. For
   * example, "A:1,B:2" gives two headers, "X:a:b" splits into three parts and is dropped, and "X:"
   * splits into one part, since split drops trailing empty strings, and is dropped too.
   */
  public void setRequestHeaderList(String headers) {
    requestHeaderList.clear();

    StringTokenizer st = new StringTokenizer(headers, ",");
    while (st.hasMoreTokens()) {
      String[] header = st.nextToken().split(":");

      if (header.length == 2) {
        requestHeaderList.add(Pair.of(header[0], header[1]));
      }
    }
  }

  public List<Pair<String, String>> getRequestHeaderList() {
    return requestHeaderList;
  }

  public void setMaxConnectTimeout(int maxTimeout) {
    this.maxConnectTimeout = maxTimeout;
  }

  public int getMaxConnectTimeout() { return this.maxConnectTimeout; }

  public void setMaxSocketTimeout(int  maxTimeout) {
    this.maxSocketTimeout = maxTimeout;
  }

  public int getMaxSocketTimeout() { return this.maxSocketTimeout; }

  public void setIOThreadCount(int count) {
    this.ioThreadCount = count;
  }

  public int getIOThreadCount() { return this.ioThreadCount; }

  /**
   * Stored lower-cased like the proxy protocol, so "Basic" becomes "basic".
   */
  public void setAuthType(String authType) { this.authType = authType.toLowerCase(); }

  public String getAuthType() { return this.authType; }

  public void setNodeSelector(String nodeSelector) { this.nodeSelector = nodeSelector; }

  public String getNodeSelector() { return this.nodeSelector; }

}
