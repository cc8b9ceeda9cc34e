/*
 * Stand-in for the config server, not the real service: an HTTP server on 127.0.0.1, on an ephemeral port,
 * that serves the config JSON (the URL of its own web app file and that file's SHA-256) and the web app file,
 * and counts the requests of each.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigServer {
    private final HttpServer _server;
    private final byte[] _webApp;
    /** The hash that the config names; a test may set another to see the check fail. */
    public volatile String webAppHash;
    public final AtomicInteger configRequests = new AtomicInteger();
    public final AtomicInteger webAppRequests = new AtomicInteger();

    public ConfigServer(File webAppFile) throws IOException, NoSuchAlgorithmException {
        _webApp = Files.readAllBytes(webAppFile.toPath());
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(_webApp)) {
            hex.append(String.format("%02x", b));
        }
        webAppHash = hex.toString();
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        _server.createContext("/config.json", exchange -> {
            configRequests.incrementAndGet();
            try {
                String config = new JSONObject().put("url", url("/webapp.html")).put("hash", webAppHash).toString();
                respond(exchange, config.getBytes(StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
        _server.createContext("/webapp.html", exchange -> {
            webAppRequests.incrementAndGet();
            respond(exchange, _webApp);
        });
        _server.start();
    }

    public String getConfigUrl() {
        return url("/config.json");
    }

    public void stop() {
        _server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + _server.getAddress().getPort() + path;
    }

    private static void respond(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }
}
