/* Host API stand-in (see README): an operation seen through its table's metadata, one Col a column. */
package oracle.goldengate.datasource.adapt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.goldengate.datasource.DsConfiguration;
import oracle.goldengate.datasource.DsOperation;
import oracle.goldengate.datasource.meta.ColumnMetaData;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.datasource.meta.TableName;

public class Op implements Iterable<Col> {
    private final TableName tableName;
    private final List<Col> columns = new ArrayList<>();

    public Op(DsOperation op, TableMetaData tableMetaData, DsConfiguration config) {
        tableName = tableMetaData.getTableName();
        for (ColumnMetaData meta : tableMetaData.getColumnMetaData()) {
            String name = meta.getOriginalName();
            columns.add(new Col(meta, op.getBefore(name), op.getAfter(name)));
        }
    }

    public TableName getTableName() {
        return tableName;
    }

    @Override
    public Iterator<Col> iterator() {
        return columns.iterator();
    }
}
