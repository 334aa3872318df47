/*
 * Unit checks of the handler's configuration, its operation factory, index naming and
 * server-address parsing, each built directly in memory with no node or runner involved.
 */
package oracle.goldengate.handler.elasticsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.List;

import oracle.goldengate.datasource.DsConfiguration;
import oracle.goldengate.datasource.DsOperation;
import oracle.goldengate.datasource.meta.DsMetaData;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.datasource.meta.TableName;
import oracle.goldengate.handler.elasticsearch.operations.IndexBuilder;
import oracle.goldengate.handler.elasticsearch.util.HandlerProperties;
import oracle.goldengate.handler.elasticsearch.util.OperationFactory;
import oracle.goldengate.util.ConfigException;
import oracle.goldengate.util.GGException;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.Test;

public class ElasticSearchHandlerTest {

    @Test
    public void configurationErrors() {
        // The factory's handler is cast to the concrete class so its setters can be called before
        // init. setBulkWrite(false) is expected to be refused. An unknown version makes init fail
        // when it tries to load that version's client class.
        ElasticSearchHandler handler = (ElasticSearchHandler) new ElasticSearchHandlerFactory().instantiateHandler();
        assertThrows(ConfigException.class, () -> handler.setBulkWrite(false));
        handler.setVersion("9.x");
        ConfigException e = assertThrows(ConfigException.class, () -> handler.init(new DsConfiguration(), new DsMetaData()));
        assertEquals("Unable to load driver class for version: 9.x", e.getMessage());
    }

    @Test
    public void unsupportedOperationFails() {
        OperationFactory factory = new OperationFactory(new HandlerProperties());
        // Truncate has no operation class in the factory, so asking for one is expected to throw.
        assertThrows(GGException.class, () -> factory.getInstance(DsOperation.OpType.DO_TRUNCATE));
    }

    /**
     * Builds the index name for a table with no columns, given the catalog delimiter.
     */
    private static String index(String table, String delimiter) {
        HandlerProperties properties = new HandlerProperties();
        properties.setCatalogDelimiter(delimiter);
        IndexBuilder builder = new IndexBuilder();
        builder.setHandlerProperties(properties);
        return builder.getIndex(new TableMetaData(new TableName(table), List.of()));
    }

    @Test
    public void indexNames() {
        // Names are lowercased and each dot becomes the delimiter, so C.HR.EMP with a dash gives
        // c-hr-emp.
        assertEquals("hr_emp", index("HR.EMP", "_"));
        assertEquals("c_hr_emp", index("C.HR.EMP", "_"));
        assertEquals("c-hr-emp", index("C.HR.EMP", "-"));
    }

    @Test
    public void serverAddressesWithoutPortAreSkipped() {
        HandlerProperties properties = new HandlerProperties();
        // es2 has no port, so only the two host:port entries are kept, in list order.
        properties.setServerAddressList("es1:9200,es2,es3:9301");
        assertEquals(List.of(Pair.of("es1", 9200), Pair.of("es3", 9301)), properties.getServerAddressList());
    }
}
