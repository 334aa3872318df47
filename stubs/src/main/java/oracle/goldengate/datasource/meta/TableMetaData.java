/* Host API stand-in (see README): a table's name and columns. */
package oracle.goldengate.datasource.meta;

import java.util.List;

public class TableMetaData {
    private final TableName tableName;
    private final List<ColumnMetaData> columns;

    public TableMetaData(TableName tableName, List<ColumnMetaData> columns) {
        this.tableName = tableName;
        this.columns = columns;
    }

    public TableName getTableName() {
        return tableName;
    }

    public List<ColumnMetaData> getColumnMetaData() {
        return columns;
    }
}
