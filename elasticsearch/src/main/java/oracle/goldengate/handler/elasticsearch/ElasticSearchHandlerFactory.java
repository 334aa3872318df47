package oracle.goldengate.handler.elasticsearch;

import oracle.goldengate.datasource.DataSourceListener;
import oracle.goldengate.datasource.HandlerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ElasticSearchHandlerFactory extends HandlerFactory {
    private static final Logger logger = LoggerFactory.getLogger(ElasticSearchHandlerFactory.class);

    /**
     * This is called by the framework to obtain an implementation of the Handler you
     * want to use.
     *
     * @return A new ElasticSearchHandler
     */
    public DataSourceListener instantiateHandler() {
        // Every call returns a new handler with its own HandlerProperties, so no configuration is
        // shared between handlers.
        return new ElasticSearchHandler();
    }

}
