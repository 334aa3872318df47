/* Host API stand-in (see README): the metadata of every table the host replicates. */
package oracle.goldengate.datasource.meta;

import java.util.HashMap;
import java.util.Map;

public class DsMetaData {
    private final Map<String, TableMetaData> tables = new HashMap<>();

    public void addTableMetaData(TableMetaData table) {
        tables.put(table.getTableName().getFullName(), table);
    }

    public TableMetaData getTableMetaData(TableName tableName) {
        return tables.get(tableName.getFullName());
    }
}
