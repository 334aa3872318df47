package oracle.goldengate.handler.elasticsearch5x;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.node.InternalSettingsPreparer;
import org.elasticsearch.node.Node;
import org.elasticsearch.transport.Netty4Plugin;

/** A real Elasticsearch 5.6 node in this JVM, on 127.0.0.1, with a new home under target/. */
public class EmbeddedNode extends Node {

    private EmbeddedNode(Settings settings) {
        super(InternalSettingsPreparer.prepareEnvironment(settings, null), List.of(Netty4Plugin.class));
    }

    /** Starts a node, with HTTP on httpPort unless it is 0, and waits for yellow health. */
    public static Node start(int transportPort, int httpPort) throws Exception {
        Path home = Files.createTempDirectory(Files.createDirectories(Paths.get("target")), "es-");
        Node node = new EmbeddedNode(Settings.builder()
                .put("path.home", home.toString())
                .put("transport.type", "netty4")
                .put("http.type", "netty4")
                .put("http.enabled", httpPort != 0)
                .put("http.port", httpPort)
                .put("discovery.type", "single-node")
                .put("network.host", "127.0.0.1")
                .put("transport.tcp.port", transportPort)
                .build());
        node.start();
        node.client().admin().cluster().prepareHealth().setWaitForYellowStatus().get();
        return node;
    }

    /** Runs a node on transport port 9300 and HTTP port 9200 until stopped. */
    public static void main(String[] args) throws Exception {
        start(9300, 9200);
        System.out.println("Elasticsearch 5.6 node on 127.0.0.1:9300 (transport) and 127.0.0.1:9200 (HTTP)");
        Thread.currentThread().join();
    }
}
