/* Host API stand-in (see README): one column of an operation, with its before and after values. */
package oracle.goldengate.datasource.adapt;

import oracle.goldengate.datasource.DsColumn;
import oracle.goldengate.datasource.meta.ColumnMetaData;
import oracle.goldengate.datasource.meta.DsType;

public class Col {
    private final ColumnMetaData meta;
    private final DsColumn before;
    private final DsColumn after;

    /** A null image means the operation does not hold the column in it. */
    public Col(ColumnMetaData meta, DsColumn before, DsColumn after) {
        this.meta = meta;
        this.before = before;
        this.after = after;
    }

    public String getOriginalName() {
        return meta.getOriginalName();
    }

    public ColumnMetaData getMeta() {
        return meta;
    }

    public DsType getDataType() {
        return meta.getDataType();
    }

    public DsColumn getBefore() {
        return before == null ? DsColumn.ABSENT : before;
    }

    public DsColumn getAfter() {
        return after == null ? DsColumn.ABSENT : after;
    }

    public String getBeforeValue() {
        return getBefore().getValue();
    }

    public String getAfterValue() {
        return getAfter().getValue();
    }

    public boolean hasBeforeValue() {
        return before != null;
    }

    public boolean hasAfterValue() {
        return after != null;
    }

    public boolean isMissing() {
        return before == null && after == null;
    }
}
