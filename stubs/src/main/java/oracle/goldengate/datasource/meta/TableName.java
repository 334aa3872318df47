/* Host API stand-in (see README): a table name, "SCHEMA.TABLE" or "CATALOG.SCHEMA.TABLE". */
package oracle.goldengate.datasource.meta;

public class TableName {
    private final String originalName;
    private final String catalog;
    private final String schema;
    private final String shortName;

    public TableName(String name) {
        originalName = name;
        String[] parts = name.split("\\.");
        int n = parts.length;
        catalog = n > 2 ? parts[n - 3] : null;
        schema = parts[n - 2];
        shortName = parts[n - 1];
    }

    /** The name in upper case, as the host compares table names. */
    public String getFullName() {
        return originalName.toUpperCase();
    }

    public String getOriginalName() {
        return originalName;
    }

    public boolean hasCatalogName() {
        return catalog != null;
    }

    public String getOriginalCatalogName() {
        return catalog;
    }

    public String getOriginalSchemaName() {
        return schema;
    }

    public String getOriginalShortName() {
        return shortName;
    }
}
