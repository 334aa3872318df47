/*
 * Derives the Elasticsearch index name for each source table and caches it by the table's original
 * name, so each name is built only once.
 */
package oracle.goldengate.handler.elasticsearch.operations;

import java.util.HashMap;
import java.util.Map;

import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.handler.elasticsearch.util.HandlerProperties;

public class IndexBuilder {
    private Map<String, String> indexMap = new HashMap<>();
    private HandlerProperties handlerProperties;
    public IndexBuilder() {
    }
    /**
     * This must be set before getIndex builds an uncached name, because the delimiter is read from
     * these properties.
     */
    public void setHandlerProperties(HandlerProperties hp) {
        handlerProperties = hp;
    }
    public String getIndex(TableMetaData tableMetaData) {
        String origTableName = tableMetaData.getTableName().getOriginalName();
        String rtnIndex = indexMap.get(origTableName);
        if (rtnIndex == null) {
            StringBuilder index = new StringBuilder();
            if (tableMetaData.getTableName().hasCatalogName()) {
                index.append(tableMetaData.getTableName().getOriginalCatalogName())
                        .append(handlerProperties.getCatalogDelimiter());
            }
            index.append(tableMetaData.getTableName().getOriginalSchemaName())
                    .append(handlerProperties.getCatalogDelimiter())
                    .append(tableMetaData.getTableName().getOriginalShortName());

            // For example, catalog CAT, schema HR and table EMP with delimiter "_" give
            // cat_hr_emp, and without a catalog they give hr_emp. The name is lowercased because
            // Elasticsearch index names must be lowercase.
            rtnIndex = index.toString().toLowerCase();
            indexMap.put(origTableName, rtnIndex);
        }
        return rtnIndex;
    }
}
