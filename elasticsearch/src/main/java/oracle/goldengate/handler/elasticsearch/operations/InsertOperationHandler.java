package oracle.goldengate.handler.elasticsearch.operations;

import java.util.HashMap;
import java.util.Map;

import oracle.goldengate.datasource.adapt.Col;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.handler.elasticsearch.util.HandlerProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Indexes a full new document built from the after values of every column present in the
 * operation.
 */
public class InsertOperationHandler extends OperationHandler {
    private static final Logger logger = LoggerFactory.getLogger(InsertOperationHandler.class);

    public InsertOperationHandler(HandlerProperties handlerProperties) {
        super(handlerProperties);
    }

    @Override
    public void process(TableMetaData tableMetaData, Op op) {
        final FormattedData formattedData = getFormattedData(tableMetaData, op);

        if (logger.isDebugEnabled()) {
            logger.debug("INSERT on table[{}] Index [{}] Document ID[{}]", tableMetaData.getTableName().getFullName(),
                    getIndex(tableMetaData), formattedData.getKey());
        }
        // Routing uses after values, matching the key the document is stored under.
        handlerProperties.getElasticSearch().enqueueInsert(getIndex(tableMetaData),
                op.getTableName().getOriginalShortName(), formattedData.getKey(), formattedData.getColumnValuesMap(), getRoutingFieldValue(tableMetaData, op, false));
    }

    /**
     * For INSERT we need to apply all values in the operation
     * There are no before values that are relevant for
     * the destination.
     *
     * @param tableMetaData The table metadata for the operation
     * @param op            The operation
     * @return The after values of all present columns and the document key
     */
    @Override
    public FormattedData getFormattedData(TableMetaData tableMetaData, Op op) {
        Map<String, Object> columnValuesMap = new HashMap<>();

        // Missing columns are left out of the document. Columns whose value is null are kept with
        // a null value.
        for (Col c: op) {
            if (c.isMissing()) {
                continue;
            }
            columnValuesMap.put(c.getOriginalName(), getColumnValue(c, false));
        }

        // The document id comes from the after values of the key columns.
        return new FormattedData(columnValuesMap, getPrimaryKey(tableMetaData, op, false));
    }
}
