/*
 * Turns an update operation into a queued Elasticsearch update request. Only non-key columns that
 * have an after value go into the update body. The document key is built from the after values of
 * the key columns. The request is enqueued on the client held by the handler properties and is not
 * executed here.
 */
package oracle.goldengate.handler.elasticsearch.operations;

import java.util.HashMap;
import java.util.Map;

import oracle.goldengate.datasource.adapt.Col;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.handler.elasticsearch.util.HandlerProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateOperationHandler extends OperationHandler {
    private static final Logger logger = LoggerFactory.getLogger(UpdateOperationHandler.class);

    public UpdateOperationHandler(HandlerProperties handlerProperties) {
        super(handlerProperties);
    }

    @Override
    public void process(TableMetaData tableMetaData, Op op) {
        final FormattedData formattedData = getFormattedData(tableMetaData, op);

        if (logger.isDebugEnabled()) {
            logger.debug("UPDATE on table[{}] Index [{}] Document ID[{}]", tableMetaData.getTableName().getFullName(),
                    getIndex(tableMetaData), formattedData.getKey());
        }

        // The routing value is computed from the before image (before is true), while the document
        // key comes from after values.
        handlerProperties.getElasticSearch().enqueueUpdate(getIndex(tableMetaData),
                op.getTableName().getOriginalShortName(), formattedData.getKey(), formattedData.getColumnValuesMap(), getRoutingFieldValue(tableMetaData, op, true));
    }

    @Override
    public FormattedData getFormattedData(TableMetaData tableMetaData, Op op) {
        Map<String, Object> map = new HashMap<>();

        for (Col c : op) {
            if (c.isMissing()) {
                continue;
            }
            // Key columns are skipped, so their values reach Elasticsearch only through the
            // document key built below.
            if (c.getMeta().isKeyCol()) {
                continue;
            }
            // Columns without an after value are left out of the map rather than written as null.
            // A column whose after value is present but null is still written as null by
            // getColumnValue.
            if (c.hasAfterValue()) {
                map.put(c.getOriginalName(), getColumnValue(c, false));
            }
        }
        return new FormattedData(map, getPrimaryKey(tableMetaData, op, false));
    }
}
