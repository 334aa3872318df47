/*
 * Creates one handler each for inserts, updates, key updates and deletes, all sharing one
 * IndexBuilder set up with the same handler properties, then hands them out by operation type.
 * Handlers are built once in the constructor and reused on every lookup, so any state they hold
 * carries across operations.
 */
package oracle.goldengate.handler.elasticsearch.util;

import oracle.goldengate.datasource.DsOperation;
import oracle.goldengate.handler.elasticsearch.operations.DeleteOperationHandler;
import oracle.goldengate.handler.elasticsearch.operations.IndexBuilder;
import oracle.goldengate.handler.elasticsearch.operations.InsertOperationHandler;
import oracle.goldengate.handler.elasticsearch.operations.OperationHandler;
import oracle.goldengate.handler.elasticsearch.operations.PkUpdateOperationHandler;
import oracle.goldengate.handler.elasticsearch.operations.UpdateOperationHandler;
import oracle.goldengate.util.GGException;

public class OperationFactory {
    private OperationHandler insertOperationHandler;
    private OperationHandler updateOperationHandler;
    private OperationHandler deleteOperationHandler;
    private OperationHandler pkUpdateOperationHandler;

    public OperationFactory(HandlerProperties handlerProperties) {
        // This single builder is passed to all four handlers, so they share whatever state it
        // keeps.
        IndexBuilder indexBuilder = new IndexBuilder();
        indexBuilder.setHandlerProperties(handlerProperties);

        this.insertOperationHandler = new InsertOperationHandler(handlerProperties);
        insertOperationHandler.setIndexBuilder(indexBuilder);
        this.updateOperationHandler = new UpdateOperationHandler(handlerProperties);
        updateOperationHandler.setIndexBuilder(indexBuilder);
        this.deleteOperationHandler = new DeleteOperationHandler(handlerProperties);
        deleteOperationHandler.setIndexBuilder(indexBuilder);
        this.pkUpdateOperationHandler = new PkUpdateOperationHandler(handlerProperties);
        pkUpdateOperationHandler.setIndexBuilder(indexBuilder);
    }

    /**
     * Returns the cached instance and creates no new handler per call. opType must be non-null
     * because its methods are called directly.
     */
    public OperationHandler getInstance(DsOperation.OpType opType) {
        if (opType.isInsert()) {
            return insertOperationHandler;
        } else if (opType.isPkUpdate()) {
            // checked before the plain update case
            return pkUpdateOperationHandler;
        } else if (opType.isUpdate()) {
            return updateOperationHandler;
        } else if (opType.isDelete()) {
            return deleteOperationHandler;
        } else {
            // Any other operation type stops processing with this exception instead of being
            // skipped.
            throw new GGException("Elasticsearch Handler does not support the operation: " + opType.toString());
        }
    }

    /**
     * Gives direct access to the shared insert handler without going through the type lookup.
     */
    public OperationHandler getInsertOperationHandler() {
        return insertOperationHandler;
    }

    public OperationHandler getDeleteOperationHandler() {
        return deleteOperationHandler;
    }
}
