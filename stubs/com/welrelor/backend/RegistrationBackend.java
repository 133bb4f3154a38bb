// Stand-in for the registration backend behind https://m-api.vendor.example/v1.0/ (a server that
// can't be had here). A small HTTP server on 127.0.0.1 takes the POSTs of DeviceRegistrar, keeps
// each JSON body by the last segment of its path, and answers 200 for a JSON object, 400
// otherwise. Starting it sends that one https host of this JVM to the server; other addresses keep
// the JDK's own handler.
package com.welrelor.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationBackend implements Closeable {
    public static final String HOST = "m-api.vendor.example";
    private static final String PORT_PROPERTY = "welrelor.backend.port";
    private static final String ROUTED_PROPERTY = "welrelor.backend.routed";

    private final HttpServer server;
    private final Map<String, BlockingQueue<JSONObject>> bodies = new ConcurrentHashMap<>();

    public RegistrationBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
        routeHostHere();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code = 400;
        if ("POST".equals(exchange.getRequestMethod())) {
            try {
                queue(path.substring(path.lastIndexOf('/') + 1)).add(new JSONObject(body));
                code = 200;
            } catch (JSONException e) {
                code = 400;
            }
        }
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }

    private BlockingQueue<JSONObject> queue(String name) {
        return bodies.computeIfAbsent(name, key -> new LinkedBlockingQueue<>());
    }

    /** The next body posted to name (e.g. "registerDevice"), or null when none comes in time. */
    public JSONObject next(String name, long timeoutMillis) throws InterruptedException {
        return queue(name).poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Installed once per JVM; the port is read at each connection, so a later server takes over. */
    private static synchronized void routeHostHere() throws IOException {
        if (Boolean.getBoolean(ROUTED_PROPERTY)) {
            return;
        }
        // A URL made before the factory keeps the JDK's https handler; URLs resolved against it
        // inherit that handler.
        final URL jdkHttps = new URL("https://" + HOST + "/");
        final URLStreamHandler https = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (HOST.equalsIgnoreCase(url.getHost())) {
                    int port = Integer.getInteger(PORT_PROPERTY);
                    return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
                }
                return new URL(jdkHttps, url.toExternalForm()).openConnection();
            }
        };
        URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? https : null);
        System.setProperty(ROUTED_PROPERTY, "true");
    }
}
