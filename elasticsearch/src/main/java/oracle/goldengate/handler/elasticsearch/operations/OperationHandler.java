package oracle.goldengate.handler.elasticsearch.operations;

import java.util.Base64;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

import oracle.goldengate.datasource.adapt.Col;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.meta.DsType;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.handler.elasticsearch.util.HandlerProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The OperationHandlers provide the transformed DML operation to be sent
 * to Elasticsearch.
 * <p>
 * The getFormattedData() method is used to
 * get the formatted data for the source operation type
 */

public abstract class OperationHandler {
    private static final Logger logger = LoggerFactory.getLogger(OperationHandler.class);

    protected HandlerProperties handlerProperties = null;
    /**
     * Must be set through setIndexBuilder before getIndex is used; otherwise getIndex fails.
     */
    private IndexBuilder indexBuilder;

    /**
     * This class is used in cases where an insert or update needs
     * to return the key and a mapping of all columns and applicable
     * updates.
     * The contents of the mapping will depend on the source operation type
     * and implementation
     */
    class FormattedData {
        /**
         * Null for deletes, which carry only the key.
         */
        private final Map<String, Object> columnValuesMap;
        private final String key;

        public FormattedData(Map<String, Object> columnValuesMap, String key) {
            this.columnValuesMap = columnValuesMap;
            this.key = key;
        }

        public Map<String, Object> getColumnValuesMap () {
            return columnValuesMap;
        }

        public String getKey () {
            return key;
        }
    }
    public abstract FormattedData getFormattedData(TableMetaData tableMetaData, Op op);

    /**
     * Constructor for the operation handlers
     *
     * @param handlerProperties Handler properties for the ElasticSearch handler
     */
    public OperationHandler(HandlerProperties handlerProperties) {
        this.handlerProperties = handlerProperties;
    }

    public void setIndexBuilder(IndexBuilder ib) {
        indexBuilder = ib;
    }

    /**
     * Gets the document key for the operation from the configured primary key class.
     *
     * @param tableMetaData The table metadata for the defined source table for this operation
     * @param op            The operation that we are writing to the database
     * @param isBefore      Whether to use the before values of the key columns
     * @return the document key
     */
    public String getPrimaryKey(TableMetaData tableMetaData, Op op, boolean isBefore) {
        // The key format is whatever the configured primary key class produces; the handlers only
        // choose before or after values.
        return handlerProperties.getOggPrimaryKey().getKey(tableMetaData, op, isBefore);
    }

    /**
     * Get the oracle.goldengate.datasource.adapt.Col value as a Java object.
     * @param col The Col object.
     * @param beforeValue If true, the "before" value is retrieved. Otherwise the "after" value is retrieved.
     * @return The value of the Col as a Java object.
     */
    public Object getColumnValue(Col col, boolean beforeValue) {

        // Null values return here, so the type mapping below never receives a null column.
        if (beforeValue) {
            if (col.getBefore().isValueNull()) {
                return null;
            }
        } else {
            if (col.getAfter().isValueNull()) {
                return null;
            }
        }

        DsType dsType = col.getDataType();
        String stringVal = beforeValue ? col.getBeforeValue(): col.getAfterValue();
        byte[] binaryVal = null;

        // Bytes are passed only for the binary subtype when a binary value exists; otherwise
        // binaryVal stays null and the mapping uses the string value.
        if (dsType.getGGDataSubType() == DsType.GGSubType.GG_SUBTYPE_BINARY ) {
            if (beforeValue) {
                if (col.getBefore().hasBinaryValue()) {
                    binaryVal = col.getBefore().getBinary();
                }
            } else {
                if (col.getAfter().hasBinaryValue()) {
                    binaryVal = col.getAfter().getBinary();
                }
            }
        }

        // Hex and Base64 encoding happen only when debug logging is on, so normal runs pay no
        // encoding cost.
        if (logger.isDebugEnabled()) {
            logger.debug("getColumnValue()");
            logger.debug("dsType [{}] ggType [{}] ggSubType [{}] Value [{}] ",
                    dsType, col.getDataType().getGGDataType(), col.getDataType().getGGDataSubType(), stringVal);

            if (binaryVal != null) {
                logger.debug("col[{}] Binary value [{}] Base64Encoded [{}] ",
                        col.getOriginalName(),
                        DatatypeConverter.printHexBinary(binaryVal),
                        Base64.getEncoder().encodeToString(binaryVal));
            }
        }

        // The client for the configured version decides the Java type sent, for example string
        // versus number depending on numberAsString.
        return handlerProperties.getElasticSearch().getMappedElasticSearchObject(stringVal, binaryVal, dsType);
    }

    public String getIndex(TableMetaData tableMetaData) {
       return indexBuilder.getIndex(tableMetaData);
    }

    /**
     * Get the routing key for the operation.
     *
     * @param tableMetaData The table metadata for the operation
     * @param op The oracle.goldengate.datasource.adapt.Op object
     * @param before Whether to return the before or after version
     *
     * @return The routing value, or null if no routing template is configured
     */
    protected String getRoutingFieldValue(TableMetaData tableMetaData, Op op, boolean before) {
        String routeVal = null;
        if (handlerProperties.getRoutingTemplate() != null) {
            // Reached only when a template is set; before selects whether key values come from the
            // before or after image.
            routeVal = handlerProperties.getRoutingFieldMapper().performMapping(null, op, tableMetaData.getTableName(), before, null);
        }

        return routeVal;
    }
    /**
     * Add the operation to the configured target. Note
     * that the DML operation may not be executed right away in the
     * target database. The handler, for example the ElasticsearchHandler, may
     * batch multiple operations and only execute them on the transactionCommit
     * by the handler.
     *
     * @param tableMetaData The table metadata that the operation relates to
     * @param op            The oracle.goldengate.datasource.adapt.Op that is contained within the op_id operation passed in the op_added call.
     */
    public abstract void process(TableMetaData tableMetaData, Op op);
}
