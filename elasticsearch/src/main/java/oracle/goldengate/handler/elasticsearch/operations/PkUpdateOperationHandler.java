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
 * A key change becomes a delete of the old document followed by an insert under the new key, since
 * a document id cannot be changed in place.
 */
public class PkUpdateOperationHandler extends OperationHandler {
    private static final Logger logger = LoggerFactory.getLogger(PkUpdateOperationHandler.class);

    public PkUpdateOperationHandler(HandlerProperties handlerProperties) {
        super(handlerProperties);
    }

    /**
     * Written by getFormattedData and read by process in the same call, so process must call
     * getFormattedData first.
     */
    private String beforeKeyValue = "";

    @Override
    public void process(TableMetaData tableMetaData, Op op) {
        // Also sets beforeKeyValue
        final FormattedData formattedData = getFormattedData(tableMetaData, op);

        if (logger.isDebugEnabled()) {
            logger.debug("PrimaryKey update operation will result in a DELETE followed by an INSERT.");
            logger.debug("PK UPDATE on table[{}] Index [{}] Document ID before key [{}] Document ID after key [{}]",
                    tableMetaData.getTableName().getFullName(), getIndex(tableMetaData), beforeKeyValue, formattedData.getKey());
        }
        // The delete is queued before the insert; swapping them would remove the new document
        // whenever the before and after keys are equal.
        String index = getIndex(tableMetaData);
        // Enqueue the delete operation
        handlerProperties.getElasticSearch().enqueueDelete(index,
                op.getTableName().getOriginalShortName(), beforeKeyValue, getRoutingFieldValue(tableMetaData, op, true));

        // Queue an insert for all columns.
        handlerProperties.getElasticSearch().enqueueInsert(index,
                op.getTableName().getOriginalShortName(), formattedData.getKey(), formattedData.getColumnValuesMap(), getRoutingFieldValue(tableMetaData, op, false));
    }

    @Override
    public FormattedData getFormattedData(TableMetaData tableMetaData, Op op) {
        Map<String, Object> map = new HashMap<>();
        // Non-key columns fall back to their before values so the reinserted document holds the
        // full row, not only the changed columns.
        for (Col c : op) {
            if (c.isMissing()) {
                continue;
            }

            // Key columns only use their "after" value; other columns use the
            // "after" value if present and otherwise fall back to the "before" value.
            if (c.getMeta().isKeyCol()) {
                // This col is part of the key, so it has a new value
                // Only store the value if it has an after value.
                if (c.hasAfterValue()) {
                    map.put(c.getOriginalName(), getColumnValue(c, false));
                }
            } else {
                // Col isn't part of the key
                if (c.hasAfterValue()) {
                    map.put(c.getOriginalName(), getColumnValue(c, false));
                } else if (c.hasBeforeValue()) {
                    map.put(c.getOriginalName(), getColumnValue(c, true));
                }
            }
        }

        // Get the primary key value of the record prior to the update
        beforeKeyValue = getPrimaryKey(tableMetaData, op, true);
        return new FormattedData(map, getPrimaryKey(tableMetaData, op, false));
    }
}
