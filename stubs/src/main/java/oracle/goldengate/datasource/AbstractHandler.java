/* Host API stand-in (see README): keeps what init hands over; every call answers OK. */
package oracle.goldengate.datasource;

import oracle.goldengate.datasource.meta.DsMetaData;

public abstract class AbstractHandler implements DataSourceListener {
    private DsConfiguration config;
    private DsMetaData metaData;
    private String mode;

    @Override
    public void init(DsConfiguration config, DsMetaData metaData) {
        this.config = config;
        this.metaData = metaData;
    }

    public DsConfiguration getConfig() {
        return config;
    }

    public DsMetaData getMetaData() {
        return metaData;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    @Override
    public GGDataSource.Status transactionBegin(DsEvent e, DsTransaction tx) {
        return GGDataSource.Status.OK;
    }

    @Override
    public GGDataSource.Status operationAdded(DsEvent e, DsTransaction tx, DsOperation op) {
        return GGDataSource.Status.OK;
    }

    @Override
    public GGDataSource.Status transactionCommit(DsEvent e, DsTransaction tx) {
        return GGDataSource.Status.OK;
    }

    @Override
    public GGDataSource.Status metaDataChanged(DsEvent e, DsMetaData metaData) {
        this.metaData = metaData;
        return GGDataSource.Status.OK;
    }

    @Override
    public void destroy() {
    }
}
