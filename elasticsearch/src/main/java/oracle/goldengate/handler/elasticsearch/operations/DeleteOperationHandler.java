/*
 * Turns a delete operation into a queued Elasticsearch delete request. The document key and the
 * routing value are both taken from the before image, and no column values are sent. The request
 * is only enqueued on the client held by the handler properties and is not executed here.
 */
package oracle.goldengate.handler.elasticsearch.operations;

import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.handler.elasticsearch.util.HandlerProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteOperationHandler extends OperationHandler {
    private static final Logger logger = LoggerFactory.getLogger(DeleteOperationHandler.class);

    public DeleteOperationHandler(HandlerProperties handlerProperties) {
        super(handlerProperties);
    }

    @Override
    public void process(TableMetaData tableMetaData, Op op) {
        final FormattedData formattedData = getFormattedData(tableMetaData, op);

        if (logger.isDebugEnabled()) {
            logger.debug("DELETE on table[{}] Index [{}] Document ID[{}]", tableMetaData.getTableName().getFullName(),
                    getIndex(tableMetaData), formattedData.getKey());
        }

        handlerProperties.getElasticSearch().enqueueDelete(getIndex(tableMetaData),
                op.getTableName().getOriginalShortName(), formattedData.getKey(), getRoutingFieldValue(tableMetaData, op, true));
    }


    @Override
    public FormattedData getFormattedData(TableMetaData tableMetaData, Op op) {
        // The column map is null because a delete has no document body. isBefore is true so the
        // key matches the document that was written before the row was removed.
        return new FormattedData(null, getPrimaryKey(tableMetaData, op, true));
    }
}
