/*
 * Maps replicated column values to the Java objects stored in Elasticsearch documents, and holds
 * the connection settings shared by version-specific client subclasses. initialize copies settings
 * from a HandlerProperties. The subclass then supplies connect, the enqueue methods for inserts,
 * updates and deletes, and bulk preparation, execution and close. getMappedElasticSearchObject
 * picks the value type from the column's GoldenGate data type and subtype. The isNumberAsString
 * flag keeps numbers as text, and date-time columns are formatted with an ISO formatter chosen by
 * the parsed temporal's type.
 */
package oracle.goldengate.handler.elasticsearch.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetTime;
import java.time.Year;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.Temporal;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.goldengate.datasource.meta.DsType;
import oracle.goldengate.util.ConfigException;
import oracle.goldengate.util.DateTimeHelper;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ElasticSearch {

    private final static Logger logger = LoggerFactory.getLogger(ElasticSearch.class);

    /**
     * Each pair is a host and port. The list object is the one HandlerProperties holds, not a
     * copy.
     */
    protected List<Pair<String, Integer>> serverAddressList;
    protected String clientSettingsFile = "";
    /**
     * When true, every numeric branch of getMappedElasticSearchObject returns the original text
     * instead of parsing it.
     */
    protected boolean isNumberAsString = false;
    protected boolean isUpsert = true;

    protected String authType;
    protected String  proxyServer;
    protected Integer proxyPort;
    protected String  proxyProtocol;
    protected String  proxyUsername;
    protected String  proxyPassword;
    protected String  basicAuthUsername;
    protected String  basicAuthPassword;
    protected String  trustStore;
    protected String  trustStorePassword;
    protected String  trustStoreType;
    protected List<Pair<String, String>> reqHeaderList;
    protected int     maxConnectTimeout;
    protected int     maxSocketTimeout;
    protected int     ioThreadCount;
    protected String  nodeSelector;

    /**
     * Must run before connect, because the fields start null or zero until it copies them. Scalars
     * are copied once, so later setter calls on the HandlerProperties are not seen here. The two
     * lists are the same objects the properties hold, so a later setServerAddressList or
     * setRequestHeaderList on them, which clears and refills in place, is visible.
     */
    public void initialize(final HandlerProperties handlerProperties){
        this.serverAddressList = handlerProperties.getServerAddressList();
        this.clientSettingsFile = handlerProperties.getClientSettingsFile();
        this.isNumberAsString = handlerProperties.isNumberAsString();
        this.isUpsert = handlerProperties.isUpsert();

        this.authType = handlerProperties.getAuthType();
        this.basicAuthUsername = handlerProperties.getBasicAuthUsername();
        this.basicAuthPassword = handlerProperties.getBasicAuthPassword();
        this.proxyServer = handlerProperties.getProxyServer();
        this.proxyPort = handlerProperties.getProxyPort();
        this.proxyProtocol = handlerProperties.getProxyProtocol();
        this.proxyUsername = handlerProperties.getProxyUsername();
        this.proxyPassword = handlerProperties.getProxyPassword();
        this.trustStore = handlerProperties.getTrustStore();
        this.trustStorePassword = handlerProperties.getTrustStorePassword();
        this.trustStoreType = handlerProperties.getTrustStoreType();
        this.reqHeaderList = handlerProperties.getRequestHeaderList();
        this.maxConnectTimeout = handlerProperties.getMaxConnectTimeout();
        this.maxSocketTimeout = handlerProperties.getMaxSocketTimeout();
        this.ioThreadCount = handlerProperties.getIOThreadCount();
        this.nodeSelector = handlerProperties.getNodeSelector();
    }

    public abstract void connect();

    /**
     * The client settings for connect(), read from clientSettingsFile as "key: value" or
     * "key=value" lines: a file path, else a classpath resource; a file in neither place gives none.
     */
    protected Properties loadClientSettings() {
        Properties settings = new Properties();
        Path path = Paths.get(clientSettingsFile);
        // The class loader is the one of the runtime subclass, so the resource is looked up on
        // that subclass's classpath. A file path on disk takes precedence over a resource of the
        // same name.
        try (InputStream in = Files.isRegularFile(path) ? Files.newInputStream(path)
                : getClass().getClassLoader().getResourceAsStream(clientSettingsFile)) {
            // getResourceAsStream gives null when the resource is absent. try-with-resources skips
            // close for a null resource, so an absent file simply yields empty Properties.
            if (in != null) {
                settings.load(in);
            }
        } catch (IOException e) {
            throw new ConfigException("Unable to read the client settings file " + clientSettingsFile + ": " + e);
        }
        return settings;
    }

    public abstract void enqueueDelete(String index, String indexType, String id, final String routing);

    public abstract void enqueueInsert(String index, String indexType, String id, Map<String, Object> doc, final String routing);

    public abstract void enqueueUpdate(String index, String indexType, String id, Map<String, Object> doc, final String routing);

    public abstract void executeBulkRequest();

    public abstract void prepareBulk();

    public abstract void close();

    /**
     * Returns byte[] for binary character columns, Double, Integer or Long for numeric columns
     * unless isNumberAsString is set, and an ISO-formatted String for date-time columns. Any other
     * type keeps the text. For example, GG_32BIT_S "42" gives Integer 42, and GG_64BIT_S "1234"
     * with scale 0 gives Long 1234.
     */
    public Object getMappedElasticSearchObject(String val, byte[] binaryVal, DsType meta) {
        Object ret;
        switch(meta.getGGDataType()){
            // char
            case GG_ASCII_F:
            case GG_ASCII_F_UP:
            case GG_ASCII_V:
            case GG_ASCII_V_UP:
                // The binary subtype is checked first, so such a column returns binaryVal and
                // ignores val even when other subtype checks would match.
                if (meta.getGGDataSubType() == DsType.GGSubType.GG_SUBTYPE_BINARY) {
                    ret = binaryVal;
                } else {
                    if ((meta.getGGDataSubType() == DsType.GGSubType.GG_SUBTYPE_FLOAT) ||
                        (meta.getGGDataSubType() == DsType.GGSubType.GG_SUBTYPE_FIXED_PREC)) {
                        if (isNumberAsString){
                            ret = val;
                        } else {
                            ret = Double.parseDouble(val);
                        }
                    } else {
                        ret = val;
                    }
                }

                break;
            case GG_DOUBLE_F:
            case GG_DOUBLE_V:
            case GG_REAL:
            case GG_DOUBLE:
            case GG_IEEE_REAL:
            case GG_IEEE_DOUBLE:
            case GG_DEC_U: /* ASCII Unpacked Decimal */
            case GG_DEC_LSS: /* Leading Separate Sign Numeric */
            case GG_DEC_LSE: /* Leading Separate Sign Numeric Explicit Decimal */
            case GG_DEC_TSS: /* Trailing Separate Sign Numeric */
            case GG_DEC_TSE: /* Trailing Separate Sign Numeric Explicit Decimal */
            case GG_DEC_PACKED: /* Packed Decimal */
                if (isNumberAsString) {
                    ret = val;
                } else {
                    ret = Double.parseDouble(val);
                }
                break;
            case GG_16BIT_S:
            case GG_16BIT_U:
            case GG_32BIT_S:
            case GG_32BIT_U:
                if (isNumberAsString) {
                    ret = val;
                } else if (meta.getGGDataType() == DsType.GGType.GG_32BIT_U) {
                    // unsigned 32-bit values may exceed int, so they are mapped to long
                    ret = Long.parseLong(val);
                } else {
                    ret = Integer.parseInt(val);
                }
                break;
            case GG_64BIT_S:
                if (isNumberAsString) {
                    ret = val;
                } else {
                    // A positive scale means the 64-bit column carries a fraction. For example,
                    // "12.34" with scale 2 gives Double 12.34, where Long.parseLong would throw
                    // NumberFormatException.
                    if (meta.getScale() > 0){
                        ret = Double.parseDouble(val);
                    } else {
                        ret = Long.parseLong(val);
                    }
                }
                break;
            case GG_64BIT_U:
                // unsigned 64-bit values may exceed long, so they are mapped to double
                if (isNumberAsString) {
                    ret = val;
                } else {
                    ret = Double.parseDouble(val);
                }
                break;
            case GG_DATETIME_V:
            case GG_DATETIME:
                ret = getDateTime(val);
                break;
            default:
                ret = val;
        }

        // The guard skips building the message string when debug logging is off.
        if (logger.isDebugEnabled()){
            logger.debug("getMappedElasticSearchObject return value: " + ret);
        }

        return ret;
    }

    /**
     * Parses the text into a Temporal with DateTimeHelper, then formats it with the ISO formatter
     * that fits its concrete type, so time-only, date-only and offset values keep exactly the
     * fields they had.
     */
    private static String getDateTime(String value) {
        final Temporal temporal = DateTimeHelper.getTemporalDateTime(value);
        if (logger.isDebugEnabled()){
            logger.debug("ElasticSearch::getDateTimeType temporal val: " + temporal);
        }
        final DateTimeFormatter formatter;
        if (temporal instanceof Year) {
            // Return String for year only
            return temporal.toString();
        } else if (temporal instanceof LocalTime) {
            formatter = DateTimeFormatter.ISO_LOCAL_TIME;
        } else if (temporal instanceof LocalDate){
            formatter = DateTimeFormatter.ISO_LOCAL_DATE;
        } else if (temporal instanceof LocalDateTime){
            formatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME;
        } else if (temporal instanceof OffsetTime) {
            formatter = DateTimeFormatter.ISO_OFFSET_TIME;
        } else if (temporal instanceof ZonedDateTime) {
            // ISO_OFFSET_DATE_TIME prints the zone's offset but not the bracketed zone id that
            // ISO_ZONED_DATE_TIME would add.
            formatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
        } else {
            // any other temporal is formatted as an offset date time
            formatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
        }

        return formatter.format(temporal);
    }

    /**
     * initialize overwrites this field from HandlerProperties, so a call made before initialize is
     * lost.
     */
    public void setUpsert(boolean upsert) {
        isUpsert = upsert;
    }
}
