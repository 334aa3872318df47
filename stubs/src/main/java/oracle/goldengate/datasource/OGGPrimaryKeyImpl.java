/* Host API stand-in (see README): the key columns' values joined by a delimiter. */
package oracle.goldengate.datasource;

import java.util.StringJoiner;

import oracle.goldengate.datasource.adapt.Col;
import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.meta.ColumnMetaData;
import oracle.goldengate.datasource.meta.TableMetaData;

public class OGGPrimaryKeyImpl implements OGGPrimaryKey {
    private final String delimiter;

    public OGGPrimaryKeyImpl(String delimiter) {
        this.delimiter = delimiter;
    }

    /** A table without key columns keys on all its columns. */
    @Override
    public String getKey(TableMetaData tableMetaData, Op op, boolean isBefore) {
        boolean hasKey = tableMetaData.getColumnMetaData().stream().anyMatch(ColumnMetaData::isKeyCol);
        StringJoiner key = new StringJoiner(delimiter);
        for (Col c : op) {
            if (!c.isMissing() && (!hasKey || c.getMeta().isKeyCol())) {
                key.add(isBefore ? c.getBeforeValue() : c.getAfterValue());
            }
        }
        return key.toString();
    }
}
