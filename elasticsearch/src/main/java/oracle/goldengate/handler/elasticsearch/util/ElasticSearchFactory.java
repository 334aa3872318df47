/*
 * Creates the version-specific ElasticSearch client by loading its class by name from the version
 * string, so only the chosen implementation needs to be on the classpath. One instance per family
 * is cached in this factory and returned on later calls. "6.x" and "7.x" share the same instance,
 * and an unrecognised version returns null.
 */
package oracle.goldengate.handler.elasticsearch.util;

public class ElasticSearchFactory {
    private ElasticSearch elasticSearch2x;
    private ElasticSearch elasticSearch5x;
    private ElasticSearch elasticSearch6x;
    private ElasticSearch elasticSearchRest;

    public ElasticSearch getInstance(String version) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        if (version.equalsIgnoreCase("2.x")){
            if (elasticSearch2x == null) {
                // Class.newInstance needs an accessible no-argument constructor. It throws
                // ClassNotFoundException when that module's class is not on the classpath.
                elasticSearch2x = (ElasticSearch)Class.forName("oracle.goldengate.handler.elasticsearch2x.ElasticSearch2DOTX").newInstance();
            }
            return elasticSearch2x;
        } else if(version.equalsIgnoreCase("5.x")){
            if (elasticSearch5x == null) {
                elasticSearch5x = (ElasticSearch)Class.forName("oracle.goldengate.handler.elasticsearch5x.ElasticSearch5DOTX").newInstance();
            }
            return elasticSearch5x;
        } else if(version.equalsIgnoreCase("6.x") ||version.equalsIgnoreCase("7.x")){
            if (elasticSearch6x == null) {

                elasticSearch6x = (ElasticSearch)Class.forName("oracle.goldengate.handler.elasticsearch6x.ElasticSearch6DOTX").newInstance();
            }
            return elasticSearch6x;
        }else if(version.equalsIgnoreCase("Rest7.x")){
            if (elasticSearchRest == null) {
                elasticSearchRest = (ElasticSearch)Class.forName("oracle.goldengate.handler.elasticsearchrest.ElasticSearchRest").newInstance();
            }
            return elasticSearchRest;
        } else {
            return null;
        }
    }
}
