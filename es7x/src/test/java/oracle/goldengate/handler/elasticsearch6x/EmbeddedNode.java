package oracle.goldengate.handler.elasticsearch6x;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.node.InternalSettingsPreparer;
import org.elasticsearch.node.Node;
import org.elasticsearch.transport.Netty4Plugin;

/** A real Elasticsearch 7.17 node in this JVM, on 127.0.0.1, with a new home under target/. */
public class EmbeddedNode extends Node {

    private EmbeddedNode(Settings settings) {
        super(InternalSettingsPreparer.prepareEnvironment(settings, Collections.emptyMap(), null, () -> "node"),
                List.of(Netty4Plugin.class), true);
    }

    /** Starts a node and waits for yellow health. */
    public static Node start(int transportPort, int httpPort) throws Exception {
        Path home = Files.createTempDirectory(Files.createDirectories(Paths.get("target")), "es-");
        Node node = new EmbeddedNode(Settings.builder()
                .put("path.home", home.toString())
                .put("discovery.type", "single-node")
                .put("network.host", "127.0.0.1")
                .put("transport.port", transportPort)
                .put("http.port", httpPort)
                .build());
        node.start();
        node.client().admin().cluster().prepareHealth().setWaitForYellowStatus().get();
        return node;
    }

    /** Runs a node on transport port 9300 and HTTP port 9200 until stopped. */
    public static void main(String[] args) throws Exception {
        start(9300, 9200);
        System.out.println("Elasticsearch 7.17 node on 127.0.0.1:9300 (transport) and 127.0.0.1:9200 (HTTP)");
        Thread.currentThread().join();
    }
}
