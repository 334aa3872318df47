/* Host API stand-in (see README): builds a document key from an operation. */
package oracle.goldengate.datasource;

import oracle.goldengate.datasource.adapt.Op;
import oracle.goldengate.datasource.meta.TableMetaData;

public interface OGGPrimaryKey {
    String getKey(TableMetaData tableMetaData, Op op, boolean isBefore);
}
