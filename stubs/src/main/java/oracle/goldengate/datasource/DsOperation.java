/* Host API stand-in (see README): one captured operation with its before and after images. */
package oracle.goldengate.datasource;

import java.util.Map;

import oracle.goldengate.datasource.meta.TableName;

public class DsOperation {
    public enum OpType {
        DO_INSERT, DO_UPDATE, DO_PKUPDATE, DO_DELETE, DO_TRUNCATE;

        public boolean isInsert() {
            return this == DO_INSERT;
        }

        /** True for both kinds of update. */
        public boolean isUpdate() {
            return this == DO_UPDATE || this == DO_PKUPDATE;
        }

        public boolean isPkUpdate() {
            return this == DO_PKUPDATE;
        }

        public boolean isDelete() {
            return this == DO_DELETE;
        }
    }

    private final TableName tableName;
    private final OpType operationType;
    private final Map<String, DsColumn> before;
    private final Map<String, DsColumn> after;
    private final Map<String, String> env;

    /**
     * @param before the before image by column name; a column it lacks has no before value
     * @param after  the after image by column name
     * @param env    environment values keyed "GROUP.NAME"
     */
    public DsOperation(TableName tableName, OpType operationType, Map<String, DsColumn> before,
                       Map<String, DsColumn> after, Map<String, String> env) {
        this.tableName = tableName;
        this.operationType = operationType;
        this.before = before;
        this.after = after;
        this.env = env;
    }

    public TableName getTableName() {
        return tableName;
    }

    public OpType getOperationType() {
        return operationType;
    }

    public DsColumn getBefore(String column) {
        return before.get(column);
    }

    public DsColumn getAfter(String column) {
        return after.get(column);
    }

    public String getEnv(String group, String name) {
        return env.get(group + "." + name);
    }
}
