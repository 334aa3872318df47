/* Host API stand-in (see README): the calls the host makes on a handler. */
package oracle.goldengate.datasource;

import oracle.goldengate.datasource.meta.DsMetaData;

public interface DataSourceListener {
    void init(DsConfiguration config, DsMetaData metaData);

    GGDataSource.Status transactionBegin(DsEvent e, DsTransaction tx);

    GGDataSource.Status operationAdded(DsEvent e, DsTransaction tx, DsOperation op);

    GGDataSource.Status transactionCommit(DsEvent e, DsTransaction tx);

    GGDataSource.Status metaDataChanged(DsEvent e, DsMetaData metaData);

    void destroy();

    String reportStatus();
}
