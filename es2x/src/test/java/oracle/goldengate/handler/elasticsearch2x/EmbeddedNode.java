package oracle.goldengate.handler.elasticsearch2x;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.node.Node;
import org.elasticsearch.node.NodeBuilder;

/** A real Elasticsearch 2.4 node in this JVM, on 127.0.0.1, with a new home under target/. */
public class EmbeddedNode {

    /** Starts a node, with HTTP on httpPort unless it is 0, and waits for yellow health. */
    public static Node start(int transportPort, int httpPort) throws Exception {
        Path home = Files.createTempDirectory(Files.createDirectories(Paths.get("target")), "es-");
        Node node = NodeBuilder.nodeBuilder().settings(Settings.settingsBuilder()
                .put("path.home", home.toString())
                .put("network.host", "127.0.0.1")
                .put("transport.tcp.port", transportPort)
                .put("http.enabled", httpPort != 0)
                .put("http.port", httpPort)
                .put("discovery.zen.ping_timeout", "100ms")).node();
        node.client().admin().cluster().prepareHealth().setWaitForYellowStatus().get();
        return node;
    }

    /** Runs a node on transport port 9300 and HTTP port 9200 until stopped. */
    public static void main(String[] args) throws Exception {
        start(9300, 9200);
        System.out.println("Elasticsearch 2.4 node on 127.0.0.1:9300 (transport) and 127.0.0.1:9200 (HTTP)");
        Thread.currentThread().join();
    }
}
